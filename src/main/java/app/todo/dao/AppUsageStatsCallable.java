/*
 * Turns the rows behind the cursor from com.bumptech.glide.c_2.o0 (given the DAO's database and
 * the held query) into AppUsageStatsEntity objects. call() chooses the result shape by type. Type
 * 1 yields the first row as one entity, or null. Every other type goes through queryAll(), which
 * returns all rows as a list. Each path closes the cursor and then calls t() on the query before
 * the result leaves, also when reading throws.
 */
package app.todo.dao;

import android.database.Cursor;

import com.landevia.todo.model.AppUsageStatsEntity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class AppUsageStatsCallable implements Callable<Object> {


    /**
     * Chooses the result shape in call(). 1 means a single row and any other value a full list;
     * queryAll() reads the same columns the same way for every value.
     */
    public final int type;
    public final HabitStatsDaoImpl database;
    /**
     * Passed to o0 along with the database for each read; t() is called on it after the cursor
     * closes.
     */
    public final e1.y_2 query;

    public AppUsageStatsCallable(HabitStatsDaoImpl database, e1.y_2 query, int type) {
        this.type = type;
        this.database = database;
        this.query = query;
    }

    /**
     * Builds one AppUsageStatsEntity per cursor row, in cursor order. Every branch of the switch
     * does identical work, so the list does not depend on type. An empty result gives an empty
     * list, not null.
     */
    public final ArrayList<AppUsageStatsEntity> queryAll() {
        switch (this.type) {
            case  0: {
                e1.v_2 db = this.database.database;
                Cursor cursor = com.bumptech.glide.c_2.o0(db, this.query);
                try {
                    // p maps each column name to the index the getters below use. Doing it once
                    // before the loop keeps name lookup out of the per-row work. The names must
                    // match the columns the query returns.
                    int idIdx = b2.d_2.p(cursor, "id");
                    int pkgIdx = b2.d_2.p(cursor, "packageName");
                    int dateIdx = b2.d_2.p(cursor, "date");
                    int usageIdx = b2.d_2.p(cursor, "usageTimeMs");
                    int updatedIdx = b2.d_2.p(cursor, "lastUpdatedAt");
                    // Sized to the row count, so adding every row needs no regrowth.
                    ArrayList<AppUsageStatsEntity> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(idIdx);
                        String packageName = cursor.getString(pkgIdx);
                        String date = cursor.getString(dateIdx);
                        long usageTime = cursor.getLong(usageIdx);
                        long lastUpdated = cursor.getLong(updatedIdx);
                        AppUsageStatsEntity entity = new AppUsageStatsEntity(id, packageName, date, usageTime, lastUpdated);
                        list.add(entity);
                    }
                    return list;
                } finally {
                    // Runs after the list is built and also when a getter or the entity
                    // constructor throws. The cursor is closed first, then t() is called on the
                    // query.
                    cursor.close();
                    this.query.t();
                }
            }

            case  2: {
                e1.v_2 db = this.database.database;
                Cursor cursor = com.bumptech.glide.c_2.o0(db, this.query);
                try {
                    int idIdx = b2.d_2.p(cursor, "id");
                    int pkgIdx = b2.d_2.p(cursor, "packageName");
                    int dateIdx = b2.d_2.p(cursor, "date");
                    int usageIdx = b2.d_2.p(cursor, "usageTimeMs");
                    int updatedIdx = b2.d_2.p(cursor, "lastUpdatedAt");
                    ArrayList<AppUsageStatsEntity> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(idIdx);
                        String packageName = cursor.getString(pkgIdx);
                        String date = cursor.getString(dateIdx);
                        long usageTime = cursor.getLong(usageIdx);
                        long lastUpdated = cursor.getLong(updatedIdx);
                        AppUsageStatsEntity entity = new AppUsageStatsEntity(id, packageName, date, usageTime, lastUpdated);
                        list.add(entity);
                    }
                    return list;
                } finally {
                    cursor.close();
                    this.query.t();
                }
            }

            // Also covers type 1 when queryAll() is called directly; call() handles type 1 itself
            // and never sends it here.
            default: {
                e1.v_2 db = this.database.database;
                Cursor cursor = com.bumptech.glide.c_2.o0(db, this.query);
                try {
                    int idIdx = b2.d_2.p(cursor, "id");
                    int pkgIdx = b2.d_2.p(cursor, "packageName");
                    int dateIdx = b2.d_2.p(cursor, "date");
                    int usageIdx = b2.d_2.p(cursor, "usageTimeMs");
                    int updatedIdx = b2.d_2.p(cursor, "lastUpdatedAt");
                    ArrayList<AppUsageStatsEntity> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(idIdx);
                        String packageName = cursor.getString(pkgIdx);
                        String date = cursor.getString(dateIdx);
                        long usageTime = cursor.getLong(usageIdx);
                        long lastUpdated = cursor.getLong(updatedIdx);
                        AppUsageStatsEntity entity = new AppUsageStatsEntity(id, packageName, date, usageTime, lastUpdated);
                        list.add(entity);
                    }
                    return list;
                } finally {
                    cursor.close();
                    this.query.t();
                }
            }
        }
    }

    /**
     * Type 1 reads only the first row. moveToFirst() is false on an empty result, which gives
     * null, and any rows after the first are ignored. Types 0, 2 and all others return
     * queryAll()'s list. A caller therefore gets an AppUsageStatsEntity, null, or an ArrayList
     * depending on type.
     */
    @Override
    public final Object call() {
        switch (this.type) {
            case  0:
                return queryAll();

            case  1: {
                e1.v_2 db = this.database.database;
                Cursor cursor = com.bumptech.glide.c_2.o0(db, this.query);
                try {
                    int idIdx = b2.d_2.p(cursor, "id");
                    int pkgIdx = b2.d_2.p(cursor, "packageName");
                    int dateIdx = b2.d_2.p(cursor, "date");
                    int usageIdx = b2.d_2.p(cursor, "usageTimeMs");
                    int updatedIdx = b2.d_2.p(cursor, "lastUpdatedAt");
                    if (cursor.moveToFirst()) {
                        int id = cursor.getInt(idIdx);
                        String packageName = cursor.getString(pkgIdx);
                        String date = cursor.getString(dateIdx);
                        long usageTime = cursor.getLong(usageIdx);
                        long lastUpdated = cursor.getLong(updatedIdx);
                        return new AppUsageStatsEntity(id, packageName, date, usageTime, lastUpdated);
                    }
                    return null;
                } finally {
                    // Runs after the entity or null is chosen, so the cursor is closed before the
                    // caller sees the value.
                    cursor.close();
                    this.query.t();
                }
            }

            case  2:
                return queryAll();
            default:
                return queryAll();
        }

    }

}
