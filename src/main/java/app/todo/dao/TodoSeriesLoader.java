package app.todo.dao;

import android.database.Cursor;

import com.bumptech.glide.c_2;
import com.landevia.todo.model.TodoSeries;

import data.CursorColumns;
import db.Database;
import app.db.QueryStatement;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Selects the result shape in call(). queryAllSeries and querySeries switch on it again, but their
 * branches all do the same work.
 */
public final class TodoSeriesLoader implements Callable<Object> {
    public final int kind;
    /**
     * Only its database field is used, as the source of each cursor.
     */
    public final TodoSeriesDao dao;
    /**
     * Arrives with its arguments already in place. This class binds nothing to it and releases it
     * once the cursor is finished.
     */
    public final QueryStatement statement;

    /**
     * Only stores the three values; no query runs until call().
     */
    public TodoSeriesLoader(TodoSeriesDao dao, QueryStatement statement, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.statement = statement;
    }

    public final ArrayList queryAllSeries() {
        QueryStatement statement = this.statement;
        TodoSeriesDao dao = this.dao;
        switch (this.kind) {
            case 0: {
                // The cursor is opened before the try, so if opening it throws, neither the close
                // nor the release below runs.
                Cursor cursor = c_2.o0(dao.database, statement);
                try {
                    // Column positions are resolved by name once, before the loop, so each row is
                    // read by integer index only. The names mix camelCase and snake_case and must
                    // match the query's result columns exactly.
                    int idIndex = CursorColumns.columnIndex(cursor, "id");
                    int titleIndex = CursorColumns.columnIndex(cursor, "title");
                    int importantIndex = CursorColumns.columnIndex(cursor, "important");
                    int urgentIndex = CursorColumns.columnIndex(cursor, "urgent");
                    int repeatDaysIndex = CursorColumns.columnIndex(cursor, "repeatDays");
                    int repeatStartDateIndex = CursorColumns.columnIndex(cursor, "repeatStartDate");
                    int repeatEndDateIndex = CursorColumns.columnIndex(cursor, "repeatEndDate");
                    int createdAtIndex = CursorColumns.columnIndex(cursor, "createdAt");
                    int lastModifiedIndex = CursorColumns.columnIndex(cursor, "lastModified");
                    int syncStatusIndex = CursorColumns.columnIndex(cursor, "sync_status");
                    int updatedAtIndex = CursorColumns.columnIndex(cursor, "updated_at");
                    int serverIdIndex = CursorColumns.columnIndex(cursor, "server_id");
                    int syncClientIdIndex = CursorColumns.columnIndex(cursor, "sync_client_id");
                    int deletedAtIndex = CursorColumns.columnIndex(cursor, "deleted_at");
                    // Sized from the row count up front; a three-row result allocates capacity
                    // three, and the list need not grow.
                    ArrayList list = new ArrayList(cursor.getCount());
                    // moveToNext steps from before the first row to past the last, so each row is
                    // visited once and an empty cursor skips the loop entirely.
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(idIndex);
                        String title = cursor.getString(titleIndex);
                        // Booleans are stored as integers: any non-zero value, such as 1 or 2,
                        // becomes true, and 0 becomes false.
                        boolean important = cursor.getInt(importantIndex) != 0;
                        boolean urgent = cursor.getInt(urgentIndex) != 0;
                        String repeatDays = cursor.getString(repeatDaysIndex);
                        long repeatStartDate = cursor.getLong(repeatStartDateIndex);
                        long repeatEndDate = cursor.getLong(repeatEndDateIndex);
                        long createdAt = cursor.getLong(createdAtIndex);
                        long lastModified = cursor.getLong(lastModifiedIndex);
                        // sync_status is kept as a raw int, with no range check here.
                        int syncStatus = cursor.getInt(syncStatusIndex);
                        long updatedAt = cursor.getLong(updatedAtIndex);
                        // The three nullable columns are tested with isNull first, so a SQL NULL
                        // stays null in the entity instead of being read as a number or string.
                        // The other columns are read without that test.
                        String serverId = cursor.isNull(serverIdIndex) ? null : cursor.getString(serverIdIndex);
                        Long syncClientId = cursor.isNull(syncClientIdIndex) ? null : Long.valueOf(cursor.getLong(syncClientIdIndex));
                        Long deletedAt = cursor.isNull(deletedAtIndex) ? null : Long.valueOf(cursor.getLong(deletedAtIndex));
                        list.add(new TodoSeries(id, title, important, urgent, repeatDays, repeatStartDate, repeatEndDate, createdAt, lastModified, syncStatus, updatedAt, serverId, syncClientId, deletedAt));
                    }
                    // On the normal path the cursor is closed before the statement is released,
                    // the same order the catch block uses.
                    cursor.close();
                    statement.release();
                    return list;
                } catch (Throwable error) {
                    cursor.close();
                    statement.release();
                    throw error;
                }
            }
            // Kind 4 repeats the kind 0 mapping line for line, and call() also routes kind 4 here.
            case 4: {
                Cursor cursor = c_2.o0(dao.database, statement);
                try {
                    int idIndex = CursorColumns.columnIndex(cursor, "id");
                    int titleIndex = CursorColumns.columnIndex(cursor, "title");
                    int importantIndex = CursorColumns.columnIndex(cursor, "important");
                    int urgentIndex = CursorColumns.columnIndex(cursor, "urgent");
                    int repeatDaysIndex = CursorColumns.columnIndex(cursor, "repeatDays");
                    int repeatStartDateIndex = CursorColumns.columnIndex(cursor, "repeatStartDate");
                    int repeatEndDateIndex = CursorColumns.columnIndex(cursor, "repeatEndDate");
                    int createdAtIndex = CursorColumns.columnIndex(cursor, "createdAt");
                    int lastModifiedIndex = CursorColumns.columnIndex(cursor, "lastModified");
                    int syncStatusIndex = CursorColumns.columnIndex(cursor, "sync_status");
                    int updatedAtIndex = CursorColumns.columnIndex(cursor, "updated_at");
                    int serverIdIndex = CursorColumns.columnIndex(cursor, "server_id");
                    int syncClientIdIndex = CursorColumns.columnIndex(cursor, "sync_client_id");
                    int deletedAtIndex = CursorColumns.columnIndex(cursor, "deleted_at");
                    ArrayList list = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(idIndex);
                        String title = cursor.getString(titleIndex);
                        boolean important = cursor.getInt(importantIndex) != 0;
                        boolean urgent = cursor.getInt(urgentIndex) != 0;
                        String repeatDays = cursor.getString(repeatDaysIndex);
                        long repeatStartDate = cursor.getLong(repeatStartDateIndex);
                        long repeatEndDate = cursor.getLong(repeatEndDateIndex);
                        long createdAt = cursor.getLong(createdAtIndex);
                        long lastModified = cursor.getLong(lastModifiedIndex);
                        int syncStatus = cursor.getInt(syncStatusIndex);
                        long updatedAt = cursor.getLong(updatedAtIndex);
                        String serverId = cursor.isNull(serverIdIndex) ? null : cursor.getString(serverIdIndex);
                        Long syncClientId = cursor.isNull(syncClientIdIndex) ? null : Long.valueOf(cursor.getLong(syncClientIdIndex));
                        Long deletedAt = cursor.isNull(deletedAtIndex) ? null : Long.valueOf(cursor.getLong(deletedAtIndex));
                        list.add(new TodoSeries(id, title, important, urgent, repeatDays, repeatStartDate, repeatEndDate, createdAt, lastModified, syncStatus, updatedAt, serverId, syncClientId, deletedAt));
                    }
                    cursor.close();
                    statement.release();
                    return list;
                } catch (Throwable error) {
                    cursor.close();
                    statement.release();
                    throw error;
                }
            }
            // Reached for any kind other than 0 and 4, which from call() means 6 or higher or a
            // negative value. The mapping matches the branches above.
            default: {
                Cursor cursor = c_2.o0(dao.database, statement);
                try {
                    int idIndex = CursorColumns.columnIndex(cursor, "id");
                    int titleIndex = CursorColumns.columnIndex(cursor, "title");
                    int importantIndex = CursorColumns.columnIndex(cursor, "important");
                    int urgentIndex = CursorColumns.columnIndex(cursor, "urgent");
                    int repeatDaysIndex = CursorColumns.columnIndex(cursor, "repeatDays");
                    int repeatStartDateIndex = CursorColumns.columnIndex(cursor, "repeatStartDate");
                    int repeatEndDateIndex = CursorColumns.columnIndex(cursor, "repeatEndDate");
                    int createdAtIndex = CursorColumns.columnIndex(cursor, "createdAt");
                    int lastModifiedIndex = CursorColumns.columnIndex(cursor, "lastModified");
                    int syncStatusIndex = CursorColumns.columnIndex(cursor, "sync_status");
                    int updatedAtIndex = CursorColumns.columnIndex(cursor, "updated_at");
                    int serverIdIndex = CursorColumns.columnIndex(cursor, "server_id");
                    int syncClientIdIndex = CursorColumns.columnIndex(cursor, "sync_client_id");
                    int deletedAtIndex = CursorColumns.columnIndex(cursor, "deleted_at");
                    ArrayList list = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(idIndex);
                        String title = cursor.getString(titleIndex);
                        boolean important = cursor.getInt(importantIndex) != 0;
                        boolean urgent = cursor.getInt(urgentIndex) != 0;
                        String repeatDays = cursor.getString(repeatDaysIndex);
                        long repeatStartDate = cursor.getLong(repeatStartDateIndex);
                        long repeatEndDate = cursor.getLong(repeatEndDateIndex);
                        long createdAt = cursor.getLong(createdAtIndex);
                        long lastModified = cursor.getLong(lastModifiedIndex);
                        int syncStatus = cursor.getInt(syncStatusIndex);
                        long updatedAt = cursor.getLong(updatedAtIndex);
                        String serverId = cursor.isNull(serverIdIndex) ? null : cursor.getString(serverIdIndex);
                        Long syncClientId = cursor.isNull(syncClientIdIndex) ? null : Long.valueOf(cursor.getLong(syncClientIdIndex));
                        Long deletedAt = cursor.isNull(deletedAtIndex) ? null : Long.valueOf(cursor.getLong(deletedAtIndex));
                        list.add(new TodoSeries(id, title, important, urgent, repeatDays, repeatStartDate, repeatEndDate, createdAt, lastModified, syncStatus, updatedAt, serverId, syncClientId, deletedAt));
                    }
                    cursor.close();
                    statement.release();
                    return list;
                } catch (Throwable error) {
                    cursor.close();
                    statement.release();
                    throw error;
                }
            }
        }
    }

    public final TodoSeries querySeries() {
        QueryStatement statement = this.statement;
        TodoSeriesDao dao = this.dao;
        switch (this.kind) {
            case 2: {
                Cursor cursor = c_2.o0(dao.database, statement);
                try {
                    int idIndex = CursorColumns.columnIndex(cursor, "id");
                    int titleIndex = CursorColumns.columnIndex(cursor, "title");
                    int importantIndex = CursorColumns.columnIndex(cursor, "important");
                    int urgentIndex = CursorColumns.columnIndex(cursor, "urgent");
                    int repeatDaysIndex = CursorColumns.columnIndex(cursor, "repeatDays");
                    int repeatStartDateIndex = CursorColumns.columnIndex(cursor, "repeatStartDate");
                    int repeatEndDateIndex = CursorColumns.columnIndex(cursor, "repeatEndDate");
                    int createdAtIndex = CursorColumns.columnIndex(cursor, "createdAt");
                    int lastModifiedIndex = CursorColumns.columnIndex(cursor, "lastModified");
                    int syncStatusIndex = CursorColumns.columnIndex(cursor, "sync_status");
                    int updatedAtIndex = CursorColumns.columnIndex(cursor, "updated_at");
                    int serverIdIndex = CursorColumns.columnIndex(cursor, "server_id");
                    int syncClientIdIndex = CursorColumns.columnIndex(cursor, "sync_client_id");
                    int deletedAtIndex = CursorColumns.columnIndex(cursor, "deleted_at");
                    // Stays null unless moveToFirst finds a row.
                    TodoSeries series = null;
                    if (cursor.moveToFirst()) {
                        // Uses the same field order and null handling as the list mapping, written
                        // as a single constructor call.
                        series = new TodoSeries(cursor.getLong(idIndex), cursor.getString(titleIndex), cursor.getInt(importantIndex) != 0, cursor.getInt(urgentIndex) != 0, cursor.getString(repeatDaysIndex), cursor.getLong(repeatStartDateIndex), cursor.getLong(repeatEndDateIndex), cursor.getLong(createdAtIndex), cursor.getLong(lastModifiedIndex), cursor.getInt(syncStatusIndex), cursor.getLong(updatedAtIndex), cursor.isNull(serverIdIndex) ? null : cursor.getString(serverIdIndex), cursor.isNull(syncClientIdIndex) ? null : Long.valueOf(cursor.getLong(syncClientIdIndex)), cursor.isNull(deletedAtIndex) ? null : Long.valueOf(cursor.getLong(deletedAtIndex)));
                    }
                    // Returning inside try still runs the finally block, so the cursor is closed
                    // and the statement released before the caller gets the result.
                    return series;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
            // Kind 3 is mapped exactly as kind 2.
            case 3: {
                Cursor cursor = c_2.o0(dao.database, statement);
                try {
                    int idIndex = CursorColumns.columnIndex(cursor, "id");
                    int titleIndex = CursorColumns.columnIndex(cursor, "title");
                    int importantIndex = CursorColumns.columnIndex(cursor, "important");
                    int urgentIndex = CursorColumns.columnIndex(cursor, "urgent");
                    int repeatDaysIndex = CursorColumns.columnIndex(cursor, "repeatDays");
                    int repeatStartDateIndex = CursorColumns.columnIndex(cursor, "repeatStartDate");
                    int repeatEndDateIndex = CursorColumns.columnIndex(cursor, "repeatEndDate");
                    int createdAtIndex = CursorColumns.columnIndex(cursor, "createdAt");
                    int lastModifiedIndex = CursorColumns.columnIndex(cursor, "lastModified");
                    int syncStatusIndex = CursorColumns.columnIndex(cursor, "sync_status");
                    int updatedAtIndex = CursorColumns.columnIndex(cursor, "updated_at");
                    int serverIdIndex = CursorColumns.columnIndex(cursor, "server_id");
                    int syncClientIdIndex = CursorColumns.columnIndex(cursor, "sync_client_id");
                    int deletedAtIndex = CursorColumns.columnIndex(cursor, "deleted_at");
                    TodoSeries series = null;
                    if (cursor.moveToFirst()) {
                        series = new TodoSeries(cursor.getLong(idIndex), cursor.getString(titleIndex), cursor.getInt(importantIndex) != 0, cursor.getInt(urgentIndex) != 0, cursor.getString(repeatDaysIndex), cursor.getLong(repeatStartDateIndex), cursor.getLong(repeatEndDateIndex), cursor.getLong(createdAtIndex), cursor.getLong(lastModifiedIndex), cursor.getInt(syncStatusIndex), cursor.getLong(updatedAtIndex), cursor.isNull(serverIdIndex) ? null : cursor.getString(serverIdIndex), cursor.isNull(syncClientIdIndex) ? null : Long.valueOf(cursor.getLong(syncClientIdIndex)), cursor.isNull(deletedAtIndex) ? null : Long.valueOf(cursor.getLong(deletedAtIndex)));
                    }
                    return series;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
            // Default branch, reached from call() for kind 5; identical to the two above.
            default: {
                Cursor cursor = c_2.o0(dao.database, statement);
                try {
                    int idIndex = CursorColumns.columnIndex(cursor, "id");
                    int titleIndex = CursorColumns.columnIndex(cursor, "title");
                    int importantIndex = CursorColumns.columnIndex(cursor, "important");
                    int urgentIndex = CursorColumns.columnIndex(cursor, "urgent");
                    int repeatDaysIndex = CursorColumns.columnIndex(cursor, "repeatDays");
                    int repeatStartDateIndex = CursorColumns.columnIndex(cursor, "repeatStartDate");
                    int repeatEndDateIndex = CursorColumns.columnIndex(cursor, "repeatEndDate");
                    int createdAtIndex = CursorColumns.columnIndex(cursor, "createdAt");
                    int lastModifiedIndex = CursorColumns.columnIndex(cursor, "lastModified");
                    int syncStatusIndex = CursorColumns.columnIndex(cursor, "sync_status");
                    int updatedAtIndex = CursorColumns.columnIndex(cursor, "updated_at");
                    int serverIdIndex = CursorColumns.columnIndex(cursor, "server_id");
                    int syncClientIdIndex = CursorColumns.columnIndex(cursor, "sync_client_id");
                    int deletedAtIndex = CursorColumns.columnIndex(cursor, "deleted_at");
                    TodoSeries series = null;
                    if (cursor.moveToFirst()) {
                        series = new TodoSeries(cursor.getLong(idIndex), cursor.getString(titleIndex), cursor.getInt(importantIndex) != 0, cursor.getInt(urgentIndex) != 0, cursor.getString(repeatDaysIndex), cursor.getLong(repeatStartDateIndex), cursor.getLong(repeatEndDateIndex), cursor.getLong(createdAtIndex), cursor.getLong(lastModifiedIndex), cursor.getInt(syncStatusIndex), cursor.getLong(updatedAtIndex), cursor.isNull(serverIdIndex) ? null : cursor.getString(serverIdIndex), cursor.isNull(syncClientIdIndex) ? null : Long.valueOf(cursor.getLong(syncClientIdIndex)), cursor.isNull(deletedAtIndex) ? null : Long.valueOf(cursor.getLong(deletedAtIndex)));
                    }
                    return series;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        }
    }

    /**
     * Dispatches on kind; this is where the result shape is decided. Kinds not listed fall through
     * to the list query.
     */
    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.kind) {
            case 0:
                return queryAllSeries();
            // Scalar query: reads column 0 of the first row as an int, boxed as Integer. A first
            // row holding 7 yields 7, and an empty result yields 0 rather than null.
            case 1: {
                Database database = this.dao.database;
                QueryStatement statement = this.statement;
                Cursor cursor = c_2.o0(database, statement);
                try {
                    return Integer.valueOf(cursor.moveToFirst() ? cursor.getInt(0) : 0);
                } finally {
                    // Closed and released in finally, so this also happens when getInt throws.
                    cursor.close();
                    statement.release();
                }
            }
            case 2:
                return querySeries();
            case 3:
                return querySeries();
            case 4:
                return queryAllSeries();
            case 5:
                // Kind 5 reaches the default branch of querySeries, not a branch of its own.
                return querySeries();
            default:
                return queryAllSeries();
        }
    }
}
