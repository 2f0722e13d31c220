/*
 * Provides the SQL for deleting habit check-in records, each statement taking one bound parameter.
 * Kind 0 removes every record of one habitId, and any other kind removes the single record with
 * the given id.
 */
package app.todo.dao;

import androidx.room.SharedSQLiteStatement;

import app.db.RoomDatabase;

public final class CheckInDeleteStatement extends SharedSQLiteStatement {
    public final int kind;

    public CheckInDeleteStatement(RoomDatabase roomDatabase, int i) {
        super(roomDatabase);
        this.kind = i;
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        switch (kind) {
            case 0:
                return "DELETE FROM habit_check_in_records WHERE habitId = ?";
            default:
                return "DELETE FROM habit_check_in_records WHERE id = ?";
        }
    }
}
