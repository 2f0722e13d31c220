/*
 * Runs a prepared query against the database in primary and releases the statement in the same
 * finally that closes the cursor. Kind 0 returns a count from the first column, and any other kind
 * returns a list of PendingDeletionWithServerId pairs read from columns 0 and 1.
 */
package app.todo.dao;

import android.database.Cursor;

import app.db.QueryStatement;
import app.db.RoomDatabase;
import app.ui.model.PendingDeletionWithServerId;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class QueryCallable implements Callable {
    // Selects which query this callable runs.
    public final int kind;
    public final DeletionDaoHolder dao;
    public final QueryStatement query;

    public QueryCallable(DeletionDaoHolder deletionDaoHolder, QueryStatement queryStatement, int kind) {
        this.kind = kind;
        this.dao = deletionDaoHolder;
        this.query = queryStatement;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.kind) {
            case 0:
                Cursor cursorQuery = com.bumptech.glide.c_2.o0((RoomDatabase) this.dao.primary, this.query);
                try {
                    if (cursorQuery.moveToFirst()) {
                        return Integer.valueOf(cursorQuery.getInt(0));
                    }
                    // With no rows the result is 0 rather than null.
                    return 0;
                } finally {
                    cursorQuery.close();
                    // The statement is released once the first call finishes, whether it returned
                    // or threw.
                    this.query.release();
                }
            default:
                Cursor cursorQuery2 = com.bumptech.glide.c_2.o0((RoomDatabase) this.dao.primary, this.query);
                try {
                    ArrayList arrayList = new ArrayList(cursorQuery2.getCount());
                    while (cursorQuery2.moveToNext()) {
                        // Column 0 is read as a long id; a NULL in column 1 becomes a null server
                        // id instead of a number.
                        arrayList.add(new PendingDeletionWithServerId(cursorQuery2.getLong(0), cursorQuery2.isNull(1) ? null : Long.valueOf(cursorQuery2.getLong(1))));
                    }
                    return arrayList;
                } finally {
                    cursorQuery2.close();
                    this.query.release();
                }
        }
    }
}
