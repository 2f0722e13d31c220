/*
 * Runs one write statement that takes a single long parameter, inside a transaction, for one of
 * two owner types picked by kind. Kind 0 treats owner as a ScheduleDaoImpl, runs its
 * clearStatement, and returns the affected row count. Any other kind treats owner as an
 * EntityDaoImpl, runs its statement, and returns Unit. In both paths the statement is acquired and
 * bound before the transaction and released in the outer finally.
 */
package app.todo.dao;

import androidx.room.SharedSQLiteStatement;

import app.database.SupportStatement;
import app.db.RoomDatabase;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class LongParamWriteTask implements Callable {
    public final int kind;
    /**
     * The concrete class of owner must match kind. A mismatch makes the cast in write or execute
     * throw ClassCastException before any statement is acquired.
     */
    public final Object owner;
    public final long id;

    public LongParamWriteTask(Object owner, long id, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.id = id;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (kind) {
            case 0:
                return write();
            default:
                return execute();
        }
    }

    private Integer write() {
        long j = this.id;
        ScheduleDaoImpl scheduleDaoImpl = (ScheduleDaoImpl) this.owner;
        SharedSQLiteStatement sharedSQLiteStatement = scheduleDaoImpl.clearStatement;
        SupportStatement supportStatementAcquire = sharedSQLiteStatement.acquire();
        supportStatementAcquire.bindLong(1, j);
        try {
            scheduleDaoImpl.database.beginTransaction();
            try {
                // This is the number of rows changed. For example, it is 0 when no row matches the
                // bound id.
                int iExecuteUpdateDelete = supportStatementAcquire.executeUpdateDelete();
                scheduleDaoImpl.database.setTransactionSuccessful();
                // The count is returned from inside the try, so endTransaction and then the
                // release both run before the caller gets it.
                return Integer.valueOf(iExecuteUpdateDelete);
            } finally {
                scheduleDaoImpl.database.endTransaction();
            }
        } finally {
            sharedSQLiteStatement.release(supportStatementAcquire);
        }
    }

    private Unit execute() {
        long j = this.id;
        EntityDaoImpl entityDaoImpl = (EntityDaoImpl) this.owner;
        Object statement = entityDaoImpl.statement;
        // This path works like write but drops the affected-row count and reads database through a
        // cast, because EntityDaoImpl exposes it as Object.
        SupportStatement supportStatementAcquire = ((SharedSQLiteStatement) statement).acquire();
        supportStatementAcquire.bindLong(1, j);
        try {
            ((RoomDatabase) entityDaoImpl.database).beginTransaction();
            try {
                supportStatementAcquire.executeUpdateDelete();
                ((RoomDatabase) entityDaoImpl.database).setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                ((RoomDatabase) entityDaoImpl.database).endTransaction();
            }
        } finally {
            ((SharedSQLiteStatement) statement).release(supportStatementAcquire);
        }
    }
}
