/*
 * Runs one write on a BlacklistReminderEntity through the adapters held by a BlacklistReminderDao,
 * with opIndex choosing the adapter. Index 0 uses insertionAdapter and returns its Long, 1 uses
 * deletionAdapter, and every other value uses updateAdapter; those last two return an Integer.
 * Each path calls c() on the database, then the adapter, then q() only if the adapter returned,
 * and finally l() whether or not it threw.
 */
package app.todo.dao;

import com.landevia.todo.model.BlacklistReminderEntity;

import app.db.e_2;
import app.db.f_2;
import app.db.v_2;

import java.util.concurrent.Callable;

public final class BlacklistReminderWrite implements Callable {

    /**
     * Chooses the adapter; any value other than 0 or 1, negatives included, falls through to the
     * update path.
     */
    public final int opIndex;

    public final BlacklistReminderDao daoHolder;

    public final BlacklistReminderEntity entity;

    // Index 0 inserts the entity; any other index deletes or updates it, each inside a transaction.
    @Override
    public final Object call() {
        switch (this.opIndex) {
            case 0:
                v_2 db = (v_2) daoHolder.database;
                db.c();
                try {
                    Long id = ((f_2) daoHolder.insertionAdapter).g(entity);
                    ((v_2) db).q();
                    return id;
                } finally {
                    db.l();
                }
            case 1:
                return deleteOrUpdate();
            default:
                // Example: opIndex 2 lands here, then takes the default branch of deleteOrUpdate
                // and goes to updateAdapter.
                return deleteOrUpdate();
        }
    }

    public BlacklistReminderWrite(BlacklistReminderDao dao, BlacklistReminderEntity entity, int index) {
        this.opIndex = index;
        this.daoHolder = dao;
        this.entity = entity;
    }

    public final Integer deleteOrUpdate() {
        switch (this.opIndex) {
            case 1:
                v_2 roomDb = (v_2) daoHolder.database;
                roomDb.c();
                try {
                    int deleteId = ((e_2) daoHolder.deletionAdapter).e(entity);
                    ((v_2) roomDb).q();
                    return deleteId;
                } finally {
                    roomDb.l();
                }
            default:
                v_2 updateDb = (v_2) daoHolder.database;
                updateDb.c();
                try {
                    int updateId = ((e_2) daoHolder.updateAdapter).e(entity);
                    ((v_2) updateDb).q();
                    return updateId;
                } finally {
                    updateDb.l();
                }
        }
    }
}
