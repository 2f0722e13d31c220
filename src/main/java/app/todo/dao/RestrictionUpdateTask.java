/*
 * Runs one SQL write inside a transaction, chosen by taskType, with value being an int bound as a
 * statement parameter. Type 0 runs the owner's shared statement with the string argument and
 * value. Type 1 deletes app_restrictions rows of list type value whose package name is in the
 * argument list. Any other type sets syncStatus to value on local_events rows whose id is in the
 * list. call sends every type to write, which returns Unit.
 */
package app.todo.dao;

import androidx.room.d_2;

import app.db.RoomDatabase;

import app.mode.ModeUtils;

import app.database.SupportStatement;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

public final class RestrictionUpdateTask implements Callable {
    public final int taskType;
    public final Object owner;
    public final Object argument;
    /**
     * Bound at parameter 1 in types 1 and above, and at parameter 2 in type 0.
     */
    public final int value;

    public RestrictionUpdateTask(Object owner, Object argument, int value, int taskType) {
        this.taskType = taskType;
        this.owner = owner;
        this.argument = argument;
        this.value = value;
    }

    public final Unit write() {
        // Bind position of the first list element; position 1 holds the int value
        int bindIndex = 2;
        switch (this.taskType) {
            case 0:
                {
                    DaoHolder daoHolder = (DaoHolder) this.owner;
                    // The statement comes from the owner's shared object and is passed back to its
                    // c method in the outer finally, after endTransaction, whether or not the
                    // update succeeds.
                    d_2 sharedStatement = (d_2) daoHolder.deleteByPackageAndListStatement;
                    SupportStatement statement = sharedStatement.a();
                    statement.bindString(1, (String) this.argument);
                    statement.bindLong(2, this.value);
                    Unit unit;
                    try {
                        ((RoomDatabase) daoHolder.database).beginTransaction();
                        try {
                            statement.executeUpdateDelete();
                            ((RoomDatabase) daoHolder.database).setTransactionSuccessful();
                            unit = Unit.INSTANCE;
                        } finally {
                            ((RoomDatabase) daoHolder.database).endTransaction();
                        }
                    } finally {
                        sharedStatement.c(statement);
                    }
                    return unit;
                }
            case 1:
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append("DELETE FROM app_restrictions WHERE listType = ? AND packageName IN (");
                    List list = (List) this.argument;
                    // The SQL is built on every call because the IN list length varies; binding
                    // then fills parameters 2 through size plus 1, so three package names are
                    // bound at 2, 3 and 4 after value at 1.
                    ModeUtils.appendPlaceholders(sb, list.size());
                    sb.append(")");
                    DaoHolder daoHolder = (DaoHolder) this.owner;
                    // The statement is compiled and bound before the transaction begins, and only
                    // executeUpdateDelete runs inside it.
                    SupportStatement compileStatement = ((RoomDatabase) daoHolder.database).compileStatement(sb.toString());
                    compileStatement.bindLong(1, this.value);
                    // bindIndex starts at 2 on every call, since it is a fresh local and only one
                    // branch runs per write.
                    for (String packageName : (List<String>) list) {
                        compileStatement.bindString(bindIndex, packageName);
                        bindIndex++;
                    }
                    RoomDatabase roomDatabase = (RoomDatabase) daoHolder.database;
                    roomDatabase.beginTransaction();
                    try {
                        compileStatement.executeUpdateDelete();
                        ((RoomDatabase) daoHolder.database).setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        roomDatabase.endTransaction();
                    }
                }
            default:
                {
                    StringBuilder sb = new StringBuilder();
                    // Same pattern as type 1, but on local_events: value becomes the new
                    // syncStatus at parameter 1, and the event ids fill the remaining parameters
                    // in list order.
                    sb.append("UPDATE local_events SET syncStatus = ? WHERE id IN (");
                    List list = (List) this.argument;
                    ModeUtils.appendPlaceholders(sb, list.size());
                    sb.append(")");
                    LocalEventDao localEventDao = (LocalEventDao) this.owner;
                    SupportStatement compileStatement = ((RoomDatabase) localEventDao.database).compileStatement(sb.toString());
                    compileStatement.bindLong(1, this.value);
                    for (String eventId : (List<String>) list) {
                        compileStatement.bindString(bindIndex, eventId);
                        bindIndex++;
                    }
                    RoomDatabase roomDatabase = (RoomDatabase) localEventDao.database;
                    roomDatabase.beginTransaction();
                    try {
                        compileStatement.executeUpdateDelete();
                        ((RoomDatabase) localEventDao.database).setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        roomDatabase.endTransaction();
                    }
                }
        }
    }

    @Override
    public final Object call() {
        // Every type goes to write; the choice between the shared statement and the two IN-list
        // writes happens there.
        switch (this.taskType) {
            case 0:
                return write();
            case 1:
                return write();
            default:
                return write();
        }
    }
}
