/*
 * Abstract adapter over d_2 that subclasses complete through bind. insertAndGetId gets a statement
 * from a(), binds the entity to it, executes it and returns the int that executeUpdateDelete
 * reports.
 */
package app.db;

import androidx.room.d_2;

import app.database.SupportStatement;

public abstract class SingleInsertAdapter<T> extends d_2 {

    public abstract void bind(SupportStatement sqLiteStatement, T t);

    public SingleInsertAdapter(RoomDatabase database) {
        super(database);
    }

    public final int insertAndGetId(T entity) {
        SupportStatement _stmt = a();
        try {
            bind(_stmt, entity);
            return _stmt.executeUpdateDelete();
        } finally {
            // This sits in finally, so the statement goes back through c even when bind or
            // execution throws.
            c(_stmt);
        }
    }
}
