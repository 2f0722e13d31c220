package app.todo.dao;

import android.database.Cursor;

import com.bumptech.glide.ViewBindings;
import com.landevia.todo.model.TodoInstance;
import com.landevia.todo.model.TodoSeries;
import com.landevia.todo.model.TodoWithInstance;

import app.db.QueryStatement;
import app.db.RoomDatabase;
import dbutil.StatusChecker;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class TodoQueryTask implements Callable {
    /**
     * Selector read by call(), loadInstance, loadCount, loadList and finalize, each with its own
     * switch. The value stays the same for the life of the task, so every call runs the same
     * branch and finalize's choice to release matches the branch that ran. A value outside 0 to
     * 20, negative ones included, reaches call's default and is read as a TaskSummary.
     */
    public final int kind;
    /**
     * The DAO supplies only its database field, which is cast to RoomDatabase each time a cursor
     * is opened; no other member of the DAO is used here.
     */
    public final TodoInstanceDao holder;
    /**
     * Statement passed to every cursor query of this task. For some kinds it is released in the
     * finally block right after one read; for kinds 2, 3 and 12 to 19 it stays unreleased until
     * finalize. A new kind must pick one of these two patterns and add its value to finalize if it
     * picks the second.
     */
    public final QueryStatement query;

    /**
     * Stores the three arguments and runs nothing; the query runs only when call() or a load
     * method is invoked. The int argument comes last in the parameter list but becomes kind, so
     * callers must pass it third.
     */
    public TodoQueryTask(TodoInstanceDao todoInstanceDao, QueryStatement queryStatement, int i) {
        this.kind = i;
        this.holder = todoInstanceDao;
        this.query = queryStatement;
    }

    private ArrayList readSeriesInstances() {
        String string;
        // The cursor comes from ViewBindings.queryCursor with the DAO database and this task's
        // statement. The try that follows starts right after, so the finally close runs even if a
        // column lookup or a row read throws.
        Cursor cursorQueryCursor = ViewBindings.queryCursor((RoomDatabase) this.holder.database, this.query);
        try {
            // The 21 column positions are looked up once by name before any row is read, and the
            // loop then reads by position. Because lookup is by name, the order of columns in the
            // query result does not matter, but every name here must appear in it.
            int iColumnIndex = StatusChecker.columnIndex(cursorQueryCursor, "id");
            int iColumnIndex2 = StatusChecker.columnIndex(cursorQueryCursor, "title");
            int iColumnIndex3 = StatusChecker.columnIndex(cursorQueryCursor, "important");
            int iColumnIndex4 = StatusChecker.columnIndex(cursorQueryCursor, "urgent");
            int iColumnIndex5 = StatusChecker.columnIndex(cursorQueryCursor, "repeatDays");
            int iColumnIndex6 = StatusChecker.columnIndex(cursorQueryCursor, "repeatStartDate");
            int iColumnIndex7 = StatusChecker.columnIndex(cursorQueryCursor, "repeatEndDate");
            int iColumnIndex8 = StatusChecker.columnIndex(cursorQueryCursor, "createdAt");
            int iColumnIndex9 = StatusChecker.columnIndex(cursorQueryCursor, "lastModified");
            int iColumnIndex10 = StatusChecker.columnIndex(cursorQueryCursor, "sync_status");
            int iColumnIndex11 = StatusChecker.columnIndex(cursorQueryCursor, "updated_at");
            int iColumnIndex12 = StatusChecker.columnIndex(cursorQueryCursor, "server_id");
            int iColumnIndex13 = StatusChecker.columnIndex(cursorQueryCursor, "sync_client_id");
            int iColumnIndex14 = StatusChecker.columnIndex(cursorQueryCursor, "deleted_at");
            // The instance part of the joined row uses its own names (instanceId, instanceDate,
            // instanceCreatedAt), while the plain names id and createdAt above belong to the
            // series; isCompleted and the three snapshot columns have no series counterpart.
            int iColumnIndex15 = StatusChecker.columnIndex(cursorQueryCursor, "instanceId");
            int iColumnIndex16 = StatusChecker.columnIndex(cursorQueryCursor, "instanceDate");
            int iColumnIndex17 = StatusChecker.columnIndex(cursorQueryCursor, "isCompleted");
            int iColumnIndex18 = StatusChecker.columnIndex(cursorQueryCursor, "instanceCreatedAt");
            int iColumnIndex19 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotTitle");
            int iColumnIndex20 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotImportant");
            int iColumnIndex21 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotUrgent");
            // The initial capacity comes from getCount, so a result of 40 rows fills the list
            // without regrowth. An empty result gives an empty list, never null.
            ArrayList arrayList = new ArrayList(cursorQueryCursor.getCount());
            // A fresh cursor starts before the first row, so moveToNext visits each row exactly
            // once and returns false at the end; with zero rows the body never runs.
            while (cursorQueryCursor.moveToNext()) {
                long j = cursorQueryCursor.getLong(iColumnIndex15);
                long j2 = cursorQueryCursor.getLong(iColumnIndex16);
                // Any nonzero stored value counts as completed: 1 or 2 gives true, 0 gives false.
                boolean z = cursorQueryCursor.getInt(iColumnIndex17) != 0;
                long j3 = cursorQueryCursor.getLong(iColumnIndex18);
                // snapshotTitle is nullable, so SQL NULL is kept as a null String instead of being
                // read directly.
                if (cursorQueryCursor.isNull(iColumnIndex19)) {
                    string = null;
                } else {
                    string = cursorQueryCursor.getString(iColumnIndex19);
                }
                TodoSeries todoSeries = new TodoSeries(cursorQueryCursor.getLong(iColumnIndex), cursorQueryCursor.getString(iColumnIndex2), cursorQueryCursor.getInt(iColumnIndex3) != 0, cursorQueryCursor.getInt(iColumnIndex4) != 0, cursorQueryCursor.getString(iColumnIndex5), cursorQueryCursor.getLong(iColumnIndex6), cursorQueryCursor.getLong(iColumnIndex7), cursorQueryCursor.getLong(iColumnIndex8), cursorQueryCursor.getLong(iColumnIndex9), cursorQueryCursor.getInt(iColumnIndex10), cursorQueryCursor.getLong(iColumnIndex11), cursorQueryCursor.isNull(iColumnIndex12) ? null : cursorQueryCursor.getString(iColumnIndex12), cursorQueryCursor.isNull(iColumnIndex13) ? null : Long.valueOf(cursorQueryCursor.getLong(iColumnIndex13)), cursorQueryCursor.isNull(iColumnIndex14) ? null : Long.valueOf(cursorQueryCursor.getLong(iColumnIndex14)));
                // Each snapshot flag goes through a nullable Integer so that NULL stays distinct
                // from false. The mapping is NULL to null, 0 to FALSE and 1 to TRUE.
                Integer numValueOf = cursorQueryCursor.isNull(iColumnIndex20) ? null : Integer.valueOf(cursorQueryCursor.getInt(iColumnIndex20));
                Integer numValueOf2 = cursorQueryCursor.isNull(iColumnIndex21) ? null : Integer.valueOf(cursorQueryCursor.getInt(iColumnIndex21));
                arrayList.add(new TodoWithInstance(todoSeries, j, j2, z, j3, string, numValueOf == null ? null : Boolean.valueOf(numValueOf.intValue() != 0), numValueOf2 != null ? Boolean.valueOf(numValueOf2.intValue() != 0) : null));
            }
            return arrayList;
        } finally {
            // Only the cursor is closed. The statement is left unreleased on this path and is
            // released in finalize for kind 2.
            cursorQueryCursor.close();
        }
    }

    /**
     * Reader for kind 3. It uses the same 21 columns, row mapping and cursor handling as the kind
     * 2 reader, so results differ only by the statement this task was built with. The statement is
     * likewise released only in finalize.
     */
    private ArrayList readSeriesInstancesAlt() {
        String string;
        // Opens the cursor on the shared statement; the finally below closes the cursor but does
        // not release the statement.
        Cursor cursorQueryCursor = ViewBindings.queryCursor((RoomDatabase) this.holder.database, this.query);
        try {
            // Series columns use the plain names; the instance columns start at instanceId further
            // down.
            int iColumnIndex = StatusChecker.columnIndex(cursorQueryCursor, "id");
            int iColumnIndex2 = StatusChecker.columnIndex(cursorQueryCursor, "title");
            int iColumnIndex3 = StatusChecker.columnIndex(cursorQueryCursor, "important");
            int iColumnIndex4 = StatusChecker.columnIndex(cursorQueryCursor, "urgent");
            int iColumnIndex5 = StatusChecker.columnIndex(cursorQueryCursor, "repeatDays");
            int iColumnIndex6 = StatusChecker.columnIndex(cursorQueryCursor, "repeatStartDate");
            int iColumnIndex7 = StatusChecker.columnIndex(cursorQueryCursor, "repeatEndDate");
            int iColumnIndex8 = StatusChecker.columnIndex(cursorQueryCursor, "createdAt");
            int iColumnIndex9 = StatusChecker.columnIndex(cursorQueryCursor, "lastModified");
            int iColumnIndex10 = StatusChecker.columnIndex(cursorQueryCursor, "sync_status");
            int iColumnIndex11 = StatusChecker.columnIndex(cursorQueryCursor, "updated_at");
            int iColumnIndex12 = StatusChecker.columnIndex(cursorQueryCursor, "server_id");
            int iColumnIndex13 = StatusChecker.columnIndex(cursorQueryCursor, "sync_client_id");
            int iColumnIndex14 = StatusChecker.columnIndex(cursorQueryCursor, "deleted_at");
            int iColumnIndex15 = StatusChecker.columnIndex(cursorQueryCursor, "instanceId");
            int iColumnIndex16 = StatusChecker.columnIndex(cursorQueryCursor, "instanceDate");
            int iColumnIndex17 = StatusChecker.columnIndex(cursorQueryCursor, "isCompleted");
            int iColumnIndex18 = StatusChecker.columnIndex(cursorQueryCursor, "instanceCreatedAt");
            int iColumnIndex19 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotTitle");
            int iColumnIndex20 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotImportant");
            int iColumnIndex21 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotUrgent");
            // The list is sized from the row count; an empty result returns an empty list.
            ArrayList arrayList = new ArrayList(cursorQueryCursor.getCount());
            while (cursorQueryCursor.moveToNext()) {
                long j = cursorQueryCursor.getLong(iColumnIndex15);
                long j2 = cursorQueryCursor.getLong(iColumnIndex16);
                // The completed flag is nonzero-is-true, the same rule used for important and
                // urgent.
                boolean z = cursorQueryCursor.getInt(iColumnIndex17) != 0;
                long j3 = cursorQueryCursor.getLong(iColumnIndex18);
                if (cursorQueryCursor.isNull(iColumnIndex19)) {
                    string = null;
                } else {
                    string = cursorQueryCursor.getString(iColumnIndex19);
                }
                // Series fields are read from the same row as the instance fields read just above;
                // server_id, sync_client_id and deleted_at are the only ones that may be null.
                TodoSeries todoSeries = new TodoSeries(cursorQueryCursor.getLong(iColumnIndex), cursorQueryCursor.getString(iColumnIndex2), cursorQueryCursor.getInt(iColumnIndex3) != 0, cursorQueryCursor.getInt(iColumnIndex4) != 0, cursorQueryCursor.getString(iColumnIndex5), cursorQueryCursor.getLong(iColumnIndex6), cursorQueryCursor.getLong(iColumnIndex7), cursorQueryCursor.getLong(iColumnIndex8), cursorQueryCursor.getLong(iColumnIndex9), cursorQueryCursor.getInt(iColumnIndex10), cursorQueryCursor.getLong(iColumnIndex11), cursorQueryCursor.isNull(iColumnIndex12) ? null : cursorQueryCursor.getString(iColumnIndex12), cursorQueryCursor.isNull(iColumnIndex13) ? null : Long.valueOf(cursorQueryCursor.getLong(iColumnIndex13)), cursorQueryCursor.isNull(iColumnIndex14) ? null : Long.valueOf(cursorQueryCursor.getLong(iColumnIndex14)));
                Integer numValueOf = cursorQueryCursor.isNull(iColumnIndex20) ? null : Integer.valueOf(cursorQueryCursor.getInt(iColumnIndex20));
                Integer numValueOf2 = cursorQueryCursor.isNull(iColumnIndex21) ? null : Integer.valueOf(cursorQueryCursor.getInt(iColumnIndex21));
                // A NULL snapshotImportant or snapshotUrgent becomes null, a stored 0 becomes
                // FALSE and any other value becomes TRUE.
                arrayList.add(new TodoWithInstance(todoSeries, j, j2, z, j3, string, numValueOf == null ? null : Boolean.valueOf(numValueOf.intValue() != 0), numValueOf2 != null ? Boolean.valueOf(numValueOf2.intValue() != 0) : null));
            }
            return arrayList;
        } finally {
            // The cursor is closed on every exit, including a thrown exception; the statement is
            // kept for finalize.
            cursorQueryCursor.close();
        }
    }

    /**
     * Reader for kind 4. The column set and row mapping match the kind 2 reader, but this one
     * releases the statement in its finally block, so finalize has no case for kind 4.
     */
    private ArrayList readSeriesInstancesClosing() {
        String string;
        // The database and statement are copied into locals so that the finally block releases
        // exactly the statement the cursor was opened with.
        RoomDatabase roomDatabase = (RoomDatabase) this.holder.database;
        QueryStatement queryStatement = this.query;
        Cursor cursorQueryCursor = ViewBindings.queryCursor(roomDatabase, queryStatement);
        try {
            int iColumnIndex = StatusChecker.columnIndex(cursorQueryCursor, "id");
            int iColumnIndex2 = StatusChecker.columnIndex(cursorQueryCursor, "title");
            int iColumnIndex3 = StatusChecker.columnIndex(cursorQueryCursor, "important");
            int iColumnIndex4 = StatusChecker.columnIndex(cursorQueryCursor, "urgent");
            int iColumnIndex5 = StatusChecker.columnIndex(cursorQueryCursor, "repeatDays");
            int iColumnIndex6 = StatusChecker.columnIndex(cursorQueryCursor, "repeatStartDate");
            int iColumnIndex7 = StatusChecker.columnIndex(cursorQueryCursor, "repeatEndDate");
            int iColumnIndex8 = StatusChecker.columnIndex(cursorQueryCursor, "createdAt");
            int iColumnIndex9 = StatusChecker.columnIndex(cursorQueryCursor, "lastModified");
            int iColumnIndex10 = StatusChecker.columnIndex(cursorQueryCursor, "sync_status");
            int iColumnIndex11 = StatusChecker.columnIndex(cursorQueryCursor, "updated_at");
            int iColumnIndex12 = StatusChecker.columnIndex(cursorQueryCursor, "server_id");
            int iColumnIndex13 = StatusChecker.columnIndex(cursorQueryCursor, "sync_client_id");
            int iColumnIndex14 = StatusChecker.columnIndex(cursorQueryCursor, "deleted_at");
            int iColumnIndex15 = StatusChecker.columnIndex(cursorQueryCursor, "instanceId");
            int iColumnIndex16 = StatusChecker.columnIndex(cursorQueryCursor, "instanceDate");
            int iColumnIndex17 = StatusChecker.columnIndex(cursorQueryCursor, "isCompleted");
            int iColumnIndex18 = StatusChecker.columnIndex(cursorQueryCursor, "instanceCreatedAt");
            int iColumnIndex19 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotTitle");
            int iColumnIndex20 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotImportant");
            int iColumnIndex21 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotUrgent");
            // Capacity equals the row count; zero rows give an empty list.
            ArrayList arrayList = new ArrayList(cursorQueryCursor.getCount());
            while (cursorQueryCursor.moveToNext()) {
                long j = cursorQueryCursor.getLong(iColumnIndex15);
                long j2 = cursorQueryCursor.getLong(iColumnIndex16);
                // Nonzero means completed; for example, a stored 1 gives true.
                boolean z = cursorQueryCursor.getInt(iColumnIndex17) != 0;
                long j3 = cursorQueryCursor.getLong(iColumnIndex18);
                if (cursorQueryCursor.isNull(iColumnIndex19)) {
                    string = null;
                } else {
                    string = cursorQueryCursor.getString(iColumnIndex19);
                }
                // Builds the series half from the plain-named columns; its nullable tail is
                // server_id (String), sync_client_id and deleted_at (Long).
                TodoSeries todoSeries = new TodoSeries(cursorQueryCursor.getLong(iColumnIndex), cursorQueryCursor.getString(iColumnIndex2), cursorQueryCursor.getInt(iColumnIndex3) != 0, cursorQueryCursor.getInt(iColumnIndex4) != 0, cursorQueryCursor.getString(iColumnIndex5), cursorQueryCursor.getLong(iColumnIndex6), cursorQueryCursor.getLong(iColumnIndex7), cursorQueryCursor.getLong(iColumnIndex8), cursorQueryCursor.getLong(iColumnIndex9), cursorQueryCursor.getInt(iColumnIndex10), cursorQueryCursor.getLong(iColumnIndex11), cursorQueryCursor.isNull(iColumnIndex12) ? null : cursorQueryCursor.getString(iColumnIndex12), cursorQueryCursor.isNull(iColumnIndex13) ? null : Long.valueOf(cursorQueryCursor.getLong(iColumnIndex13)), cursorQueryCursor.isNull(iColumnIndex14) ? null : Long.valueOf(cursorQueryCursor.getLong(iColumnIndex14)));
                Integer numValueOf = cursorQueryCursor.isNull(iColumnIndex20) ? null : Integer.valueOf(cursorQueryCursor.getInt(iColumnIndex20));
                Integer numValueOf2 = cursorQueryCursor.isNull(iColumnIndex21) ? null : Integer.valueOf(cursorQueryCursor.getInt(iColumnIndex21));
                // Snapshot flags keep three states: null, FALSE or TRUE.
                arrayList.add(new TodoWithInstance(todoSeries, j, j2, z, j3, string, numValueOf == null ? null : Boolean.valueOf(numValueOf.intValue() != 0), numValueOf2 != null ? Boolean.valueOf(numValueOf2.intValue() != 0) : null));
            }
            return arrayList;
        } finally {
            // The cursor is closed before the statement is released, and both steps run even when
            // reading throws.
            cursorQueryCursor.close();
            queryStatement.release();
        }
    }

    private ArrayList readInstances() {
        RoomDatabase roomDatabase = (RoomDatabase) this.holder.database;
        QueryStatement queryStatement = this.query;
        // The cursor is opened with the locally held statement, which the finally block releases.
        Cursor cursorQueryCursor = ViewBindings.queryCursor(roomDatabase, queryStatement);
        try {
            // In this reader, id is the instance's own key and seriesId links it to a series. The
            // joined readers call the same instance key instanceId.
            int iColumnIndex = StatusChecker.columnIndex(cursorQueryCursor, "id");
            int iColumnIndex2 = StatusChecker.columnIndex(cursorQueryCursor, "seriesId");
            int iColumnIndex3 = StatusChecker.columnIndex(cursorQueryCursor, "date");
            int iColumnIndex4 = StatusChecker.columnIndex(cursorQueryCursor, "isCompleted");
            int iColumnIndex5 = StatusChecker.columnIndex(cursorQueryCursor, "createdAt");
            int iColumnIndex6 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotTitle");
            int iColumnIndex7 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotImportant");
            int iColumnIndex8 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotUrgent");
            int iColumnIndex9 = StatusChecker.columnIndex(cursorQueryCursor, "sync_status");
            int iColumnIndex10 = StatusChecker.columnIndex(cursorQueryCursor, "updated_at");
            int iColumnIndex11 = StatusChecker.columnIndex(cursorQueryCursor, "server_id");
            int iColumnIndex12 = StatusChecker.columnIndex(cursorQueryCursor, "sync_client_id");
            // Sized from the row count; an empty result returns an empty list.
            ArrayList arrayList = new ArrayList(cursorQueryCursor.getCount());
            while (cursorQueryCursor.moveToNext()) {
                long j = cursorQueryCursor.getLong(iColumnIndex);
                long j2 = cursorQueryCursor.getLong(iColumnIndex2);
                long j3 = cursorQueryCursor.getLong(iColumnIndex3);
                // The completed column uses the nonzero-is-true rule: 0 gives false, anything else
                // gives true.
                boolean z = cursorQueryCursor.getInt(iColumnIndex4) != 0;
                long j4 = cursorQueryCursor.getLong(iColumnIndex5);
                // snapshotTitle, snapshotImportant and snapshotUrgent are nullable and are checked
                // with isNull before reading.
                String string = cursorQueryCursor.isNull(iColumnIndex6) ? null : cursorQueryCursor.getString(iColumnIndex6);
                Integer numValueOf = cursorQueryCursor.isNull(iColumnIndex7) ? null : Integer.valueOf(cursorQueryCursor.getInt(iColumnIndex7));
                Integer numValueOf2 = cursorQueryCursor.isNull(iColumnIndex8) ? null : Integer.valueOf(cursorQueryCursor.getInt(iColumnIndex8));
                // sync_status and updated_at are read as primitives without a NULL check.
                int i = cursorQueryCursor.getInt(iColumnIndex9);
                long j5 = cursorQueryCursor.getLong(iColumnIndex10);
                String string2 = cursorQueryCursor.isNull(iColumnIndex11) ? null : cursorQueryCursor.getString(iColumnIndex11);
                arrayList.add(new TodoInstance(j, j2, j3, z, j4, string, numValueOf == null ? null : Boolean.valueOf(numValueOf.intValue() != 0), numValueOf2 != null ? Boolean.valueOf(numValueOf2.intValue() != 0) : null, i, j5, string2, cursorQueryCursor.isNull(iColumnIndex12) ? null : Long.valueOf(cursorQueryCursor.getLong(iColumnIndex12))));
            }
            return arrayList;
        } finally {
            // The cursor is closed first and the statement is released after it; both run on
            // normal return and on exceptions.
            cursorQueryCursor.close();
            queryStatement.release();
        }
    }

    /**
     * Reader for kind 7. It is identical in columns, mapping and release behaviour to the kind 5
     * reader, so only the statement decides which instances come back.
     */
    private ArrayList readInstancesAlt() {
        RoomDatabase roomDatabase = (RoomDatabase) this.holder.database;
        QueryStatement queryStatement = this.query;
        // The cursor is opened on the statement held in a local, so the matching release in
        // finally uses the same object.
        Cursor cursorQueryCursor = ViewBindings.queryCursor(roomDatabase, queryStatement);
        try {
            int iColumnIndex = StatusChecker.columnIndex(cursorQueryCursor, "id");
            int iColumnIndex2 = StatusChecker.columnIndex(cursorQueryCursor, "seriesId");
            int iColumnIndex3 = StatusChecker.columnIndex(cursorQueryCursor, "date");
            int iColumnIndex4 = StatusChecker.columnIndex(cursorQueryCursor, "isCompleted");
            int iColumnIndex5 = StatusChecker.columnIndex(cursorQueryCursor, "createdAt");
            int iColumnIndex6 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotTitle");
            int iColumnIndex7 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotImportant");
            int iColumnIndex8 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotUrgent");
            int iColumnIndex9 = StatusChecker.columnIndex(cursorQueryCursor, "sync_status");
            int iColumnIndex10 = StatusChecker.columnIndex(cursorQueryCursor, "updated_at");
            int iColumnIndex11 = StatusChecker.columnIndex(cursorQueryCursor, "server_id");
            int iColumnIndex12 = StatusChecker.columnIndex(cursorQueryCursor, "sync_client_id");
            // An empty result gives an empty list rather than null.
            ArrayList arrayList = new ArrayList(cursorQueryCursor.getCount());
            while (cursorQueryCursor.moveToNext()) {
                long j = cursorQueryCursor.getLong(iColumnIndex);
                long j2 = cursorQueryCursor.getLong(iColumnIndex2);
                long j3 = cursorQueryCursor.getLong(iColumnIndex3);
                boolean z = cursorQueryCursor.getInt(iColumnIndex4) != 0;
                long j4 = cursorQueryCursor.getLong(iColumnIndex5);
                // A NULL snapshot title stays null instead of becoming an empty string.
                String string = cursorQueryCursor.isNull(iColumnIndex6) ? null : cursorQueryCursor.getString(iColumnIndex6);
                // Snapshot flags pass through nullable Integers so that NULL survives as null; 0
                // gives FALSE and 1 gives TRUE.
                Integer numValueOf = cursorQueryCursor.isNull(iColumnIndex7) ? null : Integer.valueOf(cursorQueryCursor.getInt(iColumnIndex7));
                Integer numValueOf2 = cursorQueryCursor.isNull(iColumnIndex8) ? null : Integer.valueOf(cursorQueryCursor.getInt(iColumnIndex8));
                int i = cursorQueryCursor.getInt(iColumnIndex9);
                long j5 = cursorQueryCursor.getLong(iColumnIndex10);
                String string2 = cursorQueryCursor.isNull(iColumnIndex11) ? null : cursorQueryCursor.getString(iColumnIndex11);
                // Built in the same argument order as the kind 5 reader; sync_client_id is the
                // last argument and is null when the column is NULL.
                arrayList.add(new TodoInstance(j, j2, j3, z, j4, string, numValueOf == null ? null : Boolean.valueOf(numValueOf.intValue() != 0), numValueOf2 != null ? Boolean.valueOf(numValueOf2.intValue() != 0) : null, i, j5, string2, cursorQueryCursor.isNull(iColumnIndex12) ? null : Long.valueOf(cursorQueryCursor.getLong(iColumnIndex12))));
            }
            return arrayList;
        } finally {
            // Closes the cursor and then releases the statement; no later call of this task should
            // need the statement.
            cursorQueryCursor.close();
            queryStatement.release();
        }
    }

    /**
     * Reader for kind 8, a third copy of the instance-only mapping with the same
     * release-after-read behaviour.
     */
    private ArrayList readInstancesAlt2() {
        RoomDatabase roomDatabase = (RoomDatabase) this.holder.database;
        QueryStatement queryStatement = this.query;
        // The cursor comes from the shared database and this task's statement.
        Cursor cursorQueryCursor = ViewBindings.queryCursor(roomDatabase, queryStatement);
        try {
            int iColumnIndex = StatusChecker.columnIndex(cursorQueryCursor, "id");
            int iColumnIndex2 = StatusChecker.columnIndex(cursorQueryCursor, "seriesId");
            int iColumnIndex3 = StatusChecker.columnIndex(cursorQueryCursor, "date");
            int iColumnIndex4 = StatusChecker.columnIndex(cursorQueryCursor, "isCompleted");
            int iColumnIndex5 = StatusChecker.columnIndex(cursorQueryCursor, "createdAt");
            int iColumnIndex6 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotTitle");
            int iColumnIndex7 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotImportant");
            int iColumnIndex8 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotUrgent");
            int iColumnIndex9 = StatusChecker.columnIndex(cursorQueryCursor, "sync_status");
            int iColumnIndex10 = StatusChecker.columnIndex(cursorQueryCursor, "updated_at");
            int iColumnIndex11 = StatusChecker.columnIndex(cursorQueryCursor, "server_id");
            int iColumnIndex12 = StatusChecker.columnIndex(cursorQueryCursor, "sync_client_id");
            // The capacity hint equals the row count; zero rows give an empty list.
            ArrayList arrayList = new ArrayList(cursorQueryCursor.getCount());
            while (cursorQueryCursor.moveToNext()) {
                long j = cursorQueryCursor.getLong(iColumnIndex);
                long j2 = cursorQueryCursor.getLong(iColumnIndex2);
                long j3 = cursorQueryCursor.getLong(iColumnIndex3);
                // Nonzero stored values mean completed.
                boolean z = cursorQueryCursor.getInt(iColumnIndex4) != 0;
                long j4 = cursorQueryCursor.getLong(iColumnIndex5);
                String string = cursorQueryCursor.isNull(iColumnIndex6) ? null : cursorQueryCursor.getString(iColumnIndex6);
                Integer numValueOf = cursorQueryCursor.isNull(iColumnIndex7) ? null : Integer.valueOf(cursorQueryCursor.getInt(iColumnIndex7));
                Integer numValueOf2 = cursorQueryCursor.isNull(iColumnIndex8) ? null : Integer.valueOf(cursorQueryCursor.getInt(iColumnIndex8));
                int i = cursorQueryCursor.getInt(iColumnIndex9);
                long j5 = cursorQueryCursor.getLong(iColumnIndex10);
                String string2 = cursorQueryCursor.isNull(iColumnIndex11) ? null : cursorQueryCursor.getString(iColumnIndex11);
                arrayList.add(new TodoInstance(j, j2, j3, z, j4, string, numValueOf == null ? null : Boolean.valueOf(numValueOf.intValue() != 0), numValueOf2 != null ? Boolean.valueOf(numValueOf2.intValue() != 0) : null, i, j5, string2, cursorQueryCursor.isNull(iColumnIndex12) ? null : Long.valueOf(cursorQueryCursor.getLong(iColumnIndex12))));
            }
            return arrayList;
        } finally {
            // Both the cursor and the statement are finished here, in that order.
            cursorQueryCursor.close();
            queryStatement.release();
        }
    }

    /**
     * Reader for kind 12. It uses the joined series-and-instance mapping of the kind 2 reader and
     * leaves the statement for finalize to release.
     */
    private ArrayList readSeriesSnapshots() {
        String string;
        // The cast target RoomDatabase is what ViewBindings.queryCursor accepts; the DAO field is
        // only read.
        Cursor cursorQueryCursor = ViewBindings.queryCursor((RoomDatabase) this.holder.database, this.query);
        try {
            // Lookup by name means a new column added to the query needs no change here unless it
            // must be mapped.
            int iColumnIndex = StatusChecker.columnIndex(cursorQueryCursor, "id");
            int iColumnIndex2 = StatusChecker.columnIndex(cursorQueryCursor, "title");
            int iColumnIndex3 = StatusChecker.columnIndex(cursorQueryCursor, "important");
            int iColumnIndex4 = StatusChecker.columnIndex(cursorQueryCursor, "urgent");
            int iColumnIndex5 = StatusChecker.columnIndex(cursorQueryCursor, "repeatDays");
            int iColumnIndex6 = StatusChecker.columnIndex(cursorQueryCursor, "repeatStartDate");
            int iColumnIndex7 = StatusChecker.columnIndex(cursorQueryCursor, "repeatEndDate");
            int iColumnIndex8 = StatusChecker.columnIndex(cursorQueryCursor, "createdAt");
            int iColumnIndex9 = StatusChecker.columnIndex(cursorQueryCursor, "lastModified");
            int iColumnIndex10 = StatusChecker.columnIndex(cursorQueryCursor, "sync_status");
            int iColumnIndex11 = StatusChecker.columnIndex(cursorQueryCursor, "updated_at");
            int iColumnIndex12 = StatusChecker.columnIndex(cursorQueryCursor, "server_id");
            int iColumnIndex13 = StatusChecker.columnIndex(cursorQueryCursor, "sync_client_id");
            int iColumnIndex14 = StatusChecker.columnIndex(cursorQueryCursor, "deleted_at");
            int iColumnIndex15 = StatusChecker.columnIndex(cursorQueryCursor, "instanceId");
            int iColumnIndex16 = StatusChecker.columnIndex(cursorQueryCursor, "instanceDate");
            int iColumnIndex17 = StatusChecker.columnIndex(cursorQueryCursor, "isCompleted");
            int iColumnIndex18 = StatusChecker.columnIndex(cursorQueryCursor, "instanceCreatedAt");
            int iColumnIndex19 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotTitle");
            int iColumnIndex20 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotImportant");
            int iColumnIndex21 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotUrgent");
            // Sized from getCount; an empty result gives an empty list.
            ArrayList arrayList = new ArrayList(cursorQueryCursor.getCount());
            while (cursorQueryCursor.moveToNext()) {
                long j = cursorQueryCursor.getLong(iColumnIndex15);
                long j2 = cursorQueryCursor.getLong(iColumnIndex16);
                // The completed flag follows the nonzero-is-true rule.
                boolean z = cursorQueryCursor.getInt(iColumnIndex17) != 0;
                long j3 = cursorQueryCursor.getLong(iColumnIndex18);
                // A NULL snapshot title is kept as null.
                if (cursorQueryCursor.isNull(iColumnIndex19)) {
                    string = null;
                } else {
                    string = cursorQueryCursor.getString(iColumnIndex19);
                }
                // Series fields in constructor order, ending with nullable server_id,
                // sync_client_id and deleted_at.
                TodoSeries todoSeries = new TodoSeries(cursorQueryCursor.getLong(iColumnIndex), cursorQueryCursor.getString(iColumnIndex2), cursorQueryCursor.getInt(iColumnIndex3) != 0, cursorQueryCursor.getInt(iColumnIndex4) != 0, cursorQueryCursor.getString(iColumnIndex5), cursorQueryCursor.getLong(iColumnIndex6), cursorQueryCursor.getLong(iColumnIndex7), cursorQueryCursor.getLong(iColumnIndex8), cursorQueryCursor.getLong(iColumnIndex9), cursorQueryCursor.getInt(iColumnIndex10), cursorQueryCursor.getLong(iColumnIndex11), cursorQueryCursor.isNull(iColumnIndex12) ? null : cursorQueryCursor.getString(iColumnIndex12), cursorQueryCursor.isNull(iColumnIndex13) ? null : Long.valueOf(cursorQueryCursor.getLong(iColumnIndex13)), cursorQueryCursor.isNull(iColumnIndex14) ? null : Long.valueOf(cursorQueryCursor.getLong(iColumnIndex14)));
                Integer numValueOf = cursorQueryCursor.isNull(iColumnIndex20) ? null : Integer.valueOf(cursorQueryCursor.getInt(iColumnIndex20));
                Integer numValueOf2 = cursorQueryCursor.isNull(iColumnIndex21) ? null : Integer.valueOf(cursorQueryCursor.getInt(iColumnIndex21));
                arrayList.add(new TodoWithInstance(todoSeries, j, j2, z, j3, string, numValueOf == null ? null : Boolean.valueOf(numValueOf.intValue() != 0), numValueOf2 != null ? Boolean.valueOf(numValueOf2.intValue() != 0) : null));
            }
            return arrayList;
        } finally {
            // Only the cursor is closed; the statement stays open until finalize runs for kind 12.
            cursorQueryCursor.close();
        }
    }

    /**
     * Reader for kind 13, the same joined mapping again; finalize releases its statement.
     */
    private ArrayList readSeriesSnapshotsAlt() {
        String string;
        // The statement is not released on this path.
        Cursor cursorQueryCursor = ViewBindings.queryCursor((RoomDatabase) this.holder.database, this.query);
        try {
            int iColumnIndex = StatusChecker.columnIndex(cursorQueryCursor, "id");
            int iColumnIndex2 = StatusChecker.columnIndex(cursorQueryCursor, "title");
            int iColumnIndex3 = StatusChecker.columnIndex(cursorQueryCursor, "important");
            int iColumnIndex4 = StatusChecker.columnIndex(cursorQueryCursor, "urgent");
            int iColumnIndex5 = StatusChecker.columnIndex(cursorQueryCursor, "repeatDays");
            int iColumnIndex6 = StatusChecker.columnIndex(cursorQueryCursor, "repeatStartDate");
            int iColumnIndex7 = StatusChecker.columnIndex(cursorQueryCursor, "repeatEndDate");
            int iColumnIndex8 = StatusChecker.columnIndex(cursorQueryCursor, "createdAt");
            int iColumnIndex9 = StatusChecker.columnIndex(cursorQueryCursor, "lastModified");
            int iColumnIndex10 = StatusChecker.columnIndex(cursorQueryCursor, "sync_status");
            int iColumnIndex11 = StatusChecker.columnIndex(cursorQueryCursor, "updated_at");
            int iColumnIndex12 = StatusChecker.columnIndex(cursorQueryCursor, "server_id");
            int iColumnIndex13 = StatusChecker.columnIndex(cursorQueryCursor, "sync_client_id");
            int iColumnIndex14 = StatusChecker.columnIndex(cursorQueryCursor, "deleted_at");
            int iColumnIndex15 = StatusChecker.columnIndex(cursorQueryCursor, "instanceId");
            int iColumnIndex16 = StatusChecker.columnIndex(cursorQueryCursor, "instanceDate");
            int iColumnIndex17 = StatusChecker.columnIndex(cursorQueryCursor, "isCompleted");
            int iColumnIndex18 = StatusChecker.columnIndex(cursorQueryCursor, "instanceCreatedAt");
            int iColumnIndex19 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotTitle");
            int iColumnIndex20 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotImportant");
            int iColumnIndex21 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotUrgent");
            // Capacity comes from the row count.
            ArrayList arrayList = new ArrayList(cursorQueryCursor.getCount());
            while (cursorQueryCursor.moveToNext()) {
                long j = cursorQueryCursor.getLong(iColumnIndex15);
                long j2 = cursorQueryCursor.getLong(iColumnIndex16);
                // 0 gives false and any other value gives true.
                boolean z = cursorQueryCursor.getInt(iColumnIndex17) != 0;
                long j3 = cursorQueryCursor.getLong(iColumnIndex18);
                if (cursorQueryCursor.isNull(iColumnIndex19)) {
                    string = null;
                } else {
                    string = cursorQueryCursor.getString(iColumnIndex19);
                }
                TodoSeries todoSeries = new TodoSeries(cursorQueryCursor.getLong(iColumnIndex), cursorQueryCursor.getString(iColumnIndex2), cursorQueryCursor.getInt(iColumnIndex3) != 0, cursorQueryCursor.getInt(iColumnIndex4) != 0, cursorQueryCursor.getString(iColumnIndex5), cursorQueryCursor.getLong(iColumnIndex6), cursorQueryCursor.getLong(iColumnIndex7), cursorQueryCursor.getLong(iColumnIndex8), cursorQueryCursor.getLong(iColumnIndex9), cursorQueryCursor.getInt(iColumnIndex10), cursorQueryCursor.getLong(iColumnIndex11), cursorQueryCursor.isNull(iColumnIndex12) ? null : cursorQueryCursor.getString(iColumnIndex12), cursorQueryCursor.isNull(iColumnIndex13) ? null : Long.valueOf(cursorQueryCursor.getLong(iColumnIndex13)), cursorQueryCursor.isNull(iColumnIndex14) ? null : Long.valueOf(cursorQueryCursor.getLong(iColumnIndex14)));
                Integer numValueOf = cursorQueryCursor.isNull(iColumnIndex20) ? null : Integer.valueOf(cursorQueryCursor.getInt(iColumnIndex20));
                Integer numValueOf2 = cursorQueryCursor.isNull(iColumnIndex21) ? null : Integer.valueOf(cursorQueryCursor.getInt(iColumnIndex21));
                // Snapshot flags: NULL gives null, 0 gives FALSE, 1 gives TRUE.
                arrayList.add(new TodoWithInstance(todoSeries, j, j2, z, j3, string, numValueOf == null ? null : Boolean.valueOf(numValueOf.intValue() != 0), numValueOf2 != null ? Boolean.valueOf(numValueOf2.intValue() != 0) : null));
            }
            return arrayList;
        } finally {
            // Cursor closed; statement kept for finalize.
            cursorQueryCursor.close();
        }
    }

    /**
     * Reader for kind 14, the same joined mapping; finalize releases its statement.
     */
    private ArrayList readSeriesSnapshotsAlt2() {
        String string;
        // Cursor opened on the shared statement.
        Cursor cursorQueryCursor = ViewBindings.queryCursor((RoomDatabase) this.holder.database, this.query);
        try {
            int iColumnIndex = StatusChecker.columnIndex(cursorQueryCursor, "id");
            int iColumnIndex2 = StatusChecker.columnIndex(cursorQueryCursor, "title");
            int iColumnIndex3 = StatusChecker.columnIndex(cursorQueryCursor, "important");
            int iColumnIndex4 = StatusChecker.columnIndex(cursorQueryCursor, "urgent");
            int iColumnIndex5 = StatusChecker.columnIndex(cursorQueryCursor, "repeatDays");
            int iColumnIndex6 = StatusChecker.columnIndex(cursorQueryCursor, "repeatStartDate");
            int iColumnIndex7 = StatusChecker.columnIndex(cursorQueryCursor, "repeatEndDate");
            int iColumnIndex8 = StatusChecker.columnIndex(cursorQueryCursor, "createdAt");
            int iColumnIndex9 = StatusChecker.columnIndex(cursorQueryCursor, "lastModified");
            int iColumnIndex10 = StatusChecker.columnIndex(cursorQueryCursor, "sync_status");
            int iColumnIndex11 = StatusChecker.columnIndex(cursorQueryCursor, "updated_at");
            int iColumnIndex12 = StatusChecker.columnIndex(cursorQueryCursor, "server_id");
            int iColumnIndex13 = StatusChecker.columnIndex(cursorQueryCursor, "sync_client_id");
            int iColumnIndex14 = StatusChecker.columnIndex(cursorQueryCursor, "deleted_at");
            int iColumnIndex15 = StatusChecker.columnIndex(cursorQueryCursor, "instanceId");
            int iColumnIndex16 = StatusChecker.columnIndex(cursorQueryCursor, "instanceDate");
            int iColumnIndex17 = StatusChecker.columnIndex(cursorQueryCursor, "isCompleted");
            int iColumnIndex18 = StatusChecker.columnIndex(cursorQueryCursor, "instanceCreatedAt");
            int iColumnIndex19 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotTitle");
            int iColumnIndex20 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotImportant");
            int iColumnIndex21 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotUrgent");
            // Zero rows give an empty list.
            ArrayList arrayList = new ArrayList(cursorQueryCursor.getCount());
            while (cursorQueryCursor.moveToNext()) {
                long j = cursorQueryCursor.getLong(iColumnIndex15);
                long j2 = cursorQueryCursor.getLong(iColumnIndex16);
                // Completed when the stored value is nonzero.
                boolean z = cursorQueryCursor.getInt(iColumnIndex17) != 0;
                long j3 = cursorQueryCursor.getLong(iColumnIndex18);
                if (cursorQueryCursor.isNull(iColumnIndex19)) {
                    string = null;
                } else {
                    string = cursorQueryCursor.getString(iColumnIndex19);
                }
                // The series half of the row; only its last three fields may be null.
                TodoSeries todoSeries = new TodoSeries(cursorQueryCursor.getLong(iColumnIndex), cursorQueryCursor.getString(iColumnIndex2), cursorQueryCursor.getInt(iColumnIndex3) != 0, cursorQueryCursor.getInt(iColumnIndex4) != 0, cursorQueryCursor.getString(iColumnIndex5), cursorQueryCursor.getLong(iColumnIndex6), cursorQueryCursor.getLong(iColumnIndex7), cursorQueryCursor.getLong(iColumnIndex8), cursorQueryCursor.getLong(iColumnIndex9), cursorQueryCursor.getInt(iColumnIndex10), cursorQueryCursor.getLong(iColumnIndex11), cursorQueryCursor.isNull(iColumnIndex12) ? null : cursorQueryCursor.getString(iColumnIndex12), cursorQueryCursor.isNull(iColumnIndex13) ? null : Long.valueOf(cursorQueryCursor.getLong(iColumnIndex13)), cursorQueryCursor.isNull(iColumnIndex14) ? null : Long.valueOf(cursorQueryCursor.getLong(iColumnIndex14)));
                Integer numValueOf = cursorQueryCursor.isNull(iColumnIndex20) ? null : Integer.valueOf(cursorQueryCursor.getInt(iColumnIndex20));
                Integer numValueOf2 = cursorQueryCursor.isNull(iColumnIndex21) ? null : Integer.valueOf(cursorQueryCursor.getInt(iColumnIndex21));
                // One combined object per row, in cursor order.
                arrayList.add(new TodoWithInstance(todoSeries, j, j2, z, j3, string, numValueOf == null ? null : Boolean.valueOf(numValueOf.intValue() != 0), numValueOf2 != null ? Boolean.valueOf(numValueOf2.intValue() != 0) : null));
            }
            return arrayList;
        } finally {
            // Closes the cursor only; kind 14 is among the kinds released in finalize.
            cursorQueryCursor.close();
        }
    }

    /**
     * Reader for kind 15, the same joined mapping; finalize releases its statement.
     */
    private ArrayList readSeriesSnapshotsAlt3() {
        String string;
        // Cursor opened on the task's statement, which this path does not release.
        Cursor cursorQueryCursor = ViewBindings.queryCursor((RoomDatabase) this.holder.database, this.query);
        try {
            int iColumnIndex = StatusChecker.columnIndex(cursorQueryCursor, "id");
            int iColumnIndex2 = StatusChecker.columnIndex(cursorQueryCursor, "title");
            int iColumnIndex3 = StatusChecker.columnIndex(cursorQueryCursor, "important");
            int iColumnIndex4 = StatusChecker.columnIndex(cursorQueryCursor, "urgent");
            int iColumnIndex5 = StatusChecker.columnIndex(cursorQueryCursor, "repeatDays");
            int iColumnIndex6 = StatusChecker.columnIndex(cursorQueryCursor, "repeatStartDate");
            int iColumnIndex7 = StatusChecker.columnIndex(cursorQueryCursor, "repeatEndDate");
            int iColumnIndex8 = StatusChecker.columnIndex(cursorQueryCursor, "createdAt");
            int iColumnIndex9 = StatusChecker.columnIndex(cursorQueryCursor, "lastModified");
            int iColumnIndex10 = StatusChecker.columnIndex(cursorQueryCursor, "sync_status");
            int iColumnIndex11 = StatusChecker.columnIndex(cursorQueryCursor, "updated_at");
            int iColumnIndex12 = StatusChecker.columnIndex(cursorQueryCursor, "server_id");
            int iColumnIndex13 = StatusChecker.columnIndex(cursorQueryCursor, "sync_client_id");
            int iColumnIndex14 = StatusChecker.columnIndex(cursorQueryCursor, "deleted_at");
            int iColumnIndex15 = StatusChecker.columnIndex(cursorQueryCursor, "instanceId");
            int iColumnIndex16 = StatusChecker.columnIndex(cursorQueryCursor, "instanceDate");
            int iColumnIndex17 = StatusChecker.columnIndex(cursorQueryCursor, "isCompleted");
            int iColumnIndex18 = StatusChecker.columnIndex(cursorQueryCursor, "instanceCreatedAt");
            int iColumnIndex19 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotTitle");
            int iColumnIndex20 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotImportant");
            int iColumnIndex21 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotUrgent");
            // Capacity equals the row count.
            ArrayList arrayList = new ArrayList(cursorQueryCursor.getCount());
            while (cursorQueryCursor.moveToNext()) {
                long j = cursorQueryCursor.getLong(iColumnIndex15);
                long j2 = cursorQueryCursor.getLong(iColumnIndex16);
                // Nonzero-is-true completion flag.
                boolean z = cursorQueryCursor.getInt(iColumnIndex17) != 0;
                long j3 = cursorQueryCursor.getLong(iColumnIndex18);
                if (cursorQueryCursor.isNull(iColumnIndex19)) {
                    string = null;
                } else {
                    string = cursorQueryCursor.getString(iColumnIndex19);
                }
                // Series built from the plain-named columns of the same row.
                TodoSeries todoSeries = new TodoSeries(cursorQueryCursor.getLong(iColumnIndex), cursorQueryCursor.getString(iColumnIndex2), cursorQueryCursor.getInt(iColumnIndex3) != 0, cursorQueryCursor.getInt(iColumnIndex4) != 0, cursorQueryCursor.getString(iColumnIndex5), cursorQueryCursor.getLong(iColumnIndex6), cursorQueryCursor.getLong(iColumnIndex7), cursorQueryCursor.getLong(iColumnIndex8), cursorQueryCursor.getLong(iColumnIndex9), cursorQueryCursor.getInt(iColumnIndex10), cursorQueryCursor.getLong(iColumnIndex11), cursorQueryCursor.isNull(iColumnIndex12) ? null : cursorQueryCursor.getString(iColumnIndex12), cursorQueryCursor.isNull(iColumnIndex13) ? null : Long.valueOf(cursorQueryCursor.getLong(iColumnIndex13)), cursorQueryCursor.isNull(iColumnIndex14) ? null : Long.valueOf(cursorQueryCursor.getLong(iColumnIndex14)));
                Integer numValueOf = cursorQueryCursor.isNull(iColumnIndex20) ? null : Integer.valueOf(cursorQueryCursor.getInt(iColumnIndex20));
                Integer numValueOf2 = cursorQueryCursor.isNull(iColumnIndex21) ? null : Integer.valueOf(cursorQueryCursor.getInt(iColumnIndex21));
                // Null-preserving snapshot flags, as in the other joined readers.
                arrayList.add(new TodoWithInstance(todoSeries, j, j2, z, j3, string, numValueOf == null ? null : Boolean.valueOf(numValueOf.intValue() != 0), numValueOf2 != null ? Boolean.valueOf(numValueOf2.intValue() != 0) : null));
            }
            return arrayList;
        } finally {
            // Cursor closed; the statement is left for finalize.
            cursorQueryCursor.close();
        }
    }

    public final TodoInstance loadInstance() {
        int i = this.kind;
        QueryStatement queryStatement = this.query;
        // z starts false and is set to true only when snapshotUrgent is NULL. Only one switch
        // branch runs per call, so each branch sees it fresh.
        boolean z = false;
        TodoInstanceDao todoInstanceDao = this.holder;
        switch (i) {
            case 0:
                // Kind 0 opens its cursor here, and the finally below releases the statement as
                // well as closing the cursor.
                Cursor cursorQueryCursor = ViewBindings.queryCursor((RoomDatabase) todoInstanceDao.database, queryStatement);
                try {
                    int iColumnIndex = StatusChecker.columnIndex(cursorQueryCursor, "id");
                    int iColumnIndex2 = StatusChecker.columnIndex(cursorQueryCursor, "seriesId");
                    int iColumnIndex3 = StatusChecker.columnIndex(cursorQueryCursor, "date");
                    int iColumnIndex4 = StatusChecker.columnIndex(cursorQueryCursor, "isCompleted");
                    int iColumnIndex5 = StatusChecker.columnIndex(cursorQueryCursor, "createdAt");
                    int iColumnIndex6 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotTitle");
                    int iColumnIndex7 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotImportant");
                    int iColumnIndex8 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotUrgent");
                    int iColumnIndex9 = StatusChecker.columnIndex(cursorQueryCursor, "sync_status");
                    int iColumnIndex10 = StatusChecker.columnIndex(cursorQueryCursor, "updated_at");
                    int iColumnIndex11 = StatusChecker.columnIndex(cursorQueryCursor, "server_id");
                    int iColumnIndex12 = StatusChecker.columnIndex(cursorQueryCursor, "sync_client_id");
                    TodoInstance todoInstance = null;
                    if (cursorQueryCursor.moveToFirst()) {
                        long j = cursorQueryCursor.getLong(iColumnIndex);
                        long j2 = cursorQueryCursor.getLong(iColumnIndex2);
                        long j3 = cursorQueryCursor.getLong(iColumnIndex3);
                        // Completed when the stored value is nonzero.
                        boolean z2 = cursorQueryCursor.getInt(iColumnIndex4) != 0;
                        long j4 = cursorQueryCursor.getLong(iColumnIndex5);
                        String string = cursorQueryCursor.isNull(iColumnIndex6) ? null : cursorQueryCursor.getString(iColumnIndex6);
                        Integer numValueOf = cursorQueryCursor.isNull(iColumnIndex7) ? null : Integer.valueOf(cursorQueryCursor.getInt(iColumnIndex7));
                        // The urgent snapshot is null-checked with the z flag instead of an
                        // Integer temporary, but the result matches the other readers: NULL gives
                        // null, 0 gives FALSE, 1 gives TRUE.
                        if (cursorQueryCursor.isNull(iColumnIndex8)) {
                            z = true;
                        }
                        Boolean boolValueOf = z ? null : Boolean.valueOf(cursorQueryCursor.getInt(iColumnIndex8) != 0);
                        int i2 = cursorQueryCursor.getInt(iColumnIndex9);
                        long j5 = cursorQueryCursor.getLong(iColumnIndex10);
                        String string2 = cursorQueryCursor.isNull(iColumnIndex11) ? null : cursorQueryCursor.getString(iColumnIndex11);
                        // Arguments in the instance-only order: id, seriesId, date, completed,
                        // createdAt, snapshot title, important, urgent, sync_status, updated_at,
                        // server_id, sync_client_id.
                        todoInstance = new TodoInstance(j, j2, j3, z2, j4, string, numValueOf == null ? null : Boolean.valueOf(numValueOf.intValue() != 0), boolValueOf, i2, j5, string2, cursorQueryCursor.isNull(iColumnIndex12) ? null : Long.valueOf(cursorQueryCursor.getLong(iColumnIndex12)));
                    }
                    return todoInstance;
                } finally {
                    // The cursor is closed, then the statement is released, whether the result is
                    // an object, null or an exception.
                    cursorQueryCursor.close();
                    queryStatement.release();
                }
            // Reached for kinds 10 and 11 through call(); its body matches case 0.
            default:
                Cursor cursorQueryCursor2 = ViewBindings.queryCursor((RoomDatabase) todoInstanceDao.database, queryStatement);
                try {
                    int iColumnIndex13 = StatusChecker.columnIndex(cursorQueryCursor2, "id");
                    int iColumnIndex14 = StatusChecker.columnIndex(cursorQueryCursor2, "seriesId");
                    int iColumnIndex15 = StatusChecker.columnIndex(cursorQueryCursor2, "date");
                    int iColumnIndex16 = StatusChecker.columnIndex(cursorQueryCursor2, "isCompleted");
                    int iColumnIndex17 = StatusChecker.columnIndex(cursorQueryCursor2, "createdAt");
                    int iColumnIndex18 = StatusChecker.columnIndex(cursorQueryCursor2, "snapshotTitle");
                    int iColumnIndex19 = StatusChecker.columnIndex(cursorQueryCursor2, "snapshotImportant");
                    int iColumnIndex20 = StatusChecker.columnIndex(cursorQueryCursor2, "snapshotUrgent");
                    int iColumnIndex21 = StatusChecker.columnIndex(cursorQueryCursor2, "sync_status");
                    int iColumnIndex22 = StatusChecker.columnIndex(cursorQueryCursor2, "updated_at");
                    int iColumnIndex23 = StatusChecker.columnIndex(cursorQueryCursor2, "server_id");
                    int iColumnIndex24 = StatusChecker.columnIndex(cursorQueryCursor2, "sync_client_id");
                    TodoInstance todoInstance2 = null;
                    // An empty result skips the read and returns null.
                    if (cursorQueryCursor2.moveToFirst()) {
                        long j6 = cursorQueryCursor2.getLong(iColumnIndex13);
                        long j7 = cursorQueryCursor2.getLong(iColumnIndex14);
                        long j8 = cursorQueryCursor2.getLong(iColumnIndex15);
                        boolean z3 = cursorQueryCursor2.getInt(iColumnIndex16) != 0;
                        long j9 = cursorQueryCursor2.getLong(iColumnIndex17);
                        String string3 = cursorQueryCursor2.isNull(iColumnIndex18) ? null : cursorQueryCursor2.getString(iColumnIndex18);
                        Integer numValueOf2 = cursorQueryCursor2.isNull(iColumnIndex19) ? null : Integer.valueOf(cursorQueryCursor2.getInt(iColumnIndex19));
                        // Sets the same z flag; it is still false here because case 0 did not run.
                        if (cursorQueryCursor2.isNull(iColumnIndex20)) {
                            z = true;
                        }
                        Boolean boolValueOf2 = z ? null : Boolean.valueOf(cursorQueryCursor2.getInt(iColumnIndex20) != 0);
                        int i3 = cursorQueryCursor2.getInt(iColumnIndex21);
                        long j10 = cursorQueryCursor2.getLong(iColumnIndex22);
                        String string4 = cursorQueryCursor2.isNull(iColumnIndex23) ? null : cursorQueryCursor2.getString(iColumnIndex23);
                        // Same field order as the case 0 construction.
                        todoInstance2 = new TodoInstance(j6, j7, j8, z3, j9, string3, numValueOf2 == null ? null : Boolean.valueOf(numValueOf2.intValue() != 0), boolValueOf2, i3, j10, string4, cursorQueryCursor2.isNull(iColumnIndex24) ? null : Long.valueOf(cursorQueryCursor2.getLong(iColumnIndex24)));
                    }
                    return todoInstance2;
                } finally {
                    // Closes the cursor and releases the statement, as case 0 does.
                    cursorQueryCursor2.close();
                    queryStatement.release();
                }
        }
    }

    /**
     * Reads one integer from column 0 of the first row and boxes it; call() uses it for kinds 1
     * and 9. Both switch branches behave the same and always release the statement.
     */
    public final Integer loadCount() {
        int i = this.kind;
        // Fallback result: an empty cursor yields 0, not null.
        Integer valueOf = 0;
        QueryStatement queryStatement = this.query;
        TodoInstanceDao todoInstanceDao = this.holder;
        switch (i) {
            case 1:
                Cursor cursorQueryCursor = ViewBindings.queryCursor((RoomDatabase) todoInstanceDao.database, queryStatement);
                try {
                    // getInt reads column position 0, so the count must be the query's first
                    // column. With one row holding 7 the result is 7; with no rows it is 0.
                    return cursorQueryCursor.moveToFirst() ? Integer.valueOf(cursorQueryCursor.getInt(0)) : valueOf;
                } finally {
                    // The finally block still runs after the return expression, closing the cursor
                    // and then releasing the statement.
                    cursorQueryCursor.close();
                    queryStatement.release();
                }
            // Covers kind 9 through call(), with the same behaviour as kind 1.
            default:
                Cursor cursorQueryCursor2 = ViewBindings.queryCursor((RoomDatabase) todoInstanceDao.database, queryStatement);
                try {
                    // Same first-row, first-column read with 0 as the fallback.
                    return cursorQueryCursor2.moveToFirst() ? Integer.valueOf(cursorQueryCursor2.getInt(0)) : valueOf;
                } finally {
                    cursorQueryCursor2.close();
                    queryStatement.release();
                }
        }
    }

    /**
     * Returns a list for kinds 2 to 5, 7, 8 and 12 to 19, using the private readers or inline
     * copies of them, and falls to the DailyTaskStats branch for anything else, which through
     * call() means kind 20. Kinds 6, 9, 10 and 11 are never routed here by call().
     */
    public final ArrayList loadList() {
        // Used only by case 16, where snapshotTitle is read with an if/else into this variable.
        String string;
        switch (this.kind) {
            case 2:
                return readSeriesInstances();
            case 3:
                return readSeriesInstancesAlt();
            case 4:
                return readSeriesInstancesClosing();
            case 5:
                return readInstances();
            case 7:
                return readInstancesAlt();
            case 8:
                return readInstancesAlt2();
            // Cases 12 to 19 all use the joined series-and-instance mapping. None of them releases
            // the statement, which is why all eight appear in finalize.
            case 12:
                return readSeriesSnapshots();
            case 13:
                return readSeriesSnapshotsAlt();
            case 14:
                return readSeriesSnapshotsAlt2();
            case 15:
                return readSeriesSnapshotsAlt3();
            // Inline copy of the joined reader for kind 16; the statement stays held until
            // finalize.
            case 16:
                Cursor cursorQueryCursor = ViewBindings.queryCursor((RoomDatabase) this.holder.database, this.query);
                try {
                    int iColumnIndex = StatusChecker.columnIndex(cursorQueryCursor, "id");
                    int iColumnIndex2 = StatusChecker.columnIndex(cursorQueryCursor, "title");
                    int iColumnIndex3 = StatusChecker.columnIndex(cursorQueryCursor, "important");
                    int iColumnIndex4 = StatusChecker.columnIndex(cursorQueryCursor, "urgent");
                    int iColumnIndex5 = StatusChecker.columnIndex(cursorQueryCursor, "repeatDays");
                    int iColumnIndex6 = StatusChecker.columnIndex(cursorQueryCursor, "repeatStartDate");
                    int iColumnIndex7 = StatusChecker.columnIndex(cursorQueryCursor, "repeatEndDate");
                    int iColumnIndex8 = StatusChecker.columnIndex(cursorQueryCursor, "createdAt");
                    int iColumnIndex9 = StatusChecker.columnIndex(cursorQueryCursor, "lastModified");
                    int iColumnIndex10 = StatusChecker.columnIndex(cursorQueryCursor, "sync_status");
                    int iColumnIndex11 = StatusChecker.columnIndex(cursorQueryCursor, "updated_at");
                    int iColumnIndex12 = StatusChecker.columnIndex(cursorQueryCursor, "server_id");
                    int iColumnIndex13 = StatusChecker.columnIndex(cursorQueryCursor, "sync_client_id");
                    int iColumnIndex14 = StatusChecker.columnIndex(cursorQueryCursor, "deleted_at");
                    int iColumnIndex15 = StatusChecker.columnIndex(cursorQueryCursor, "instanceId");
                    int iColumnIndex16 = StatusChecker.columnIndex(cursorQueryCursor, "instanceDate");
                    int iColumnIndex17 = StatusChecker.columnIndex(cursorQueryCursor, "isCompleted");
                    int iColumnIndex18 = StatusChecker.columnIndex(cursorQueryCursor, "instanceCreatedAt");
                    int iColumnIndex19 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotTitle");
                    int iColumnIndex20 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotImportant");
                    int iColumnIndex21 = StatusChecker.columnIndex(cursorQueryCursor, "snapshotUrgent");
                    // Capacity from the row count; zero rows give an empty list.
                    ArrayList arrayList = new ArrayList(cursorQueryCursor.getCount());
                    while (cursorQueryCursor.moveToNext()) {
                        long j = cursorQueryCursor.getLong(iColumnIndex15);
                        long j2 = cursorQueryCursor.getLong(iColumnIndex16);
                        boolean z = cursorQueryCursor.getInt(iColumnIndex17) != 0;
                        long j3 = cursorQueryCursor.getLong(iColumnIndex18);
                        // A NULL snapshot title becomes null.
                        if (cursorQueryCursor.isNull(iColumnIndex19)) {
                            string = null;
                        } else {
                            string = cursorQueryCursor.getString(iColumnIndex19);
                        }
                        // Series built from the same row, with a nullable tail of server_id,
                        // sync_client_id and deleted_at.
                        TodoSeries todoSeries = new TodoSeries(cursorQueryCursor.getLong(iColumnIndex), cursorQueryCursor.getString(iColumnIndex2), cursorQueryCursor.getInt(iColumnIndex3) != 0, cursorQueryCursor.getInt(iColumnIndex4) != 0, cursorQueryCursor.getString(iColumnIndex5), cursorQueryCursor.getLong(iColumnIndex6), cursorQueryCursor.getLong(iColumnIndex7), cursorQueryCursor.getLong(iColumnIndex8), cursorQueryCursor.getLong(iColumnIndex9), cursorQueryCursor.getInt(iColumnIndex10), cursorQueryCursor.getLong(iColumnIndex11), cursorQueryCursor.isNull(iColumnIndex12) ? null : cursorQueryCursor.getString(iColumnIndex12), cursorQueryCursor.isNull(iColumnIndex13) ? null : Long.valueOf(cursorQueryCursor.getLong(iColumnIndex13)), cursorQueryCursor.isNull(iColumnIndex14) ? null : Long.valueOf(cursorQueryCursor.getLong(iColumnIndex14)));
                        Integer numValueOf = cursorQueryCursor.isNull(iColumnIndex20) ? null : Integer.valueOf(cursorQueryCursor.getInt(iColumnIndex20));
                        Integer numValueOf2 = cursorQueryCursor.isNull(iColumnIndex21) ? null : Integer.valueOf(cursorQueryCursor.getInt(iColumnIndex21));
                        // Instance fields come first, read into locals before the series was
                        // built; the snapshot flags are null, FALSE or TRUE.
                        arrayList.add(new TodoWithInstance(todoSeries, j, j2, z, j3, string, numValueOf == null ? null : Boolean.valueOf(numValueOf.intValue() != 0), numValueOf2 != null ? Boolean.valueOf(numValueOf2.intValue() != 0) : null));
                    }
                    return arrayList;
                } finally {
                    // Closes the cursor only.
                    cursorQueryCursor.close();
                }
            case 17:
                Cursor cursorQueryCursor2 = ViewBindings.queryCursor((RoomDatabase) this.holder.database, this.query);
                try {
                    int iColumnIndex22 = StatusChecker.columnIndex(cursorQueryCursor2, "id");
                    int iColumnIndex23 = StatusChecker.columnIndex(cursorQueryCursor2, "title");
                    int iColumnIndex24 = StatusChecker.columnIndex(cursorQueryCursor2, "important");
                    int iColumnIndex25 = StatusChecker.columnIndex(cursorQueryCursor2, "urgent");
                    int iColumnIndex26 = StatusChecker.columnIndex(cursorQueryCursor2, "repeatDays");
                    int iColumnIndex27 = StatusChecker.columnIndex(cursorQueryCursor2, "repeatStartDate");
                    int iColumnIndex28 = StatusChecker.columnIndex(cursorQueryCursor2, "repeatEndDate");
                    int iColumnIndex29 = StatusChecker.columnIndex(cursorQueryCursor2, "createdAt");
                    int iColumnIndex30 = StatusChecker.columnIndex(cursorQueryCursor2, "lastModified");
                    int iColumnIndex31 = StatusChecker.columnIndex(cursorQueryCursor2, "sync_status");
                    int iColumnIndex32 = StatusChecker.columnIndex(cursorQueryCursor2, "updated_at");
                    int iColumnIndex33 = StatusChecker.columnIndex(cursorQueryCursor2, "server_id");
                    int iColumnIndex34 = StatusChecker.columnIndex(cursorQueryCursor2, "sync_client_id");
                    int iColumnIndex35 = StatusChecker.columnIndex(cursorQueryCursor2, "deleted_at");
                    int iColumnIndex36 = StatusChecker.columnIndex(cursorQueryCursor2, "instanceId");
                    int iColumnIndex37 = StatusChecker.columnIndex(cursorQueryCursor2, "instanceDate");
                    int iColumnIndex38 = StatusChecker.columnIndex(cursorQueryCursor2, "isCompleted");
                    int iColumnIndex39 = StatusChecker.columnIndex(cursorQueryCursor2, "instanceCreatedAt");
                    int iColumnIndex40 = StatusChecker.columnIndex(cursorQueryCursor2, "snapshotTitle");
                    int iColumnIndex41 = StatusChecker.columnIndex(cursorQueryCursor2, "snapshotImportant");
                    int iColumnIndex42 = StatusChecker.columnIndex(cursorQueryCursor2, "snapshotUrgent");
                    // Sized from getCount; an empty result gives an empty list.
                    ArrayList arrayList2 = new ArrayList(cursorQueryCursor2.getCount());
                    while (cursorQueryCursor2.moveToNext()) {
                        long j4 = cursorQueryCursor2.getLong(iColumnIndex36);
                        long j5 = cursorQueryCursor2.getLong(iColumnIndex37);
                        boolean z2 = cursorQueryCursor2.getInt(iColumnIndex38) != 0;
                        long j6 = cursorQueryCursor2.getLong(iColumnIndex39);
                        // The snapshot title uses a ternary here, with the same null result for
                        // NULL.
                        String string2 = cursorQueryCursor2.isNull(iColumnIndex40) ? null : cursorQueryCursor2.getString(iColumnIndex40);
                        Integer numValueOf3 = cursorQueryCursor2.isNull(iColumnIndex41) ? null : Integer.valueOf(cursorQueryCursor2.getInt(iColumnIndex41));
                        Integer numValueOf4 = cursorQueryCursor2.isNull(iColumnIndex42) ? null : Integer.valueOf(cursorQueryCursor2.getInt(iColumnIndex42));
                        arrayList2.add(new TodoWithInstance(new TodoSeries(cursorQueryCursor2.getLong(iColumnIndex22), cursorQueryCursor2.getString(iColumnIndex23), cursorQueryCursor2.getInt(iColumnIndex24) != 0, cursorQueryCursor2.getInt(iColumnIndex25) != 0, cursorQueryCursor2.getString(iColumnIndex26), cursorQueryCursor2.getLong(iColumnIndex27), cursorQueryCursor2.getLong(iColumnIndex28), cursorQueryCursor2.getLong(iColumnIndex29), cursorQueryCursor2.getLong(iColumnIndex30), cursorQueryCursor2.getInt(iColumnIndex31), cursorQueryCursor2.getLong(iColumnIndex32), cursorQueryCursor2.isNull(iColumnIndex33) ? null : cursorQueryCursor2.getString(iColumnIndex33), cursorQueryCursor2.isNull(iColumnIndex34) ? null : Long.valueOf(cursorQueryCursor2.getLong(iColumnIndex34)), cursorQueryCursor2.isNull(iColumnIndex35) ? null : Long.valueOf(cursorQueryCursor2.getLong(iColumnIndex35))), j4, j5, z2, j6, string2, numValueOf3 == null ? null : Boolean.valueOf(numValueOf3.intValue() != 0), numValueOf4 != null ? Boolean.valueOf(numValueOf4.intValue() != 0) : null));
                    }
                    return arrayList2;
                } finally {
                    // The statement is kept for finalize.
                    cursorQueryCursor2.close();
                }
            // Kind 18 is another inline joined reader with the same columns, mapping and statement
            // handling as kind 17.
            case 18:
                Cursor cursorQueryCursor3 = ViewBindings.queryCursor((RoomDatabase) this.holder.database, this.query);
                try {
                    int iColumnIndex43 = StatusChecker.columnIndex(cursorQueryCursor3, "id");
                    int iColumnIndex44 = StatusChecker.columnIndex(cursorQueryCursor3, "title");
                    int iColumnIndex45 = StatusChecker.columnIndex(cursorQueryCursor3, "important");
                    int iColumnIndex46 = StatusChecker.columnIndex(cursorQueryCursor3, "urgent");
                    int iColumnIndex47 = StatusChecker.columnIndex(cursorQueryCursor3, "repeatDays");
                    int iColumnIndex48 = StatusChecker.columnIndex(cursorQueryCursor3, "repeatStartDate");
                    int iColumnIndex49 = StatusChecker.columnIndex(cursorQueryCursor3, "repeatEndDate");
                    int iColumnIndex50 = StatusChecker.columnIndex(cursorQueryCursor3, "createdAt");
                    int iColumnIndex51 = StatusChecker.columnIndex(cursorQueryCursor3, "lastModified");
                    int iColumnIndex52 = StatusChecker.columnIndex(cursorQueryCursor3, "sync_status");
                    int iColumnIndex53 = StatusChecker.columnIndex(cursorQueryCursor3, "updated_at");
                    int iColumnIndex54 = StatusChecker.columnIndex(cursorQueryCursor3, "server_id");
                    int iColumnIndex55 = StatusChecker.columnIndex(cursorQueryCursor3, "sync_client_id");
                    int iColumnIndex56 = StatusChecker.columnIndex(cursorQueryCursor3, "deleted_at");
                    int iColumnIndex57 = StatusChecker.columnIndex(cursorQueryCursor3, "instanceId");
                    int iColumnIndex58 = StatusChecker.columnIndex(cursorQueryCursor3, "instanceDate");
                    int iColumnIndex59 = StatusChecker.columnIndex(cursorQueryCursor3, "isCompleted");
                    int iColumnIndex60 = StatusChecker.columnIndex(cursorQueryCursor3, "instanceCreatedAt");
                    int iColumnIndex61 = StatusChecker.columnIndex(cursorQueryCursor3, "snapshotTitle");
                    int iColumnIndex62 = StatusChecker.columnIndex(cursorQueryCursor3, "snapshotImportant");
                    int iColumnIndex63 = StatusChecker.columnIndex(cursorQueryCursor3, "snapshotUrgent");
                    // Capacity equals the row count.
                    ArrayList arrayList3 = new ArrayList(cursorQueryCursor3.getCount());
                    while (cursorQueryCursor3.moveToNext()) {
                        long j7 = cursorQueryCursor3.getLong(iColumnIndex57);
                        long j8 = cursorQueryCursor3.getLong(iColumnIndex58);
                        // Nonzero means completed.
                        boolean z3 = cursorQueryCursor3.getInt(iColumnIndex59) != 0;
                        long j9 = cursorQueryCursor3.getLong(iColumnIndex60);
                        String string3 = cursorQueryCursor3.isNull(iColumnIndex61) ? null : cursorQueryCursor3.getString(iColumnIndex61);
                        Integer numValueOf5 = cursorQueryCursor3.isNull(iColumnIndex62) ? null : Integer.valueOf(cursorQueryCursor3.getInt(iColumnIndex62));
                        Integer numValueOf6 = cursorQueryCursor3.isNull(iColumnIndex63) ? null : Integer.valueOf(cursorQueryCursor3.getInt(iColumnIndex63));
                        // One combined object per row; NULL snapshot flags stay null.
                        arrayList3.add(new TodoWithInstance(new TodoSeries(cursorQueryCursor3.getLong(iColumnIndex43), cursorQueryCursor3.getString(iColumnIndex44), cursorQueryCursor3.getInt(iColumnIndex45) != 0, cursorQueryCursor3.getInt(iColumnIndex46) != 0, cursorQueryCursor3.getString(iColumnIndex47), cursorQueryCursor3.getLong(iColumnIndex48), cursorQueryCursor3.getLong(iColumnIndex49), cursorQueryCursor3.getLong(iColumnIndex50), cursorQueryCursor3.getLong(iColumnIndex51), cursorQueryCursor3.getInt(iColumnIndex52), cursorQueryCursor3.getLong(iColumnIndex53), cursorQueryCursor3.isNull(iColumnIndex54) ? null : cursorQueryCursor3.getString(iColumnIndex54), cursorQueryCursor3.isNull(iColumnIndex55) ? null : Long.valueOf(cursorQueryCursor3.getLong(iColumnIndex55)), cursorQueryCursor3.isNull(iColumnIndex56) ? null : Long.valueOf(cursorQueryCursor3.getLong(iColumnIndex56))), j7, j8, z3, j9, string3, numValueOf5 == null ? null : Boolean.valueOf(numValueOf5.intValue() != 0), numValueOf6 != null ? Boolean.valueOf(numValueOf6.intValue() != 0) : null));
                    }
                    return arrayList3;
                } finally {
                    // Cursor closed; statement left for finalize.
                    cursorQueryCursor3.close();
                }
            // Kind 19 is the last of the inline joined readers, behaving exactly like kinds 17 and
            // 18.
            case 19:
                Cursor cursorQueryCursor4 = ViewBindings.queryCursor((RoomDatabase) this.holder.database, this.query);
                try {
                    int iColumnIndex64 = StatusChecker.columnIndex(cursorQueryCursor4, "id");
                    int iColumnIndex65 = StatusChecker.columnIndex(cursorQueryCursor4, "title");
                    int iColumnIndex66 = StatusChecker.columnIndex(cursorQueryCursor4, "important");
                    int iColumnIndex67 = StatusChecker.columnIndex(cursorQueryCursor4, "urgent");
                    int iColumnIndex68 = StatusChecker.columnIndex(cursorQueryCursor4, "repeatDays");
                    int iColumnIndex69 = StatusChecker.columnIndex(cursorQueryCursor4, "repeatStartDate");
                    int iColumnIndex70 = StatusChecker.columnIndex(cursorQueryCursor4, "repeatEndDate");
                    int iColumnIndex71 = StatusChecker.columnIndex(cursorQueryCursor4, "createdAt");
                    int iColumnIndex72 = StatusChecker.columnIndex(cursorQueryCursor4, "lastModified");
                    int iColumnIndex73 = StatusChecker.columnIndex(cursorQueryCursor4, "sync_status");
                    int iColumnIndex74 = StatusChecker.columnIndex(cursorQueryCursor4, "updated_at");
                    int iColumnIndex75 = StatusChecker.columnIndex(cursorQueryCursor4, "server_id");
                    int iColumnIndex76 = StatusChecker.columnIndex(cursorQueryCursor4, "sync_client_id");
                    int iColumnIndex77 = StatusChecker.columnIndex(cursorQueryCursor4, "deleted_at");
                    int iColumnIndex78 = StatusChecker.columnIndex(cursorQueryCursor4, "instanceId");
                    int iColumnIndex79 = StatusChecker.columnIndex(cursorQueryCursor4, "instanceDate");
                    int iColumnIndex80 = StatusChecker.columnIndex(cursorQueryCursor4, "isCompleted");
                    int iColumnIndex81 = StatusChecker.columnIndex(cursorQueryCursor4, "instanceCreatedAt");
                    int iColumnIndex82 = StatusChecker.columnIndex(cursorQueryCursor4, "snapshotTitle");
                    int iColumnIndex83 = StatusChecker.columnIndex(cursorQueryCursor4, "snapshotImportant");
                    int iColumnIndex84 = StatusChecker.columnIndex(cursorQueryCursor4, "snapshotUrgent");
                    // An empty result gives an empty list.
                    ArrayList arrayList4 = new ArrayList(cursorQueryCursor4.getCount());
                    while (cursorQueryCursor4.moveToNext()) {
                        long j10 = cursorQueryCursor4.getLong(iColumnIndex78);
                        long j11 = cursorQueryCursor4.getLong(iColumnIndex79);
                        // Nonzero means completed.
                        boolean z4 = cursorQueryCursor4.getInt(iColumnIndex80) != 0;
                        long j12 = cursorQueryCursor4.getLong(iColumnIndex81);
                        String string4 = cursorQueryCursor4.isNull(iColumnIndex82) ? null : cursorQueryCursor4.getString(iColumnIndex82);
                        Integer numValueOf7 = cursorQueryCursor4.isNull(iColumnIndex83) ? null : Integer.valueOf(cursorQueryCursor4.getInt(iColumnIndex83));
                        Integer numValueOf8 = cursorQueryCursor4.isNull(iColumnIndex84) ? null : Integer.valueOf(cursorQueryCursor4.getInt(iColumnIndex84));
                        // The series and instance halves come from the same row, as in every
                        // joined reader.
                        arrayList4.add(new TodoWithInstance(new TodoSeries(cursorQueryCursor4.getLong(iColumnIndex64), cursorQueryCursor4.getString(iColumnIndex65), cursorQueryCursor4.getInt(iColumnIndex66) != 0, cursorQueryCursor4.getInt(iColumnIndex67) != 0, cursorQueryCursor4.getString(iColumnIndex68), cursorQueryCursor4.getLong(iColumnIndex69), cursorQueryCursor4.getLong(iColumnIndex70), cursorQueryCursor4.getLong(iColumnIndex71), cursorQueryCursor4.getLong(iColumnIndex72), cursorQueryCursor4.getInt(iColumnIndex73), cursorQueryCursor4.getLong(iColumnIndex74), cursorQueryCursor4.isNull(iColumnIndex75) ? null : cursorQueryCursor4.getString(iColumnIndex75), cursorQueryCursor4.isNull(iColumnIndex76) ? null : Long.valueOf(cursorQueryCursor4.getLong(iColumnIndex76)), cursorQueryCursor4.isNull(iColumnIndex77) ? null : Long.valueOf(cursorQueryCursor4.getLong(iColumnIndex77))), j10, j11, z4, j12, string4, numValueOf7 == null ? null : Boolean.valueOf(numValueOf7.intValue() != 0), numValueOf8 != null ? Boolean.valueOf(numValueOf8.intValue() != 0) : null));
                    }
                    return arrayList4;
                } finally {
                    // Closes the cursor; finalize releases the statement for kind 19.
                    cursorQueryCursor4.close();
                }
            // Reached for kind 20 through call(). It reads columns by position rather than by
            // name, so the query must return a String in column 0 and integers in columns 1 and 2.
            // Unlike cases 16 to 19, this branch releases the statement.
            default:
                Cursor cursorQueryCursor5 = ViewBindings.queryCursor((RoomDatabase) this.holder.database, this.query);
                try {
                    // No column lookups are needed because positions 0, 1 and 2 are fixed.
                    ArrayList arrayList5 = new ArrayList(cursorQueryCursor5.getCount());
                    while (cursorQueryCursor5.moveToNext()) {
                        String string5 = cursorQueryCursor5.getString(0);
                        int i2 = cursorQueryCursor5.getInt(1);
                        int i3 = cursorQueryCursor5.getInt(2);
                        // DailyTaskStats takes the three values in column order: the String, then
                        // the two ints.
                        arrayList5.add(new DailyTaskStats(string5, i2, i3));
                    }
                    return arrayList5;
                } finally {
                    // The cursor is closed and then the statement, reached through the field, is
                    // released.
                    cursorQueryCursor5.close();
                    this.query.release();
                }
        }
    }

    /**
     * Entry point for executors. It returns the Object produced by the branch for kind, and most
     * kinds delegate to a load method that switches on kind again to pick the matching code.
     */
    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.kind) {
            case 0:
                return loadInstance();
            case 1:
                return loadCount();
            case 2:
                return loadList();
            case 3:
                return loadList();
            case 4:
                return loadList();
            case 5:
                return loadList();
            // Reads a single nullable Long inline. The result is null when there are no rows or
            // when column 0 of the first row is NULL; otherwise it is that value, for example 42
            // gives 42L.
            case 6:
                Cursor cursorQueryCursor = ViewBindings.queryCursor((RoomDatabase) this.holder.database, this.query);
                try {
                    // && short-circuits, so isNull is checked only after moveToFirst has placed
                    // the cursor on a row.
                    return cursorQueryCursor.moveToFirst() && !cursorQueryCursor.isNull(0) ? Long.valueOf(cursorQueryCursor.getLong(0)) : null;
                } finally {
                    // The cursor is closed and the statement released after the value has been
                    // produced.
                    cursorQueryCursor.close();
                    this.query.release();
                }
            case 7:
                return loadList();
            case 8:
                return loadList();
            // Kind 9 shares loadCount with kind 1 and gets 0 when the query returns no rows.
            case 9:
                return loadCount();
            // Kinds 10 and 11 reach loadInstance's default branch, so they give null on an empty
            // result.
            case 10:
                return loadInstance();
            case 11:
                return loadInstance();
            case 12:
                return loadList();
            case 13:
                return loadList();
            case 14:
                return loadList();
            case 15:
                return loadList();
            case 16:
                return loadList();
            case 17:
                return loadList();
            case 18:
                return loadList();
            case 19:
                return loadList();
            // Kind 20 reaches loadList's default branch and gets a list of DailyTaskStats.
            case 20:
                return loadList();
            // Any kind not listed above reads three integers from columns 0, 1 and 2 of the first
            // row into a TaskSummary, or returns null when the query returns no rows.
            default:
                Cursor cursorQueryCursor2 = ViewBindings.queryCursor((RoomDatabase) this.holder.database, this.query);
                try {
                    return cursorQueryCursor2.moveToFirst() ? new TaskSummary(cursorQueryCursor2.getInt(0), cursorQueryCursor2.getInt(1), cursorQueryCursor2.getInt(2)) : null;
                } finally {
                    // Releases the statement after closing the cursor, like the other single-row
                    // paths.
                    cursorQueryCursor2.close();
                    this.query.release();
                }
        }
    }

    /**
     * Releases the statement for kinds 2, 3 and 12 to 19, which are exactly the kinds whose read
     * paths leave it held. Every other kind has already released it after reading and only defers
     * to super.finalize. This runs only when the garbage collector finalizes the task, so for
     * those kinds the release is tied to when the task becomes unreachable.
     */
    @Override
    public final void finalize() throws Throwable {
        switch (this.kind) {
            case 2:
                this.query.release();
                break;
            case 3:
                this.query.release();
                break;
            case 12:
                this.query.release();
                break;
            case 13:
                this.query.release();
                break;
            case 14:
                this.query.release();
                break;
            case 15:
                this.query.release();
                break;
            case 16:
                this.query.release();
                break;
            case 17:
                this.query.release();
                break;
            case 18:
                this.query.release();
                break;
            case 19:
                this.query.release();
                break;
            // Kinds whose reads release the statement themselves, such as 0, 1, 4 to 11 and 20,
            // land here and do not release it a second time.
            default:
                super.finalize();
                break;
        }
    }
}
