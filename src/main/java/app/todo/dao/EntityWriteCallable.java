/*
 * Inserts one FocusPresetEntity inside a database transaction, with kind choosing the adapter held
 * by the c_2 holder. Kind 1 calls insertRow on b and returns a Long. Kind 0 uses d and every other
 * kind uses c, and both return the Integer from insertAndGetId.
 */
package app.todo.dao;

import app.db.EntityInsertRowAdapter;
import app.db.RoomDatabase;
import app.db.SingleInsertAdapter;

import com.landevia.todo.model.FocusPresetEntity;

import java.util.concurrent.Callable;

public final class EntityWriteCallable implements Callable {
    // Selects which write this callable performs.
    public final int kind;
    public final com.google.android.material.datepicker.c_2 dao;
    public final FocusPresetEntity preset;

    public EntityWriteCallable(com.google.android.material.datepicker.c_2 dao, FocusPresetEntity focusPresetEntity, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.preset = focusPresetEntity;
    }

    /**
     * Kind 0 uses adapter d, and any other kind uses c, including kind 1 if this is called
     * directly instead of through call.
     */
    public final Integer writeEntity() {
        switch (this.kind) {
            case 0: {
                RoomDatabase database = (RoomDatabase) this.dao.a;
                database.beginTransaction();
                try {
                    int count = ((SingleInsertAdapter) this.dao.d).insertAndGetId(this.preset);
                    // This line is reached only if the insert returns, so an exception skips it
                    // and endTransaction in finally rolls the insert back.
                    database.setTransactionSuccessful();
                    return count;
                } finally {
                    database.endTransaction();
                }
            }
            default: {
                RoomDatabase database = (RoomDatabase) this.dao.a;
                database.beginTransaction();
                try {
                    int count = ((SingleInsertAdapter) this.dao.c).insertAndGetId(this.preset);
                    database.setTransactionSuccessful();
                    return count;
                } finally {
                    database.endTransaction();
                }
            }
        }
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.kind) {
            case 0:
                return writeEntity();
            case 1: {
                RoomDatabase database = (RoomDatabase) this.dao.a;
                database.beginTransaction();
                Long rowId;
                try {
                    rowId = ((EntityInsertRowAdapter) this.dao.b).insertRow(this.preset);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                // rowId is returned only after endTransaction has run, so the caller gets it once
                // the transaction is closed.
                return rowId;
            }
            default:
                return writeEntity();
        }
    }
}
