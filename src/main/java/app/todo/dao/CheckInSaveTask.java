/*
 * Runs one write of a habit check-in record as a Callable, chosen by taskType: 1 inserts the
 * record and returns its new row id as a Long, 0 updates it, and any other value deletes it, with
 * update and delete returning Unit. Each branch takes the database and adapter fields from the dao
 * it holds and wraps the adapter call in its own transaction.
 */
package app.todo.dao;

import com.landevia.todo.model.HabitCheckInRecordEntity;

import db.EntityAdapter;
import app.db.RoomDatabase;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class CheckInSaveTask implements Callable {
    /**
     * Set once in the constructor and used to pick the branch in both call and write, so one task
     * does the same kind of write each time it runs.
     */
    public final int taskType;
    public final HabitCheckInRecordDaoImpl dao;
    public final HabitCheckInRecordEntity checkIn;

    public CheckInSaveTask(HabitCheckInRecordDaoImpl habitCheckInRecordDaoImpl, HabitCheckInRecordEntity habitCheckInRecordEntity, int taskType) {
        this.taskType = taskType;
        this.dao = habitCheckInRecordDaoImpl;
        this.checkIn = habitCheckInRecordEntity;
    }

    // Type 0 updates the check-in, any other type deletes it.
    public final Unit write() {
        switch (this.taskType) {
            case 0:
                {
                    RoomDatabase roomDatabase = this.dao.__db;
                    // The transaction begins before the try, so the finally only ends a
                    // transaction that was actually begun.
                    roomDatabase.beginTransaction();
                    // setTransactionSuccessful is reached only if the adapter call returns
                    // normally; if it throws, the finally still ends the transaction without
                    // marking it successful, so the change is rolled back.
                    try {
                        ((EntityAdapter) this.dao.__updateAdapterOfHabitCheckInRecordEntity).handle(this.checkIn);
                        roomDatabase.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        roomDatabase.endTransaction();
                    }
                }
            default:
                {
                    RoomDatabase roomDatabase = this.dao.__db;
                    roomDatabase.beginTransaction();
                    try {
                        ((EntityAdapter) this.dao.__deletionAdapterOfHabitCheckInRecordEntity).handle(this.checkIn);
                        roomDatabase.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        roomDatabase.endTransaction();
                    }
                }
        }
    }

    @Override
    public final Object call() {
        // Type 0 and every type other than 1 both go to write, which then splits update (type 0)
        // from delete (all others).
        switch (this.taskType) {
            case 0:
                return write();
            case 1:
                {
                    HabitCheckInRecordDaoImpl habitCheckInRecordDaoImpl = this.dao;
                    RoomDatabase roomDatabase = habitCheckInRecordDaoImpl.__db;
                    roomDatabase.beginTransaction();
                    try {
                        // Boxed to Long because call returns Object; the id is whatever
                        // insertAndReturnId reports for the inserted row, and it is returned only
                        // after the transaction is marked successful.
                        Long rowId = Long.valueOf(((EntityAdapter) habitCheckInRecordDaoImpl.__insertionAdapterOfHabitCheckInRecordEntity).insertAndReturnId(this.checkIn));
                        roomDatabase.setTransactionSuccessful();
                        return rowId;
                    } finally {
                        roomDatabase.endTransaction();
                    }
                }
            default:
                return write();
        }
    }
}
