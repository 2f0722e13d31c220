/*
 * Performs one Room database operation per task, chosen by taskType, on an untyped owner DAO and
 * argument that each branch casts to the types it expects. call sends types 1, 5 and 10 to insert,
 * which returns the new row id; it sends types 0, 2, 3, 4, 7, 8 and 9 to write, which returns
 * Unit. Type 6 reads one lock session row, and any other type reads a single integer. Every write
 * and insert runs inside a transaction begun and ended on the owner's database, and both reads
 * close their cursor and release their query statement when done. The caller must pair each type
 * with the matching owner and argument, or a cast fails with ClassCastException.
 */
package app.todo.dao;

import android.database.Cursor;

import androidx.room.d_2;

import com.landevia.todo.model.AppUsageStatsEntity;
import com.landevia.todo.model.ChallengeCheckinEntity;
import com.landevia.todo.model.ChallengeRegistrationEntity;
import com.landevia.todo.model.LocalEventEntity;
import com.landevia.todo.model.LockSessionEntity;
import com.landevia.todo.model.PendingDeletionEntity;
import com.landevia.todo.model.UserActivityLog;

import db.EntityAdapter;
import app.db.QueryStatement;
import app.db.RoomDatabase;

import app.database.SupportStatement;

import util.StatusChecker;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

public final class DatabaseTask implements Callable {
    public final int taskType;
    /**
     * Declared as Object so one class can serve many DAOs; each branch casts it to a specific DAO
     * type, so a mismatch with taskType fails at the cast.
     */
    public final Object owner;
    /**
     * An entity, a list of entities, a string or a query statement, depending on taskType; it is
     * cast without any check.
     */
    public final Object argument;

    public DatabaseTask(int taskType, Object owner, Object argument) {
        this.taskType = taskType;
        this.owner = owner;
        this.argument = argument;
    }

    // Inserts the argument entity in a transaction and returns the new row id.
    public final Long insert() {
        // Only call reaches this, with types 1, 5 and 10; type 10 falls to the default branch,
        // which inserts a user activity log entry through the activity DAO.
        switch (this.taskType) {
            case 1:
                {
                    HabitStatsDaoImpl habitStatsDaoImpl = (HabitStatsDaoImpl) this.owner;
                    AppUsageStatsEntity appUsageStatsEntity = (AppUsageStatsEntity) this.argument;
                    RoomDatabase roomDatabase = habitStatsDaoImpl.database;
                    // Begun before the try, so the finally never ends a transaction that failed to
                    // start.
                    roomDatabase.beginTransaction();
                    try {
                        // If insertAndReturnId throws, setTransactionSuccessful is skipped and
                        // endTransaction rolls the insert back; otherwise the boxed id is returned
                        // after the commit is marked.
                        Long rowId = Long.valueOf(((EntityAdapter) ((HabitStatsDaoImpl) this.owner).insertAdapter).insertAndReturnId(appUsageStatsEntity));
                        ((RoomDatabase) ((HabitStatsDaoImpl) this.owner).database).setTransactionSuccessful();
                        return rowId;
                    } finally {
                        roomDatabase.endTransaction();
                    }
                }
            case 5:
                {
                    LockSessionDao lockSessionDao = (LockSessionDao) this.owner;
                    LockSessionEntity lockSessionEntity = (LockSessionEntity) this.argument;
                    RoomDatabase roomDatabase = (RoomDatabase) lockSessionDao.database;
                    roomDatabase.beginTransaction();
                    try {
                        Long rowId = Long.valueOf(((EntityAdapter) lockSessionDao.insertionAdapter).insertAndReturnId(lockSessionEntity));
                        ((RoomDatabase) lockSessionDao.database).setTransactionSuccessful();
                        return rowId;
                    } finally {
                        roomDatabase.endTransaction();
                    }
                }
            default:
                {
                    ActivityDao activityDao = (ActivityDao) this.owner;
                    UserActivityLog userActivityLog = (UserActivityLog) this.argument;
                    RoomDatabase roomDatabase = (RoomDatabase) activityDao.database;
                    roomDatabase.beginTransaction();
                    try {
                        Long rowId = Long.valueOf(((EntityAdapter) activityDao.insertAdapter).insertAndReturnId(userActivityLog));
                        ((RoomDatabase) activityDao.database).setTransactionSuccessful();
                        return rowId;
                    } finally {
                        roomDatabase.endTransaction();
                    }
                }
        }
    }

