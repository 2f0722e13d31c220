/*
 * Runs one prepared query against the check-in dao's database and converts the cursor into the
 * shape its kind asks for: a single HabitCheckInRecordEntity, a list of them, an Integer, or a
 * Boolean. call dispatches on kind, and queryCount looks at kind again to choose whether a missing
 * value becomes 0 or null. Each reader closes its cursor and releases the query statement in a
 * finally block, so a task runs its query once.
 */
package app.todo.dao;

import android.database.Cursor;

import app.db.QueryStatement;
import app.db.RoomDatabase;
import app.status.StatusChecker;

import com.bumptech.glide.ViewBindings;
import com.landevia.todo.model.HabitCheckInRecordEntity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class HabitCheckInQueryTask implements Callable {
    /**
     * Kinds 0, 1, 2 and 9 read one entity, and kinds 3, 4, 8 and 10 read a count. Kinds 5 and 7
     * read a list, and kind 6 or any other value checks existence.
     */
    public final int kind;
    public final HabitCheckInRecordDaoImpl dao;
    public final QueryStatement query;

    public HabitCheckInQueryTask(HabitCheckInRecordDaoImpl dao, QueryStatement query, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.query = query;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        // The default catches kind 11 and any out-of-range value, and all of them run as existence
        // checks.
        switch (kind) {
            case 0:
                return queryEntity();
            case 1:
                return queryEntity();
            case 2:
                return queryEntity();
            case 3:
                return queryCount();
            case 4:
                return queryCount();
            case 5:
                return queryList();
            case 6:
                return queryExists();
            case 7:
                return queryList();
            case 8:
                return queryCount();
            case 9:
                return queryEntity();
            case 10:
                return queryCount();
            default:
                return queryExists();
        }
    }

    /**
     * The result is true only when column 0 of the first row is nonzero. No rows gives FALSE. For
     * example, a count of 3 gives true and a count of 0 gives false.
     */
    public final Boolean queryExists() {
        QueryStatement queryStatement = this.query;
        RoomDatabase database = this.dao.database;
        Cursor cursorQuery = ViewBindings.query(database, queryStatement);
        try {
            return cursorQuery.moveToFirst() ? Boolean.valueOf(cursorQuery.getInt(0) != 0) : Boolean.FALSE;
        } finally {
            cursorQuery.close();
            queryStatement.release();
        }
    }

    public final Integer queryCount() {
        QueryStatement queryStatement = this.query;
        RoomDatabase database = this.dao.database;
        switch (kind) {
            // For these kinds, an empty result becomes 0. The value in column 0 is read without a
            // NULL check.
            case 3:
            case 4:
            case 8: {
                Cursor cursorQuery = ViewBindings.query(database, queryStatement);
                try {
                    return cursorQuery.moveToFirst() ? Integer.valueOf(cursorQuery.getInt(0)) : 0;
                } finally {
                    cursorQuery.close();
                    queryStatement.release();
                }
            }
            // Reached by kind 10 and by any other kind that calls this method directly.
            default: {
                // A NULL result (e.g. an aggregate over no rows) is passed on as null.
                Cursor cursorQuery = ViewBindings.query(database, queryStatement);
                try {
                    // An empty cursor also yields null here, unlike the 0 returned for kinds 3, 4
                    // and 8.
                    return (cursorQuery.moveToFirst() && !cursorQuery.isNull(0)) ? Integer.valueOf(cursorQuery.getInt(0)) : null;
                } finally {
                    cursorQuery.close();
                    queryStatement.release();
                }
            }
        }
    }

    /**
     * Maps every row into an entity in cursor order. An empty result gives an empty list.
     */
    public final ArrayList queryList() {
        QueryStatement queryStatement = this.query;
        RoomDatabase database = this.dao.database;
        Cursor cursorQuery = ViewBindings.query(database, queryStatement);
        try {
            // The eight column positions are looked up by name before the loop, so SELECT order
            // does not matter.
            int columnIndexOrThrow = StatusChecker.getColumnIndexOrThrow(cursorQuery, "id");
            int columnIndexOrThrow2 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "habitId");
            int columnIndexOrThrow3 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "checkInDate");
            int columnIndexOrThrow4 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "checkInValue");
            int columnIndexOrThrow5 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "createdAt");
            int columnIndexOrThrow6 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "server_id");
            int columnIndexOrThrow7 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "sync_client_id");
            int columnIndexOrThrow8 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "habit_name_snapshot");
            ArrayList arrayList = new ArrayList(cursorQuery.getCount());
            while (cursorQuery.moveToNext()) {
                int i = cursorQuery.getInt(columnIndexOrThrow);
                int i2 = cursorQuery.getInt(columnIndexOrThrow2);
                long j = cursorQuery.getLong(columnIndexOrThrow3);
                int i3 = cursorQuery.getInt(columnIndexOrThrow4);
                long j2 = cursorQuery.getLong(columnIndexOrThrow5);
                // server_id, sync_client_id and habit_name_snapshot are the only columns read
                // through isNull, so they can come out as null. The other five are read directly.
                String string = cursorQuery.isNull(columnIndexOrThrow6) ? null : cursorQuery.getString(columnIndexOrThrow6);
                // Boxing into Long keeps a NULL sync_client_id distinct from a stored 0.
                Long lValueOf = cursorQuery.isNull(columnIndexOrThrow7) ? null : Long.valueOf(cursorQuery.getLong(columnIndexOrThrow7));
                String string2 = cursorQuery.isNull(columnIndexOrThrow8) ? null : cursorQuery.getString(columnIndexOrThrow8);
                arrayList.add(new HabitCheckInRecordEntity(i, i2, j, i3, j2, string, lValueOf, string2));
            }
            return arrayList;
        } finally {
            cursorQuery.close();
            queryStatement.release();
        }
    }

    /**
     * Only the first row is read and any further rows are ignored. When there are no rows, the
     * method returns null.
     */
    public final HabitCheckInRecordEntity queryEntity() {
        QueryStatement queryStatement = this.query;
        RoomDatabase database = this.dao.database;
        Cursor cursorQuery = ViewBindings.query(database, queryStatement);
        try {
            int columnIndexOrThrow = StatusChecker.getColumnIndexOrThrow(cursorQuery, "id");
            int columnIndexOrThrow2 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "habitId");
            int columnIndexOrThrow3 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "checkInDate");
            int columnIndexOrThrow4 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "checkInValue");
            int columnIndexOrThrow5 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "createdAt");
            int columnIndexOrThrow6 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "server_id");
            int columnIndexOrThrow7 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "sync_client_id");
            int columnIndexOrThrow8 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "habit_name_snapshot");
            HabitCheckInRecordEntity habitCheckInRecordEntity = null;
            // string is declared before the row is read and set only when habit_name_snapshot is
            // not NULL. Otherwise it stays null in the entity.
            String string = null;
            if (cursorQuery.moveToFirst()) {
                int i = cursorQuery.getInt(columnIndexOrThrow);
                int i2 = cursorQuery.getInt(columnIndexOrThrow2);
                long j = cursorQuery.getLong(columnIndexOrThrow3);
                int i3 = cursorQuery.getInt(columnIndexOrThrow4);
                long j2 = cursorQuery.getLong(columnIndexOrThrow5);
                String string2 = cursorQuery.isNull(columnIndexOrThrow6) ? null : cursorQuery.getString(columnIndexOrThrow6);
                Long lValueOf = cursorQuery.isNull(columnIndexOrThrow7) ? null : Long.valueOf(cursorQuery.getLong(columnIndexOrThrow7));
                if (!cursorQuery.isNull(columnIndexOrThrow8)) {
                    string = cursorQuery.getString(columnIndexOrThrow8);
                }
                habitCheckInRecordEntity = new HabitCheckInRecordEntity(i, i2, j, i3, j2, string2, lValueOf, string);
            }
            return habitCheckInRecordEntity;
        } finally {
            cursorQuery.close();
            queryStatement.release();
        }
    }
}
