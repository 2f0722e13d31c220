/*
 * Supplies the SQL for one of three purges, keyed by statementKind: 0 clears challenge_seasons, 1
 * clears challenge_registrations, and any other value clears challenge_checkins. Each removes rows
 * whose syncedAt is before the single bound cutoff.
 */
package app.todo.dao;

import com.landevia.todo.database.AppDatabase;

public final class ChallengeCleanupStatement extends androidx.room.d_2 {
    public final int statementKind;

    public ChallengeCleanupStatement(AppDatabase appDatabase, int statementKind) {
        super(appDatabase);
        this.statementKind = statementKind;
    }

    @Override // androidx.room.d_2
    public final String b() {
        switch (this.statementKind) {
            case 0:
                return "DELETE FROM challenge_seasons WHERE syncedAt < ?";
            case 1:
                return "DELETE FROM challenge_registrations WHERE syncedAt < ?";
            default:
                return "DELETE FROM challenge_checkins WHERE syncedAt < ?";
        }
    }
}
