/*
 * Runs the dao's shared update statement once inside a transaction, with two longs and two strings
 * as its four positional parameters. The statement is acquired from the dao's sqlStatement, bound,
 * executed, and handed back in the outer finally, so it is released whether the update succeeds or
 * throws. The transaction commits only when setTransactionSuccessful is reached.
 */
package app.todo.dao;

import androidx.room.SharedSQLiteStatement;

import app.database.SupportStatement;
import app.db.RoomDatabase;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class CheckInUpdateTask implements Callable {
    public final HabitStatsDaoImpl dao;
    public final long fromTime;
    public final long toTime;
    public final String startKey;
    public final String endKey;

    public CheckInUpdateTask(HabitStatsDaoImpl dao, long fromTime, long toTime, String startKey, String endKey) {
        this.dao = dao;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.startKey = startKey;
        this.endKey = endKey;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        HabitStatsDaoImpl habitStatsDaoImpl = this.dao;
        SharedSQLiteStatement sharedSQLiteStatement = habitStatsDaoImpl.sqlStatement;
        RoomDatabase database = habitStatsDaoImpl.database;
        SupportStatement supportStatementAcquire = sharedSQLiteStatement.acquire();
        // Binding happens before the transaction begins. Slots 1 to 4 must match the order of the
        // placeholders in the dao's SQL: fromTime, toTime, startKey, endKey.
        supportStatementAcquire.bindLong(1, this.fromTime);
        supportStatementAcquire.bindLong(2, this.toTime);
        supportStatementAcquire.bindString(3, this.startKey);
        supportStatementAcquire.bindString(4, this.endKey);
        try {
            database.beginTransaction();
            try {
                supportStatementAcquire.executeUpdateDelete();
                database.setTransactionSuccessful();
                // The affected-row count from executeUpdateDelete is dropped, and callers get
                // Unit.
                return Unit.INSTANCE;
            } finally {
                database.endTransaction();
            }
        } finally {
            sharedSQLiteStatement.release(supportStatementAcquire);
        }
    }
}
