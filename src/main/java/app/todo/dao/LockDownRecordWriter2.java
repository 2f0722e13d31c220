/*
 * Runs one write on a lockdown record inside a database transaction, chosen by kind when call()
 * executes. Kind 0 inserts and returns the new row id as a Long, kind 1 deletes, and any other
 * value updates; delete and update both return the adapter's count as an Integer. Each branch
 * begins a transaction and marks it successful only after the adapter returns, then ends it in
 * finally, so a throwing adapter leaves the transaction unmarked.
 */
package app.todo.dao;

import com.landevia.todo.model.LockDownRecordEntity;

import db.Database;
import db.DeleteOrUpdateAdapter;
import db.InsertAdapter;

import java.util.concurrent.Callable;

public final class LockDownRecordWriter2 implements Callable<Object> {
    public final int kind;
    public final LockdownRecordDao dao;
    public final LockDownRecordEntity record;

    public LockDownRecordWriter2(LockdownRecordDao lockdownRecordDao, LockDownRecordEntity lockDownRecordEntity, int kind) {
        this.kind = kind;
        this.dao = lockdownRecordDao;
        this.record = lockDownRecordEntity;
    }

    /**
     * Shared by the delete path (kind 1) and the update path (every other kind). Kind 0 never
     * reaches it, because call() handles the insert itself.
     */
    public final Integer removeRecord() {
        LockDownRecordEntity lockDownRecordEntity = this.record;
        LockdownRecordDao lockdownRecordDao = this.dao;
        switch (this.kind) {
            case 1: {
                Database database = (Database) lockdownRecordDao.database;
                database.beginTransaction();
                try {
                    // setTransactionSuccessful comes after handle, so an exception from the delete
                    // adapter skips it while endTransaction still runs.
                    Integer count = Integer.valueOf(((DeleteOrUpdateAdapter) lockdownRecordDao.deleteAdapter).handle(lockDownRecordEntity));
                    database.setTransactionSuccessful();
                    return count;
                } finally {
                    database.endTransaction();
                }
            }
            default: {
                Database database = (Database) lockdownRecordDao.database;
                database.beginTransaction();
                try {
                    Integer count = Integer.valueOf(((DeleteOrUpdateAdapter) lockdownRecordDao.updateAdapter).handle(lockDownRecordEntity));
                    database.setTransactionSuccessful();
                    return count;
                } finally {
                    database.endTransaction();
                }
            }
        }
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.kind) {
            case 0: {
                LockdownRecordDao lockdownRecordDao = this.dao;
                Database database = (Database) lockdownRecordDao.database;
                database.beginTransaction();
                try {
                    // The Long from insertAndReturnId is returned unchanged as the call result.
                    Long rowId = ((InsertAdapter) lockdownRecordDao.insertAdapter).insertAndReturnId(this.record);
                    database.setTransactionSuccessful();
                    return rowId;
                } finally {
                    database.endTransaction();
                }
            }
            // Kind 1 and the default both go to removeRecord, which switches on kind again to
            // choose between delete and update.
            case 1:
                return removeRecord();
            default:
                return removeRecord();
        }
    }
}
