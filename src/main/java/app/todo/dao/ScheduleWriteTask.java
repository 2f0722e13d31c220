/*
 * Performs one insert, update or delete of a ScheduleEntity through the dao's adapters, each
 * inside its own transaction. Kind 0 inserts and returns the new row id as a Long. Kind 1 updates
 * and any other kind deletes, both returning the count the adapter reports.
 * setTransactionSuccessful runs only after the adapter call returns, so an exception leaves the
 * transaction uncommitted when endTransaction runs.
 */
package app.todo.dao;

import app.db.RoomDatabase;

import com.landevia.todo.model.ScheduleEntity;

import java.util.concurrent.Callable;

public final class ScheduleWriteTask implements Callable {
    public final int kind;
    public final ScheduleDaoImpl dao;
    public final ScheduleEntity entity;

    public ScheduleWriteTask(ScheduleDaoImpl dao, ScheduleEntity scheduleEntity, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.entity = scheduleEntity;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (kind) {
            case 0: {
                RoomDatabase database = this.dao.database;
                database.beginTransaction();
                Long rowId;
                try {
                    // The id is kept in a local and returned only after endTransaction, so the
                    // caller sees it once the transaction has ended.
                    rowId = this.dao.insertAdapter.insertAndReturnId(this.entity);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return rowId;
            }
            case 1:
                return write();
            default:
                return write();
        }
    }

    public final Integer write() {
        // kind is checked again because write is public. Calling write on a kind 0 task takes the
        // delete branch.
        switch (kind) {
            case 1: {
                int iHandled;
                RoomDatabase database = this.dao.database;
                database.beginTransaction();
                try {
                    iHandled = this.dao.updateAdapter.handle(this.entity);
                    database.setTransactionSuccessful();
                    return iHandled;
                } finally {
                    database.endTransaction();
                }
            }
            default: {
                int iHandled;
                RoomDatabase database = this.dao.database;
                database.beginTransaction();
                try {
                    iHandled = this.dao.deleteAdapter.handle(this.entity);
                    database.setTransactionSuccessful();
                    return iHandled;
                } finally {
                    database.endTransaction();
                }
            }
        }
    }
}
