/*
 * Runs one prepared read query against the DAO's database and turns the resulting Cursor into one
 * of four return types picked by queryIndex: a single LockDownRecordEntity or null, a list of
 * entities or of strings, an Integer that defaults to 0, or a nullable Long. call() only
 * dispatches on the index, and each helper switches on that same index again. Every path gets its
 * cursor from c_2.o0 with sqlQuery. Its finally block closes that cursor and then calls
 * sqlQuery.t(), even when reading throws.
 */
package app.todo.dao;

import android.database.Cursor;

import com.bumptech.glide.c_2;
import com.landevia.todo.model.LockDownRecordEntity;

import b2.d_2;
import app.db.v_2;
import app.db.y_2;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class LockDownRecordQuery implements Callable {

    /**
     * Set once in the constructor and read twice per run, first by call() and then inside the
     * chosen helper. 0 to 2 give an entity, 4, 9 and 10 an Integer, 7 and 8 a Long, and 3, 5 and 6
     * an entity list. Any other value, negatives included, gives a list of strings.
     */
    public final int queryIndex;

    /**
     * Only its database field is used; it is cast to v_2 and passed to c_2.o0 together with the
     * query.
     */
    public final LockDownRecordDao daoHolder;

    /**
     * Passed to c_2.o0 to obtain the cursor. Its t() is called in every finally block after the
     * cursor is closed, so each run ends with that call whether it returns or throws.
     */
    public final y_2 sqlQuery;

    // The index selects which prepared query this callable runs and how its rows are read.
    @Override
    public final Object call() {
        // Example: index 9 goes to queryInt, whose case 9 reads column 0 of the first row. Index
        // 12 falls to the default both here and in queryList, and yields strings.
        switch (this.queryIndex) {
            case 0:
                return queryRecord();
            case 1:
                return queryRecord();
            case 2:
                return queryRecord();
            case 3:
                return queryList();
            case 4:
                return queryInt();
            case 5:
                return queryList();
            case 6:
                return queryList();
            case 7:
                return queryLong();
            case 8:
                return queryLong();
            case 9:
                return queryInt();
            case 10:
                return queryInt();
            default:
                return queryList();
        }
    }

    public LockDownRecordQuery(LockDownRecordDao daoHolder, y_2 sqlQuery, int queryIndex) {
        this.queryIndex = queryIndex;
        this.daoHolder = daoHolder;
        this.sqlQuery = sqlQuery;
    }

    /**
     * Reads column 0 of the first row as an int. All three branches are the same, so indexes 4, 9,
     * 10 and any other value that reaches here behave alike.
     */
    public final Integer queryInt() {
        switch (this.queryIndex) {
            case 4:
                Cursor cursor = c_2.o0((v_2) daoHolder.database, sqlQuery);
                try {
                    // An empty result gives 0 rather than null, so a caller cannot tell "no row"
                    // from a stored zero.
                    return cursor.moveToFirst() ? Integer.valueOf(cursor.getInt(0)) : 0;
                } finally {
                    cursor.close();
                    sqlQuery.t();
                }
            case 9:
                Cursor cursorC = c_2.o0((v_2) daoHolder.database, sqlQuery);
                try {
                    return cursorC.moveToFirst() ? Integer.valueOf(cursorC.getInt(0)) : 0;
                } finally {
                    cursorC.close();
                    sqlQuery.t();
                }
            default:
                Cursor cursorE = c_2.o0((v_2) daoHolder.database, sqlQuery);
                try {
                    return cursorE.moveToFirst() ? Integer.valueOf(cursorE.getInt(0)) : 0;
                } finally {
                    cursorE.close();
                    sqlQuery.t();
                }
        }
    }

    /**
     * Unlike queryInt, this returns null when there is no first row or when column 0 of that row
     * is SQL NULL. The isNull check keeps a NULL from being read through getLong.
     */
    public final Long queryLong() {
        switch (this.queryIndex) {
            case 7:
                Cursor cursor = c_2.o0((v_2) daoHolder.database, sqlQuery);
                try {
                    // Example: one row holding NULL gives null, and one row holding 42 gives 42L.
                    return cursor.moveToFirst() && !cursor.isNull(0) ? Long.valueOf(cursor.getLong(0)) : null;
                } finally {
                    cursor.close();
                    sqlQuery.t();
                }
            default:
                Cursor cursorC = c_2.o0((v_2) daoHolder.database, sqlQuery);
                try {
                    return cursorC.moveToFirst() && !cursorC.isNull(0) ? Long.valueOf(cursorC.getLong(0)) : null;
                } finally {
                    cursorC.close();
                    sqlQuery.t();
                }
        }
    }

    /**
     * Builds a list from every row. Indexes 3, 5 and 6 map each row to a LockDownRecordEntity with
     * identical code. Any other index, which from call() means 11 upward or a negative value,
     * takes the string branch.
     */
    public final ArrayList queryList() {
        switch (this.queryIndex) {
            case 3:
                Cursor cursor = c_2.o0((v_2) daoHolder.database, sqlQuery);
                try {
                    // Each column's index is obtained once from d_2.p by its name, before the
                    // loop, and reused for every row.
                    int iP = d_2.p(cursor, "id");
                    int iP2 = d_2.p(cursor, "startAt");
                    int iP3 = d_2.p(cursor, "endAt");
                    int iP4 = d_2.p(cursor, "duration");
                    int iP5 = d_2.p(cursor, "unlockCount");
                    int iP6 = d_2.p(cursor, "source");
                    int iP7 = d_2.p(cursor, "server_id");
                    int iP8 = d_2.p(cursor, "sync_client_id");
                    int iP9 = d_2.p(cursor, "preset_name_snapshot");
                    // getCount sizes the list up front; an empty result returns an empty list,
                    // never null.
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    // The cursor starts before the first row, so the first moveToNext lands on row
                    // 0 and the loop ends after the last row.
                    while (cursor.moveToNext()) {
                        // server_id, sync_client_id and preset_name_snapshot are null-checked and
                        // may become null fields. id, startAt, endAt, duration, unlockCount and
                        // source are read directly. All nine values go to the constructor in that
                        // same order.
                        LockDownRecordEntity lockDownRecordEntity = new LockDownRecordEntity(cursor.getInt(iP), cursor.getLong(iP2), cursor.getLong(iP3), cursor.getInt(iP4), cursor.getInt(iP5), cursor.getString(iP6), cursor.isNull(iP7) ? null : cursor.getString(iP7), cursor.isNull(iP8) ? null : Long.valueOf(cursor.getLong(iP8)), cursor.isNull(iP9) ? null : cursor.getString(iP9));
                        arrayList.add(lockDownRecordEntity);
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    sqlQuery.t();
                }
            // Identical to index 3; any difference in rows comes only from the sqlQuery supplied
            // at construction.
            case 5:
                Cursor cursor2 = c_2.o0((v_2) daoHolder.database, sqlQuery);
                try {
                    int iP10 = d_2.p(cursor2, "id");
                    int iP11 = d_2.p(cursor2, "startAt");
                    int iP12 = d_2.p(cursor2, "endAt");
                    int iP13 = d_2.p(cursor2, "duration");
                    int iP14 = d_2.p(cursor2, "unlockCount");
                    int iP15 = d_2.p(cursor2, "source");
                    int iP16 = d_2.p(cursor2, "server_id");
                    int iP17 = d_2.p(cursor2, "sync_client_id");
                    int iP18 = d_2.p(cursor2, "preset_name_snapshot");
                    ArrayList arrayList2 = new ArrayList(cursor2.getCount());
                    while (cursor2.moveToNext()) {
                        LockDownRecordEntity lockDownRecordEntity2 = new LockDownRecordEntity(cursor2.getInt(iP10), cursor2.getLong(iP11), cursor2.getLong(iP12), cursor2.getInt(iP13), cursor2.getInt(iP14), cursor2.getString(iP15), cursor2.isNull(iP16) ? null : cursor2.getString(iP16), cursor2.isNull(iP17) ? null : Long.valueOf(cursor2.getLong(iP17)), cursor2.isNull(iP18) ? null : cursor2.getString(iP18));
                        arrayList2.add(lockDownRecordEntity2);
                    }
                    return arrayList2;
                } finally {
                    cursor2.close();
                    sqlQuery.t();
                }
            // Identical again, so when a column is added to LockDownRecordEntity all three list
            // branches must be changed together.
            case 6:
                Cursor cursor3 = c_2.o0((v_2) daoHolder.database, sqlQuery);
                try {
                    int iP19 = d_2.p(cursor3, "id");
                    int iP20 = d_2.p(cursor3, "startAt");
                    int iP21 = d_2.p(cursor3, "endAt");
                    int iP22 = d_2.p(cursor3, "duration");
                    int iP23 = d_2.p(cursor3, "unlockCount");
                    int iP24 = d_2.p(cursor3, "source");
                    int iP25 = d_2.p(cursor3, "server_id");
                    int iP26 = d_2.p(cursor3, "sync_client_id");
                    int iP27 = d_2.p(cursor3, "preset_name_snapshot");
                    ArrayList arrayList3 = new ArrayList(cursor3.getCount());
                    while (cursor3.moveToNext()) {
                        LockDownRecordEntity lockDownRecordEntity3 = new LockDownRecordEntity(cursor3.getInt(iP19), cursor3.getLong(iP20), cursor3.getLong(iP21), cursor3.getInt(iP22), cursor3.getInt(iP23), cursor3.getString(iP24), cursor3.isNull(iP25) ? null : cursor3.getString(iP25), cursor3.isNull(iP26) ? null : Long.valueOf(cursor3.getLong(iP26)), cursor3.isNull(iP27) ? null : cursor3.getString(iP27));
                        arrayList3.add(lockDownRecordEntity3);
                    }
                    return arrayList3;
                } finally {
                    cursor3.close();
                    sqlQuery.t();
                }
            default:
                // Single-column query: collects the first column of every row as a string.
                Cursor cursor4 = c_2.o0((v_2) daoHolder.database, sqlQuery);
                try {
                    // Only column 0 is read, so any further selected columns are ignored.
                    ArrayList arrayList4 = new ArrayList(cursor4.getCount());
                    while (cursor4.moveToNext()) {
                        arrayList4.add(cursor4.getString(0));
                    }
                    return arrayList4;
                } finally {
                    // As in every other branch, the cursor is closed before t() is called.
                    cursor4.close();
                    sqlQuery.t();
                }
        }
    }

    /**
     * Returns the entity built from the first row, or null when the result is empty. Indexes 0, 1
     * and 2 share the same mapping.
     */
    public final LockDownRecordEntity queryRecord() {
        switch (this.queryIndex) {
            case 0:
                Cursor cursor = c_2.o0((v_2) daoHolder.database, sqlQuery);
                try {
                    int iP = d_2.p(cursor, "id");
                    int iP2 = d_2.p(cursor, "startAt");
                    int iP3 = d_2.p(cursor, "endAt");
                    int iP4 = d_2.p(cursor, "duration");
                    int iP5 = d_2.p(cursor, "unlockCount");
                    int iP6 = d_2.p(cursor, "source");
                    int iP7 = d_2.p(cursor, "server_id");
                    int iP8 = d_2.p(cursor, "sync_client_id");
                    int iP9 = d_2.p(cursor, "preset_name_snapshot");
                    LockDownRecordEntity lockDownRecordEntity = null;
                    // moveToFirst also decides the result: false leaves the entity null, and rows
                    // after the first are never read.
                    if (cursor.moveToFirst()) {
                        int i5 = cursor.getInt(iP);
                        long j5 = cursor.getLong(iP2);
                        long j6 = cursor.getLong(iP3);
                        int i6 = cursor.getInt(iP4);
                        int i7 = cursor.getInt(iP5);
                        String string = cursor.getString(iP6);
                        String string2 = cursor.isNull(iP7) ? null : cursor.getString(iP7);
                        Long lValueOf = cursor.isNull(iP8) ? null : Long.valueOf(cursor.getLong(iP8));
                        // Example: a row with server_id NULL and sync_client_id 7 gives an entity
                        // with a null string in that field and Long 7 in the next.
                        lockDownRecordEntity = new LockDownRecordEntity(i5, j5, j6, i6, i7, string, string2, lValueOf, cursor.isNull(iP9) ? null : cursor.getString(iP9));
                    }
                    return lockDownRecordEntity;
                } finally {
                    // This runs on a normal return and on an exception, so the cursor is closed
                    // and t() is called even if a column read fails.
                    cursor.close();
                    sqlQuery.t();
                }
            // Case 1 and the default repeat case 0 line for line.
            case 1:
                Cursor cursor2 = c_2.o0((v_2) daoHolder.database, sqlQuery);
                try {
                    int iP10 = d_2.p(cursor2, "id");
                    int iP11 = d_2.p(cursor2, "startAt");
                    int iP12 = d_2.p(cursor2, "endAt");
                    int iP13 = d_2.p(cursor2, "duration");
                    int iP14 = d_2.p(cursor2, "unlockCount");
                    int iP15 = d_2.p(cursor2, "source");
                    int iP16 = d_2.p(cursor2, "server_id");
                    int iP17 = d_2.p(cursor2, "sync_client_id");
                    int iP18 = d_2.p(cursor2, "preset_name_snapshot");
                    LockDownRecordEntity lockDownRecordEntity2 = null;
                    if (cursor2.moveToFirst()) {
                        int i8 = cursor2.getInt(iP10);
                        long j7 = cursor2.getLong(iP11);
                        long j8 = cursor2.getLong(iP12);
                        int i9 = cursor2.getInt(iP13);
                        int i10 = cursor2.getInt(iP14);
                        String string3 = cursor2.getString(iP15);
                        String string4 = cursor2.isNull(iP16) ? null : cursor2.getString(iP16);
                        Long lValueOf2 = cursor2.isNull(iP17) ? null : Long.valueOf(cursor2.getLong(iP17));
                        lockDownRecordEntity2 = new LockDownRecordEntity(i8, j7, j8, i9, i10, string3, string4, lValueOf2, cursor2.isNull(iP18) ? null : cursor2.getString(iP18));
                    }
                    return lockDownRecordEntity2;
                } finally {
                    cursor2.close();
                    sqlQuery.t();
                }
            default:
                Cursor cursor3 = c_2.o0((v_2) daoHolder.database, sqlQuery);
                try {
                    int iP19 = d_2.p(cursor3, "id");
                    int iP20 = d_2.p(cursor3, "startAt");
                    int iP21 = d_2.p(cursor3, "endAt");
                    int iP22 = d_2.p(cursor3, "duration");
                    int iP23 = d_2.p(cursor3, "unlockCount");
                    int iP24 = d_2.p(cursor3, "source");
                    int iP25 = d_2.p(cursor3, "server_id");
                    int iP26 = d_2.p(cursor3, "sync_client_id");
                    int iP27 = d_2.p(cursor3, "preset_name_snapshot");
                    LockDownRecordEntity lockDownRecordEntity3 = null;
                    if (cursor3.moveToFirst()) {
                        int i11 = cursor3.getInt(iP19);
                        long j9 = cursor3.getLong(iP20);
                        long j10 = cursor3.getLong(iP21);
                        int i12 = cursor3.getInt(iP22);
                        int i13 = cursor3.getInt(iP23);
                        String string5 = cursor3.getString(iP24);
                        String string6 = cursor3.isNull(iP25) ? null : cursor3.getString(iP25);
                        Long lValueOf3 = cursor3.isNull(iP26) ? null : Long.valueOf(cursor3.getLong(iP26));
                        lockDownRecordEntity3 = new LockDownRecordEntity(i11, j9, j10, i12, i13, string5, string6, lValueOf3, cursor3.isNull(iP27) ? null : cursor3.getString(iP27));
                    }
                    return lockDownRecordEntity3;
                } finally {
                    cursor3.close();
                    sqlQuery.t();
                }
        }
    }
}
