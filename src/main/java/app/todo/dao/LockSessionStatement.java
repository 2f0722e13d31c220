/*
 * Maps statementKind to one SQL statement on lock_sessions. Kind 0 clears the table, kinds 1 to 4
 * update the row selected by id, kind 5 deletes by id, and any other value deletes sessions whose
 * endTime is before a cutoff.
 */
package app.todo.dao;

import com.landevia.todo.database.AppDatabase;

public final class LockSessionStatement extends androidx.room.d_2 {
    public final int statementKind;

    public LockSessionStatement(AppDatabase appDatabase, int statementKind) {
        super(appDatabase);
        this.statementKind = statementKind;
    }

    @Override // androidx.room.d_2
    public final String b() {
        switch (this.statementKind) {
            case 0:
                return "DELETE FROM lock_sessions";
            case 1:
                return "UPDATE lock_sessions SET endTime = ?, actualDurationMinutes = ?, isCompleted = ? WHERE id = ?";
            case 2:
                return "UPDATE lock_sessions SET endTime = ?, isUnlocked = 1, unlockCardId = ? WHERE id = ?";
            case 3:
                // Adds the bound minutes to the stored total, so repeated pauses accumulate
                // instead of overwriting each other.
                return "UPDATE lock_sessions SET totalPausedMinutes = totalPausedMinutes + ? WHERE id = ?";
            case 4:
                return "UPDATE lock_sessions SET currentLoop = ?, isResting = ?, restStartTime = ? WHERE id = ?";
            case 5:
                return "DELETE FROM lock_sessions WHERE id = ?";
            default:
                return "DELETE FROM lock_sessions WHERE endTime < ?";
        }
    }
}
