/*
 * Executes a shared update or delete statement with one bound integer inside a transaction, and
 * returns Unit. Kind 0 treats owner as a c_2 holder, taking the statement from h and the database
 * from a. Any other kind treats owner as a HabitCheckInRecordDaoImpl and uses its idStatement and
 * db.
 */
package app.todo.dao;

import java.util.concurrent.Callable;

import app.database.SupportStatement;
import app.db.RoomDatabase;

import kotlin.Unit;

public final class UpdateCallable implements Callable {
    // Selects which statement this callable executes.
    public final int kind;
    public final Object owner;
    public final int value;

    public UpdateCallable(Object owner, int value, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    public final Unit execute() {
        switch (this.kind) {
            case 0: {
                com.google.android.material.datepicker.c_2 dao = (com.google.android.material.datepicker.c_2) this.owner;
                androidx.room.d_2 sharedStatement = (androidx.room.d_2) dao.h;
                // Acquires a statement from the shared d_2; it must be handed back through c,
                // which the outer finally does.
                SupportStatement statement = sharedStatement.a();
                // The value is bound to the first placeholder, since binding indexes start at 1.
                statement.bindLong(1, this.value);
                Unit unit;
                try {
                    ((RoomDatabase) dao.a).beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        ((RoomDatabase) dao.a).setTransactionSuccessful();
                        // unit is set only after a successful execute and commit mark; an
                        // exception leaves the transaction unmarked, and endTransaction rolls it
                        // back.
                        unit = Unit.INSTANCE;
                    } finally {
                        ((RoomDatabase) dao.a).endTransaction();
                    }
                } finally {
                    // This is the outer finally, so the statement is returned even if
                    // beginTransaction or the update throws.
                    sharedStatement.c(statement);
                }
                return unit;
            }
            default: {
                HabitCheckInRecordDaoImpl dao = (HabitCheckInRecordDaoImpl) this.owner;
                androidx.room.d_2 sharedStatement = dao.idStatement;
                SupportStatement statement = sharedStatement.a();
                statement.bindLong(1, this.value);
                Unit unit;
                try {
                    dao.db.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        dao.db.setTransactionSuccessful();
                        unit = Unit.INSTANCE;
                    } finally {
                        dao.db.endTransaction();
                    }
                } finally {
                    sharedStatement.c(statement);
                }
                return unit;
            }
        }
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.kind) {
            case 0:
                return execute();
            default:
                return execute();
        }
    }
}
