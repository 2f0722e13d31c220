/*
 * Supplies the SQL text for a d_2 statement on the user_points table, chosen by kind. Every update
 * and the insert target the single row with id 1.
 */
package app.todo.dao;

import app.db.RoomDatabase;

public final class UserPointsSqlQuery extends androidx.room.d_2 {
    // Selects which user_points statement is built.
    public final int kind;

    public UserPointsSqlQuery(RoomDatabase roomDatabase, int kind) {
        super(roomDatabase);
        this.kind = kind;
    }

    @Override // androidx.room.d_2
    public final String b() {
        switch (this.kind) {
            case 0:
                // Kind 0 sets an absolute total: parameter 1 is the total and parameter 2 is
                // updatedAt.
                return "UPDATE user_points SET totalPoints = ?, updatedAt = ? WHERE id = 1";
            case 1:
                // Adds parameter 1 to the stored total; for example, 5 bound to a total of 10
                // gives 15.
                return "UPDATE user_points SET totalPoints = totalPoints + ?, updatedAt = ? WHERE id = 1";
            case 2:
                return "UPDATE user_points SET totalPoints = totalPoints - ?, updatedAt = ? WHERE id = 1";
            case 3:
                return "DELETE FROM user_points";
            default:
                // Seeds row 1 with zero points; if that row already exists the insert is ignored
                // and the row is left unchanged.
                return "INSERT OR IGNORE INTO user_points (id, totalPoints, updatedAt) VALUES (1, 0, ?)";
        }
    }
}
