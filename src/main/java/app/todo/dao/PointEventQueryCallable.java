/*
 * Runs a prepared query on the database held in owner and maps the cursor by kind. Kind 0 reads
 * one nullable integer from the first column, and any other kind builds a list of PointEventEntity
 * rows. Each cursor is closed after use, but the query statement is released only in finalize, so
 * call can run more than once on the same statement.
 */
package app.todo.dao;

import android.database.Cursor;

import app.db.QueryStatement;
import app.db.RoomDatabase;
import app.helper.StatusChecker;

import com.landevia.todo.model.PointEventEntity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class PointEventQueryCallable implements Callable {
    // Selects which query this callable runs.
    public final int kind;
    public final QueryStatement query;
    public final StyledAttributes dao;

    public PointEventQueryCallable(StyledAttributes styledAttributes, QueryStatement queryStatement, int kind) {
        this.kind = kind;
        this.dao = styledAttributes;
        this.query = queryStatement;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.kind) {
            case 0:
                Cursor cursorQuery = com.bumptech.glide.c_2.o0((RoomDatabase) this.dao.owner, this.query);
                try {
                    // Returns null both when there are no rows and when the first column of the
                    // first row is SQL NULL; an empty result gives null, not 0.
                    return cursorQuery.moveToFirst() && !cursorQuery.isNull(0) ? Integer.valueOf(cursorQuery.getInt(0)) : null;
                } finally {
                    cursorQuery.close();
                }
            default:
                Cursor cursorQuery2 = com.bumptech.glide.c_2.o0((RoomDatabase) this.dao.owner, this.query);
                try {
                    // The six column indexes are looked up by name once, before the loop, and
                    // reused for every row.
                    int columnIndexOrThrow = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "id");
                    int columnIndexOrThrow2 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "eventType");
                    int columnIndexOrThrow3 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "points");
                    int columnIndexOrThrow4 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "date");
                    int columnIndexOrThrow5 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "createdAt");
                    int columnIndexOrThrow6 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "sourceId");
                    // The list is sized from the row count so it does not grow while rows are
                    // added.
                    ArrayList arrayList = new ArrayList(cursorQuery2.getCount());
                    while (cursorQuery2.moveToNext()) {
                        // The arguments follow the constructor's order: id, eventType, points,
                        // date, createdAt, sourceId.
                        arrayList.add(new PointEventEntity(cursorQuery2.getInt(columnIndexOrThrow), cursorQuery2.getString(columnIndexOrThrow2), cursorQuery2.getInt(columnIndexOrThrow3), cursorQuery2.getLong(columnIndexOrThrow4), cursorQuery2.getLong(columnIndexOrThrow5), cursorQuery2.getInt(columnIndexOrThrow6)));
                    }
                    return arrayList;
                } finally {
                    cursorQuery2.close();
                }
        }
    }

    @Override // java.lang.Object
    public final void finalize() {
        switch (this.kind) {
            case 0:
                this.query.release();
                break;
            default:
                this.query.release();
                break;
        }
    }
}