    // Runs a write without a result in a transaction.
    public final Unit write() {
        // Reached from call with types 0, 2, 3, 4, 7, 8 and 9, where type 9 takes the default
        // branch; each branch returns Unit.INSTANCE once its change is marked successful.
        switch (this.taskType) {
            case 0:
                {
                    DaoHolder daoHolder = (DaoHolder) this.owner;
                    // The whole list is written by one adapter call inside one transaction, so
                    // either all rows are written or, if the call throws, none are.
                    List list = (List) this.argument;
                    RoomDatabase roomDatabase = (RoomDatabase) daoHolder.database;
                    roomDatabase.beginTransaction();
                    try {
                        ((EntityAdapter) daoHolder.insertAdapter).insert(list);
                        ((RoomDatabase) daoHolder.database).setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        roomDatabase.endTransaction();
                    }
                }
            // Types 2 and 3 take the same owner type but different adapters, so the argument must
            // be a challenge check-in for type 2 and a challenge registration for type 3.
            case 2:
                {
                    ChallengeDaoHolder challengeDaoHolder = (ChallengeDaoHolder) this.owner;
                    RoomDatabase roomDatabase = (RoomDatabase) challengeDaoHolder.database;
                    roomDatabase.beginTransaction();
                    try {
                        ((EntityAdapter) challengeDaoHolder.checkinAdapter).handle((ChallengeCheckinEntity) this.argument);
                        ((RoomDatabase) challengeDaoHolder.database).setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        roomDatabase.endTransaction();
                    }
                }
            case 3:
                {
                    ChallengeDaoHolder challengeDaoHolder = (ChallengeDaoHolder) this.owner;
                    RoomDatabase roomDatabase = (RoomDatabase) challengeDaoHolder.database;
                    roomDatabase.beginTransaction();
                    try {
                        ((EntityAdapter) challengeDaoHolder.registrationAdapter).handle((ChallengeRegistrationEntity) this.argument);
                        ((RoomDatabase) challengeDaoHolder.database).setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        roomDatabase.endTransaction();
                    }
                }
            case 4:
                {
                    // Type 4 hands a single local event entity to the event adapter's handle
                    // method within its own transaction.
                    LocalEventDao localEventDao = (LocalEventDao) this.owner;
                    RoomDatabase roomDatabase = (RoomDatabase) localEventDao.database;
                    roomDatabase.beginTransaction();
                    try {
                        ((EntityAdapter) localEventDao.eventAdapter).handle((LocalEventEntity) this.argument);
                        ((RoomDatabase) localEventDao.database).setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        roomDatabase.endTransaction();
                    }
                }
            case 7:
                {
                    // Type 7 passes a pending deletion entity to the deletion adapter; the
                    // database is read from the owner field at each step instead of a local.
                    DeletionDaoHolder deletionDaoHolder = (DeletionDaoHolder) this.owner;
                    ((RoomDatabase) deletionDaoHolder.database).beginTransaction();
                    try {
                        ((EntityAdapter) deletionDaoHolder.deletionAdapter).handle((PendingDeletionEntity) this.argument);
                        ((RoomDatabase) deletionDaoHolder.database).setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        ((RoomDatabase) deletionDaoHolder.database).endTransaction();
                    }
                }
            case 8:
                {
                    DeletionDaoHolder deletionDaoHolder = (DeletionDaoHolder) this.owner;
                    // The statement is obtained from the owner's statementPool before any
                    // transaction starts, and the string argument is bound to parameter 1.
                    SupportStatement statement = ((d_2) deletionDaoHolder.statementPool).a();
                    statement.bindString(1, (String) this.argument);
                    Unit unit;
                    // Two nested finally blocks: the inner one ends the transaction, then the
                    // outer one hands back the statement, so the handback also runs if
                    // beginTransaction or the update throws.
                    try {
                        ((RoomDatabase) deletionDaoHolder.database).beginTransaction();
                        try {
                            statement.executeUpdateDelete();
                            ((RoomDatabase) deletionDaoHolder.database).setTransactionSuccessful();
                            unit = Unit.INSTANCE;
                        } finally {
                            ((RoomDatabase) deletionDaoHolder.database).endTransaction();
                        }
                    } finally {
                        // Hands the statement back to the shared pool
                        ((d_2) deletionDaoHolder.statementPool).c(statement);
                    }
                    // unit is assigned only when the update and commit marking both complete; if
                    // anything throws, the exception propagates and this return is never reached.
                    return unit;
                }
            default:
                {
                    // Type 9 passes a list of to-do instances to the upsertAdapter's insert method
                    // in one transaction.
                    TodoInstanceDao todoInstanceDao = (TodoInstanceDao) this.owner;
                    List list = (List) this.argument;
                    RoomDatabase roomDatabase = (RoomDatabase) todoInstanceDao.database;
                    roomDatabase.beginTransaction();
                    try {
                        ((EntityAdapter) todoInstanceDao.upsertAdapter).insert(list);
                        ((RoomDatabase) todoInstanceDao.database).setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        roomDatabase.endTransaction();
                    }
                }
        }
    }

