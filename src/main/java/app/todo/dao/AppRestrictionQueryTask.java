/*
 * Runs a prepared query against the Room database held by a DaoHolder and turns the cursor into
 * either a list of AppRestrictionEntity rows or a single Integer. The kind given at construction
 * picks the path: kinds 0 and 1 go to queryList, which builds one entity per row, and every other
 * kind goes to count. queryList switches on kind a second time to decide what to free when the
 * read ends. Kind 0 closes only its cursor, while the other paths also release the statement.
 */
package app.todo.dao;

import android.database.Cursor;

import app.db.QueryStatement;
import app.db.RoomDatabase;
import app.status.StatusChecker;

import com.bumptech.glide.ViewBindings;
import com.landevia.todo.model.AppRestrictionEntity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class AppRestrictionQueryTask implements Callable {
    /**
     * Kinds 0 and 1 give a list and any other value, including a negative one, gives a count. The
     * same value also decides when the statement is released.
     */
    public final int kind;
    /**
     * Its database field is typed Object and is cast to RoomDatabase on every query. The holder
     * must therefore come from DaoHolder's RoomDatabase constructor, not the one that stores
     * views.
     */
    public final DaoHolder holder;
    public final QueryStatement query;

    public AppRestrictionQueryTask(DaoHolder holder, QueryStatement query, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.query = query;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        // Kinds 0 and 1 return the same method here. The difference between them only shows up
        // inside queryList, where kind is checked again.
        switch (kind) {
            case 0:
                return queryList();
            case 1:
                return queryList();
            default:
                return count();
        }
    }

    // Kind 0 is run repeatedly, so its query is released only when the task is collected.
    @Override
    public final void finalize() throws Throwable {
        // Kinds other than 0 have already released their statement in the finally block of their
        // single read. Here they only fall through to super.finalize.
        switch (kind) {
            case 0:
                query.release();
                return;
            default:
                super.finalize();
                return;
        }
    }

    /**
     * Reads column 0 of the first row. If the query returns no rows, the result is 0 rather than
     * null.
     */
    private Integer count() {
        QueryStatement queryStatement = this.query;
        Cursor cursorQuery = ViewBindings.query((RoomDatabase) this.holder.database, queryStatement);
        try {
            return cursorQuery.moveToFirst() ? Integer.valueOf(cursorQuery.getInt(0)) : Integer.valueOf(0);
        } finally {
            // The cursor is closed and the statement released even when the read throws. After
            // this, a second call would run against a released statement.
            cursorQuery.close();
            queryStatement.release();
        }
    }

    /**
     * Both branches map rows the same way. Kind 0 keeps the statement alive after the read, while
     * the default branch releases it.
     */
    public final ArrayList queryList() {
        QueryStatement queryStatement = this.query;
        switch (kind) {
            case 0: {
                Cursor cursorQuery = ViewBindings.query((RoomDatabase) this.holder.database, queryStatement);
                try {
                    // Column positions are looked up by name once, before the loop. Because of
                    // this, the order of columns in the query's SELECT does not matter.
                    int columnIndexOrThrow = StatusChecker.getColumnIndexOrThrow(cursorQuery, "id");
                    int columnIndexOrThrow2 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "packageName");
                    int columnIndexOrThrow3 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "appName");
                    int columnIndexOrThrow4 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "appIcon");
                    int columnIndexOrThrow5 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "listType");
                    int columnIndexOrThrow6 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "category");
                    int columnIndexOrThrow7 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "isSystemApp");
                    int columnIndexOrThrow8 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "dailyLimitMinutes");
                    int columnIndexOrThrow9 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "createdAt");
                    // The list is sized to the cursor's row count. An empty result gives an empty
                    // list, never null.
                    ArrayList arrayList = new ArrayList(cursorQuery.getCount());
                    while (cursorQuery.moveToNext()) {
                        int i = cursorQuery.getInt(columnIndexOrThrow);
                        String string = cursorQuery.getString(columnIndexOrThrow2);
                        String string2 = cursorQuery.getString(columnIndexOrThrow3);
                        // appIcon is the only column read through an isNull check. Every other
                        // field is read directly.
                        String string3 = cursorQuery.isNull(columnIndexOrThrow4) ? null : cursorQuery.getString(columnIndexOrThrow4);
                        int i2 = cursorQuery.getInt(columnIndexOrThrow5);
                        String string4 = cursorQuery.getString(columnIndexOrThrow6);
                        // isSystemApp is stored as an integer, and any nonzero value counts as
                        // true. For example, 1 gives true and 0 gives false.
                        boolean z = cursorQuery.getInt(columnIndexOrThrow7) != 0;
                        int i3 = cursorQuery.getInt(columnIndexOrThrow8);
                        long j = cursorQuery.getLong(columnIndexOrThrow9);
                        arrayList.add(new AppRestrictionEntity(i, string, string2, string3, i2, string4, z, i3, j));
                    }
                    return arrayList;
                } finally {
                    // Only the cursor is closed on this path. There is no statement release here.
                    cursorQuery.close();
                }
            }
            // Taken by kind 1, because kind 0 returns from its own case above.
            default: {
                Cursor cursorQuery = ViewBindings.query((RoomDatabase) this.holder.database, queryStatement);
                try {
                    int columnIndexOrThrow = StatusChecker.getColumnIndexOrThrow(cursorQuery, "id");
                    int columnIndexOrThrow2 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "packageName");
                    int columnIndexOrThrow3 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "appName");
                    int columnIndexOrThrow4 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "appIcon");
                    int columnIndexOrThrow5 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "listType");
                    int columnIndexOrThrow6 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "category");
                    int columnIndexOrThrow7 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "isSystemApp");
                    int columnIndexOrThrow8 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "dailyLimitMinutes");
                    int columnIndexOrThrow9 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "createdAt");
                    ArrayList arrayList = new ArrayList(cursorQuery.getCount());
                    while (cursorQuery.moveToNext()) {
                        int i = cursorQuery.getInt(columnIndexOrThrow);
                        String string = cursorQuery.getString(columnIndexOrThrow2);
                        String string2 = cursorQuery.getString(columnIndexOrThrow3);
                        String string3 = cursorQuery.isNull(columnIndexOrThrow4) ? null : cursorQuery.getString(columnIndexOrThrow4);
                        int i2 = cursorQuery.getInt(columnIndexOrThrow5);
                        String string4 = cursorQuery.getString(columnIndexOrThrow6);
                        boolean z = cursorQuery.getInt(columnIndexOrThrow7) != 0;
                        int i3 = cursorQuery.getInt(columnIndexOrThrow8);
                        long j = cursorQuery.getLong(columnIndexOrThrow9);
                        arrayList.add(new AppRestrictionEntity(i, string, string2, string3, i2, string4, z, i3, j));
                    }
                    return arrayList;
                } finally {
                    cursorQuery.close();
                    // Released right after the one read, so a kind 1 task runs its query once.
                    queryStatement.release();
                }
            }
        }
    }
}
