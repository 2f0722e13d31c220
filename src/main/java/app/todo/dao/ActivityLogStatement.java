/*
 * Supplies the SQL for one of two writes on user_activity_logs, picked by statementKind: 0 marks a
 * row as synced, and any other value purges older synced rows.
 */
package app.todo.dao;

import com.landevia.todo.database.AppDatabase;

public final class ActivityLogStatement extends androidx.room.d_2 {
    public final int statementKind;

    public ActivityLogStatement(AppDatabase appDatabase, int statementKind) {
        super(appDatabase);
        this.statementKind = statementKind;
    }

    @Override // androidx.room.d_2
    public final String b() {
        switch (this.statementKind) {
            case 0:
                // Placeholders bind the server timestamp first, then the row id.
                return "UPDATE user_activity_logs SET syncStatus = 1, serverTimestamp = ? WHERE id = ?";
            default:
                return "DELETE FROM user_activity_logs WHERE syncStatus = 1 AND clientTimestamp < ?";
        }
    }
}