    @Override
    public final Object call() {
        // Types 0 through 10 are listed explicitly; anything else, including negative values,
        // falls to the default single-integer query.
        switch (this.taskType) {
            case 0:
                return write();
            case 1:
                return insert();
            case 2:
                return write();
            case 3:
                return write();
            case 4:
                return write();
            case 5:
                return insert();
            case 6:
                {
                    RoomDatabase roomDatabase = (RoomDatabase) ((LockSessionDao) this.owner).database;
                    QueryStatement queryStatement = (QueryStatement) this.argument;
                    // The cursor is taken before the try; everything after it sits in the try so
                    // the cursor is closed and queryStatement released even if a column lookup or
                    // read throws.
                    Cursor query = com.bumptech.glide.c_2.o0(roomDatabase, queryStatement);
                    LockSessionEntity lockSessionEntity;
                    try {
                        // Column positions are looked up by name once, before moving to the first
                        // row, and then used for every read from that row.
                        int idIndex = StatusChecker.getColumnIndexOrThrow(query, "id");
                        int modeIndex = StatusChecker.getColumnIndexOrThrow(query, "mode");
                        int focusPresetIdIndex = StatusChecker.getColumnIndexOrThrow(query, "focusPresetId");
                        int focusPresetNameIndex = StatusChecker.getColumnIndexOrThrow(query, "focusPresetName");
                        int startTimeIndex = StatusChecker.getColumnIndexOrThrow(query, "startTime");
                        int endTimeIndex = StatusChecker.getColumnIndexOrThrow(query, "endTime");
                        int plannedDurationIndex = StatusChecker.getColumnIndexOrThrow(query, "plannedDurationMinutes");
                        int actualDurationIndex = StatusChecker.getColumnIndexOrThrow(query, "actualDurationMinutes");
                        int isCompletedIndex = StatusChecker.getColumnIndexOrThrow(query, "isCompleted");
                        int isUnlockedIndex = StatusChecker.getColumnIndexOrThrow(query, "isUnlocked");
                        int unlockCardIdIndex = StatusChecker.getColumnIndexOrThrow(query, "unlockCardId");
                        int totalPausedIndex = StatusChecker.getColumnIndexOrThrow(query, "totalPausedMinutes");
                        int currentLoopIndex = StatusChecker.getColumnIndexOrThrow(query, "currentLoop");
                        int totalLoopsIndex = StatusChecker.getColumnIndexOrThrow(query, "totalLoops");
                        int isRestingIndex = StatusChecker.getColumnIndexOrThrow(query, "isResting");
                        int restStartTimeIndex = StatusChecker.getColumnIndexOrThrow(query, "restStartTime");
                        int createdAtIndex = StatusChecker.getColumnIndexOrThrow(query, "createdAt");
                        // Only the first row is read and any further rows are ignored; an empty
                        // result gives null instead of an entity.
                        if (query.moveToFirst()) {
                            int id = query.getInt(idIndex);
                            int mode = query.getInt(modeIndex);
                            // Nullable columns are tested with isNull first so that a SQL NULL
                            // becomes a Java null rather than a number.
                            Integer focusPresetId = query.isNull(focusPresetIdIndex) ? null : Integer.valueOf(query.getInt(focusPresetIdIndex));
                            String focusPresetName = query.isNull(focusPresetNameIndex) ? null : query.getString(focusPresetNameIndex);
                            long startTime = query.getLong(startTimeIndex);
                            Long endTime = query.isNull(endTimeIndex) ? null : Long.valueOf(query.getLong(endTimeIndex));
                            int plannedDurationMinutes = query.getInt(plannedDurationIndex);
                            int actualDurationMinutes = query.getInt(actualDurationIndex);
                            // SQLite has no boolean type, so flags are stored as integers and any
                            // nonzero value reads as true: 1 or 2 give true, 0 gives false.
                            boolean isCompleted = query.getInt(isCompletedIndex) != 0;
                            boolean isUnlocked = query.getInt(isUnlockedIndex) != 0;
                            Integer unlockCardId = query.isNull(unlockCardIdIndex) ? null : Integer.valueOf(query.getInt(unlockCardIdIndex));
                            int totalPausedMinutes = query.getInt(totalPausedIndex);
                            int currentLoop = query.getInt(currentLoopIndex);
                            int totalLoops = query.getInt(totalLoopsIndex);
                            boolean isResting;
                            // Same nonzero test as the other flags, written as an if/else.
                            if (query.getInt(isRestingIndex) != 0) {
                                isResting = true;
                            } else {
                                isResting = false;
                            }
                            Long restStartTime = query.isNull(restStartTimeIndex) ? null : Long.valueOf(query.getLong(restStartTimeIndex));
                            // createdAt is read inline as the last argument; the 17 constructor
                            // arguments follow the same order in which the columns were looked up
                            // above.
                            lockSessionEntity = new LockSessionEntity(id, mode, focusPresetId, focusPresetName, startTime, endTime, plannedDurationMinutes, actualDurationMinutes, isCompleted, isUnlocked, unlockCardId, totalPausedMinutes, currentLoop, totalLoops, isResting, restStartTime, query.getLong(createdAtIndex));
                        } else {
                            lockSessionEntity = null;
                        }
                    } finally {
                        // Runs on every exit, including the null result and exceptions, so the
                        // cursor and statement are never left open by this branch.
                        query.close();
                        queryStatement.release();
                    }
                    return lockSessionEntity;
                }
            case 7:
                return write();
            case 8:
                return write();
            case 9:
                return write();
            case 10:
                return insert();
            default:
                {
                    // Default case: runs the given query on the SessionHolder's database and
                    // returns column 0 of the first row as an Integer.
                    QueryStatement queryStatement = (QueryStatement) this.argument;
                    Cursor query = com.bumptech.glide.c_2.o0((RoomDatabase) ((SessionHolder) this.owner).database, queryStatement);
                    try {
                        // Returns null both when there is no row and when the first value is SQL
                        // NULL, so a NULL result never turns into 0.
                        if (query.moveToFirst() && !query.isNull(0)) {
                            return Integer.valueOf(query.getInt(0));
                        }
                        return null;
                    } finally {
                        // Closed and released whether a value, null or an exception leaves the
                        // try.
                        query.close();
                        queryStatement.release();
                    }
                }
        }
    }
}
