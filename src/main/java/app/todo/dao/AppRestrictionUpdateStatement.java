/*
 * Supplies the SQL for one of five write statements on app_restrictions, chosen by kind. Kind 0
 * sets dailyLimitMinutes for an id, and kinds 1 to 3 delete by id, by package and list type, or by
 * list type. Any other kind deletes every row.
 */
package app.todo.dao;

import androidx.room.SharedSQLiteStatement;

import app.db.RoomDatabase;

public final class AppRestrictionUpdateStatement extends SharedSQLiteStatement {
    public final int kind;

    public AppRestrictionUpdateStatement(RoomDatabase roomDatabase, int i) {
        this.kind = i;
        super(roomDatabase);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        // Placeholders bind by position. For kind 0, the limit goes in slot 1 and the id in slot
        // 2.
        switch (kind) {
            case 0:
                return "UPDATE app_restrictions SET dailyLimitMinutes = ? WHERE id = ?";
            case 1:
                return "DELETE FROM app_restrictions WHERE id = ?";
            case 2:
                return "DELETE FROM app_restrictions WHERE packageName = ? AND listType = ?";
            case 3:
                return "DELETE FROM app_restrictions WHERE listType = ?";
            default:
                return "DELETE FROM app_restrictions";
        }
    }
}
