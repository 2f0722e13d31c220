/*
 * Runs one database query per instance, chosen by the integer mode given to the constructor, and
 * turns the resulting Cursor into a single HabitEntity, a list of HabitEntity objects, or an
 * Integer count. call() is the entry point: modes 0 to 2 go through queryHabit(), modes 3 and 6
 * read one integer inline, modes 4, 5 and 7 build lists inline, and every other mode falls through
 * to queryHabits(). Every branch gets its cursor from c_2.o0, passing the dao's dataSource cast to
 * RoomDatabase and the shared signal statement, and closes that cursor in a finally block. Most
 * branches also call signal.release() there; for mode 8 that release happens in finalize()
 * instead. queryCount() performs the same count read as modes 3 and 6 but returns a typed Integer.
 */
package app.todo.dao;

import android.database.Cursor;

import com.bumptech.glide.c_2;
import com.landevia.todo.model.HabitEntity;
import app.db.QueryStatement;
import app.db.RoomDatabase;
import app.helper.StatusChecker;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Implements the raw Callable type, so call() returns Object. The caller must cast the result to
 * HabitEntity, ArrayList or Integer to match the mode it passed in; a mismatched cast fails only
 * at the point where the caller makes it.
 */
public final class HabitQueryTask implements Callable {

    // Selects which query this task runs and how its result is read.
    public final int mode;
    /**
     * Only its dataSource field is used here, cast to RoomDatabase in every branch. If dataSource
     * is some other type, the cast throws ClassCastException before any cursor exists, so none of
     * the finally blocks is entered.
     */
    public final HabitDao dao;

    /**
     * Stores the three arguments as given, with no checks. Any int is accepted for mode. In
     * call(), every value other than 0 to 7 takes the same path as 8, while finalize() tests for 8
     * alone.
     */
    public HabitQueryTask(HabitDao habitDao, QueryStatement queryStatement, int mode) {
        this.mode = mode;
        this.dao = habitDao;
        this.signal = queryStatement;
    }

    /**
     * The statement handed to c_2.o0 by every branch. The branches release it right after closing
     * their cursor, except the default branch of queryHabits(); for mode 8, finalize() performs
     * the release instead.
     */
    public final QueryStatement signal;

    /**
     * The Object returned depends on mode: a HabitEntity or null for 0 to 2, an Integer for 3 and
     * 6, and an ArrayList for every other value.
     */
    @Override
    public final Object call() {
        // For example, mode 6 over a result whose single row holds 12 returns Integer 12, while
        // mode 5 over three rows returns a list of three HabitEntity objects in cursor order.
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
                // All three single-row modes share queryHabit(), which switches on mode again: 0
                // and 1 have their own cases, and 2 reaches that method's default branch.
                return queryHabit();
            case 3:
                // Count read. Only column 0 of the first row is used and no column name is looked
                // up, so the number has to be the first column the statement yields.
                Cursor cursorQuery = c_2.o0((RoomDatabase) this.dao.dataSource, this.signal);
                try {
                    // moveToFirst() is false for an empty result, so the branch yields 0 without
                    // reading a column. Otherwise it reads column 0 of the first row, so a row
                    // holding 7 gives Integer 7; any further rows are ignored.
                    return Integer.valueOf(cursorQuery.moveToFirst() ? cursorQuery.getInt(0) : 0);
                } finally {
                    // The close and release run on every way out of the try block: the return
                    // above, or an exception thrown by getInt.
                    cursorQuery.close();
                    this.signal.release();
                }
            // Mode 4 repeats the mapping code of case 4 in queryHabits() inline, rather than
            // calling that method.
            case 4:
                Cursor cursorQuery2 = c_2.o0((RoomDatabase) this.dao.dataSource, this.signal);
                try {
                    // All thirty column indexes are looked up by name once, before the loop, so
                    // each row reuses the same int positions instead of looking up names per row.
                    int columnIndexOrThrow = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "id");
                    int columnIndexOrThrow2 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "name");
                    int columnIndexOrThrow3 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "icon_id");
                    int columnIndexOrThrow4 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "colorHex");
                    int columnIndexOrThrow5 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "frequency");
                    int columnIndexOrThrow6 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "weeklyTarget");
                    int columnIndexOrThrow7 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "repeatDays");
                    int columnIndexOrThrow8 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "cycleLength");
                    // cycleConfig is one of eight columns read behind an isNull check below. The
                    // other twenty-two go straight to getInt, getString or getLong, so whatever
                    // the cursor returns for a null in those columns is passed on to HabitEntity
                    // unchanged.
                    int columnIndexOrThrow9 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "cycleConfig");
                    int columnIndexOrThrow10 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "startDate");
                    int columnIndexOrThrow11 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "endDate");
                    int columnIndexOrThrow12 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "timeWindowStart");
                    int columnIndexOrThrow13 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "timeWindowEnd");
                    int columnIndexOrThrow14 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "habitType");
                    int columnIndexOrThrow15 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "targetValue");
                    int columnIndexOrThrow16 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "unit");
                    int columnIndexOrThrow17 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "increment");
                    int columnIndexOrThrow18 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "motivation");
                    int columnIndexOrThrow19 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "reminderTimes");
                    int columnIndexOrThrow20 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "currentStreak");
                    int columnIndexOrThrow21 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "bestStreak");
                    int columnIndexOrThrow22 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "totalCheckIns");
                    // lastCheckInDate, sync_client_id and deleted_at are boxed with Long.valueOf
                    // because a primitive long from getLong cannot represent SQL NULL; the isNull
                    // check supplies null for them instead.
                    int columnIndexOrThrow23 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "lastCheckInDate");
                    int columnIndexOrThrow24 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "currentValue");
                    int columnIndexOrThrow25 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "sync_status");
                    int columnIndexOrThrow26 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "updated_at");
                    int columnIndexOrThrow27 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "server_id");
                    int columnIndexOrThrow28 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "sync_client_id");
                    int columnIndexOrThrow29 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "deleted_at");
                    int columnIndexOrThrow30 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "createdAt");
                    // The initial capacity equals the row count, so adding every row never grows
                    // the backing array. An empty result gives getCount() 0 and the branch returns
                    // an empty list, not null.
                    ArrayList arrayList = new ArrayList(cursorQuery2.getCount());
                    // A fresh cursor sits before the first row, so the first moveToNext() lands on
                    // row one and the loop visits each row once, stopping after the last.
                    while (cursorQuery2.moveToNext()) {
                        // Arguments are matched to the HabitEntity constructor by position only.
                        // Reordering a line here, or reordering the constructor's parameters,
                        // would put a value into the wrong field without any error from the names.
                        arrayList.add(new HabitEntity(
                                cursorQuery2.getInt(columnIndexOrThrow),
                                cursorQuery2.getString(columnIndexOrThrow2),
                                cursorQuery2.getString(columnIndexOrThrow3),
                                cursorQuery2.getString(columnIndexOrThrow4),
                                cursorQuery2.getString(columnIndexOrThrow5),
                                cursorQuery2.getInt(columnIndexOrThrow6),
                                cursorQuery2.getString(columnIndexOrThrow7),
                                cursorQuery2.getInt(columnIndexOrThrow8),
                                cursorQuery2.isNull(columnIndexOrThrow9) ? null : cursorQuery2.getString(columnIndexOrThrow9),
                                cursorQuery2.getLong(columnIndexOrThrow10),
                                cursorQuery2.getLong(columnIndexOrThrow11),
                                cursorQuery2.isNull(columnIndexOrThrow12) ? null : cursorQuery2.getString(columnIndexOrThrow12),
                                cursorQuery2.isNull(columnIndexOrThrow13) ? null : cursorQuery2.getString(columnIndexOrThrow13),
                                cursorQuery2.getString(columnIndexOrThrow14),
                                cursorQuery2.getInt(columnIndexOrThrow15),
                                cursorQuery2.isNull(columnIndexOrThrow16) ? null : cursorQuery2.getString(columnIndexOrThrow16),
                                cursorQuery2.getInt(columnIndexOrThrow17),
                                cursorQuery2.getString(columnIndexOrThrow18),
                                cursorQuery2.getString(columnIndexOrThrow19),
                                cursorQuery2.getInt(columnIndexOrThrow20),
                                cursorQuery2.getInt(columnIndexOrThrow21),
                                cursorQuery2.getInt(columnIndexOrThrow22),
                                cursorQuery2.isNull(columnIndexOrThrow23) ? null : Long.valueOf(cursorQuery2.getLong(columnIndexOrThrow23)),
                                cursorQuery2.getInt(columnIndexOrThrow24),
                                cursorQuery2.getInt(columnIndexOrThrow25),
                                cursorQuery2.getLong(columnIndexOrThrow26),
                                cursorQuery2.isNull(columnIndexOrThrow27) ? null : cursorQuery2.getString(columnIndexOrThrow27),
                                cursorQuery2.isNull(columnIndexOrThrow28) ? null : Long.valueOf(cursorQuery2.getLong(columnIndexOrThrow28)),
                                cursorQuery2.isNull(columnIndexOrThrow29) ? null : Long.valueOf(cursorQuery2.getLong(columnIndexOrThrow29)),
                                cursorQuery2.getLong(columnIndexOrThrow30)
                        ));
                    }
                    // The finally block still runs after this return, so the cursor is closed and
                    // signal released before the caller gets the list.
                    return arrayList;
                } finally {
                    cursorQuery2.close();
                    this.signal.release();
                }
            // Mode 5 runs the same mapping code as mode 4; what differs between the two is only
            // what the caller passed in.
            case 5:
                Cursor cursorQuery3 = c_2.o0((RoomDatabase) this.dao.dataSource, this.signal);
                try {
                    // The lookups repeat those of the mode 4 branch under new local names, so the
                    // index variables of one branch are never mixed with those of another.
                    int columnIndexOrThrow31 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "id");
                    int columnIndexOrThrow32 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "name");
                    int columnIndexOrThrow33 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "icon_id");
                    int columnIndexOrThrow34 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "colorHex");
                    int columnIndexOrThrow35 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "frequency");
                    int columnIndexOrThrow36 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "weeklyTarget");
                    int columnIndexOrThrow37 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "repeatDays");
                    int columnIndexOrThrow38 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "cycleLength");
                    // Like the other seven nullable columns, cycleConfig is read as null when
                    // isNull() reports true, rather than through whatever getString would return
                    // for that cell.
                    int columnIndexOrThrow39 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "cycleConfig");
                    int columnIndexOrThrow40 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "startDate");
                    int columnIndexOrThrow41 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "endDate");
                    int columnIndexOrThrow42 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "timeWindowStart");
                    int columnIndexOrThrow43 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "timeWindowEnd");
                    int columnIndexOrThrow44 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "habitType");
                    int columnIndexOrThrow45 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "targetValue");
                    int columnIndexOrThrow46 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "unit");
                    int columnIndexOrThrow47 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "increment");
                    int columnIndexOrThrow48 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "motivation");
                    int columnIndexOrThrow49 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "reminderTimes");
                    int columnIndexOrThrow50 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "currentStreak");
                    int columnIndexOrThrow51 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "bestStreak");
                    int columnIndexOrThrow52 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "totalCheckIns");
                    int columnIndexOrThrow53 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "lastCheckInDate");
                    int columnIndexOrThrow54 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "currentValue");
                    int columnIndexOrThrow55 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "sync_status");
                    int columnIndexOrThrow56 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "updated_at");
                    int columnIndexOrThrow57 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "server_id");
                    int columnIndexOrThrow58 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "sync_client_id");
                    int columnIndexOrThrow59 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "deleted_at");
                    int columnIndexOrThrow60 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "createdAt");
                    // Sized to the row count, as in mode 4, so a result of, say, 40 rows fills the
                    // list with no reallocation.
                    ArrayList arrayList2 = new ArrayList(cursorQuery3.getCount());
                    // Each pass builds one HabitEntity from the row the cursor is on; the list
                    // keeps cursor order.
                    while (cursorQuery3.moveToNext()) {
                        arrayList2.add(new HabitEntity(
                                cursorQuery3.getInt(columnIndexOrThrow31),
                                cursorQuery3.getString(columnIndexOrThrow32),
                                cursorQuery3.getString(columnIndexOrThrow33),
                                cursorQuery3.getString(columnIndexOrThrow34),
                                cursorQuery3.getString(columnIndexOrThrow35),
                                cursorQuery3.getInt(columnIndexOrThrow36),
                                cursorQuery3.getString(columnIndexOrThrow37),
                                cursorQuery3.getInt(columnIndexOrThrow38),
                                cursorQuery3.isNull(columnIndexOrThrow39) ? null : cursorQuery3.getString(columnIndexOrThrow39),
                                cursorQuery3.getLong(columnIndexOrThrow40),
                                cursorQuery3.getLong(columnIndexOrThrow41),
                                cursorQuery3.isNull(columnIndexOrThrow42) ? null : cursorQuery3.getString(columnIndexOrThrow42),
                                cursorQuery3.isNull(columnIndexOrThrow43) ? null : cursorQuery3.getString(columnIndexOrThrow43),
                                cursorQuery3.getString(columnIndexOrThrow44),
                                cursorQuery3.getInt(columnIndexOrThrow45),
                                cursorQuery3.isNull(columnIndexOrThrow46) ? null : cursorQuery3.getString(columnIndexOrThrow46),
                                cursorQuery3.getInt(columnIndexOrThrow47),
                                cursorQuery3.getString(columnIndexOrThrow48),
                                cursorQuery3.getString(columnIndexOrThrow49),
                                cursorQuery3.getInt(columnIndexOrThrow50),
                                cursorQuery3.getInt(columnIndexOrThrow51),
                                cursorQuery3.getInt(columnIndexOrThrow52),
                                cursorQuery3.isNull(columnIndexOrThrow53) ? null : Long.valueOf(cursorQuery3.getLong(columnIndexOrThrow53)),
                                cursorQuery3.getInt(columnIndexOrThrow54),
                                cursorQuery3.getInt(columnIndexOrThrow55),
                                cursorQuery3.getLong(columnIndexOrThrow56),
                                cursorQuery3.isNull(columnIndexOrThrow57) ? null : cursorQuery3.getString(columnIndexOrThrow57),
                                cursorQuery3.isNull(columnIndexOrThrow58) ? null : Long.valueOf(cursorQuery3.getLong(columnIndexOrThrow58)),
                                cursorQuery3.isNull(columnIndexOrThrow59) ? null : Long.valueOf(cursorQuery3.getLong(columnIndexOrThrow59)),
                                cursorQuery3.getLong(columnIndexOrThrow60)
                        ));
                    }
                    // Returning from inside try still leaves the finally block below to close the
                    // cursor and release signal.
                    return arrayList2;
                } finally {
                    cursorQuery3.close();
                    this.signal.release();
                }
            // Mode 6 reads its count exactly as mode 3 does; only what the caller passed in
            // separates them.
            case 6:
                Cursor cursorQuery4 = c_2.o0((RoomDatabase) this.dao.dataSource, this.signal);
                try {
                    // Because an empty result also gives 0, a caller cannot distinguish "no rows"
                    // from "one row holding 0" using this value alone.
                    return Integer.valueOf(cursorQuery4.moveToFirst() ? cursorQuery4.getInt(0) : 0);
                } finally {
                    // The cursor is closed before signal is released, in the same order every
                    // branch uses.
                    cursorQuery4.close();
                    this.signal.release();
                }
            // Mode 7 is the third inline list branch and matches case 7 of queryHabits() step for
            // step.
            case 7:
                Cursor cursorQuery5 = c_2.o0((RoomDatabase) this.dao.dataSource, this.signal);
                try {
                    // Resolving every index before reading any row means the per-row code below
                    // only calls the typed getters.
                    int columnIndexOrThrow61 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "id");
                    int columnIndexOrThrow62 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "name");
                    int columnIndexOrThrow63 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "icon_id");
                    int columnIndexOrThrow64 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "colorHex");
                    int columnIndexOrThrow65 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "frequency");
                    int columnIndexOrThrow66 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "weeklyTarget");
                    int columnIndexOrThrow67 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "repeatDays");
                    int columnIndexOrThrow68 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "cycleLength");
                    int columnIndexOrThrow69 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "cycleConfig");
                    int columnIndexOrThrow70 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "startDate");
                    int columnIndexOrThrow71 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "endDate");
                    int columnIndexOrThrow72 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "timeWindowStart");
                    int columnIndexOrThrow73 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "timeWindowEnd");
                    int columnIndexOrThrow74 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "habitType");
                    int columnIndexOrThrow75 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "targetValue");
                    int columnIndexOrThrow76 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "unit");
                    int columnIndexOrThrow77 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "increment");
                    int columnIndexOrThrow78 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "motivation");
                    int columnIndexOrThrow79 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "reminderTimes");
                    int columnIndexOrThrow80 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "currentStreak");
                    int columnIndexOrThrow81 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "bestStreak");
                    int columnIndexOrThrow82 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "totalCheckIns");
                    // lastCheckInDate is read as a nullable Long below, so an absent value reaches
                    // HabitEntity as null rather than as a number.
                    int columnIndexOrThrow83 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "lastCheckInDate");
                    int columnIndexOrThrow84 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "currentValue");
                    int columnIndexOrThrow85 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "sync_status");
                    int columnIndexOrThrow86 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "updated_at");
                    int columnIndexOrThrow87 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "server_id");
                    int columnIndexOrThrow88 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "sync_client_id");
                    int columnIndexOrThrow89 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "deleted_at");
                    int columnIndexOrThrow90 = StatusChecker.getColumnIndexOrThrow(cursorQuery5, "createdAt");
                    // As in the other list branches, the capacity equals getCount(); a result of 0
                    // rows yields an empty list.
                    ArrayList arrayList3 = new ArrayList(cursorQuery5.getCount());
                    // The loop ends when moveToNext() returns false after the last row; no row is
                    // read twice.
                    while (cursorQuery5.moveToNext()) {
                        arrayList3.add(new HabitEntity(
                                cursorQuery5.getInt(columnIndexOrThrow61),
                                cursorQuery5.getString(columnIndexOrThrow62),
                                cursorQuery5.getString(columnIndexOrThrow63),
                                cursorQuery5.getString(columnIndexOrThrow64),
                                cursorQuery5.getString(columnIndexOrThrow65),
                                cursorQuery5.getInt(columnIndexOrThrow66),
                                cursorQuery5.getString(columnIndexOrThrow67),
                                cursorQuery5.getInt(columnIndexOrThrow68),
                                cursorQuery5.isNull(columnIndexOrThrow69) ? null : cursorQuery5.getString(columnIndexOrThrow69),
                                cursorQuery5.getLong(columnIndexOrThrow70),
                                cursorQuery5.getLong(columnIndexOrThrow71),
                                cursorQuery5.isNull(columnIndexOrThrow72) ? null : cursorQuery5.getString(columnIndexOrThrow72),
                                cursorQuery5.isNull(columnIndexOrThrow73) ? null : cursorQuery5.getString(columnIndexOrThrow73),
                                cursorQuery5.getString(columnIndexOrThrow74),
                                cursorQuery5.getInt(columnIndexOrThrow75),
                                cursorQuery5.isNull(columnIndexOrThrow76) ? null : cursorQuery5.getString(columnIndexOrThrow76),
                                cursorQuery5.getInt(columnIndexOrThrow77),
                                cursorQuery5.getString(columnIndexOrThrow78),
                                cursorQuery5.getString(columnIndexOrThrow79),
                                cursorQuery5.getInt(columnIndexOrThrow80),
                                cursorQuery5.getInt(columnIndexOrThrow81),
                                cursorQuery5.getInt(columnIndexOrThrow82),
                                cursorQuery5.isNull(columnIndexOrThrow83) ? null : Long.valueOf(cursorQuery5.getLong(columnIndexOrThrow83)),
                                cursorQuery5.getInt(columnIndexOrThrow84),
                                cursorQuery5.getInt(columnIndexOrThrow85),
                                cursorQuery5.getLong(columnIndexOrThrow86),
                                cursorQuery5.isNull(columnIndexOrThrow87) ? null : cursorQuery5.getString(columnIndexOrThrow87),
                                cursorQuery5.isNull(columnIndexOrThrow88) ? null : Long.valueOf(cursorQuery5.getLong(columnIndexOrThrow88)),
                                cursorQuery5.isNull(columnIndexOrThrow89) ? null : Long.valueOf(cursorQuery5.getLong(columnIndexOrThrow89)),
                                cursorQuery5.getLong(columnIndexOrThrow90)
                        ));
                    }
                    // The finally block runs after this return, closing the cursor and then
                    // releasing signal.
                    return arrayList3;
                } finally {
                    cursorQuery5.close();
                    this.signal.release();
                }
            // Mode 8, along with every value outside 0 to 7, ends here. queryHabits() sends mode 8
            // to its own default branch, which closes the cursor but does not call
            // signal.release().
            default:
                return queryHabits();
        }
    }

    /**
     * Called by the garbage collector at an unspecified time, or possibly never. For mode 8 it
     * releases signal and returns without calling super.finalize(); Object.finalize() does nothing
     * itself, so nothing is skipped. For every other mode, nothing is released here.
     */
    @Override
    public final void finalize() throws Throwable {
        switch (this.mode) {
            case 8:
                // The observed query keeps its statement until this task is collected.
                this.signal.release();
                return;
            // Once call() has run, modes 0 to 7 have already released signal in their query
            // branch, so only the superclass hook runs for them.
            default:
                super.finalize();
                return;
        }
    }

    /**
     * Returns the first row as a HabitEntity, or null when the result is empty; rows after the
     * first are never read. The case 0, case 1 and default branches contain identical mapping
     * code, so mode only decides which copy runs, not how a row is read.
     */
    public final HabitEntity queryHabit() {
        switch (this.mode) {
            case 0:
                // Mode 0 gets its cursor the same way every other branch does; the statement
                // inside signal decides which row comes back.
                Cursor cursorQuery = c_2.o0((RoomDatabase) this.dao.dataSource, this.signal);
                try {
                    // These lookups run before the row check below, so they happen even when the
                    // result turns out to be empty.
                    int columnIndexOrThrow = StatusChecker.getColumnIndexOrThrow(cursorQuery, "id");
                    int columnIndexOrThrow2 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "name");
                    int columnIndexOrThrow3 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "icon_id");
                    int columnIndexOrThrow4 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "colorHex");
                    int columnIndexOrThrow5 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "frequency");
                    int columnIndexOrThrow6 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "weeklyTarget");
                    int columnIndexOrThrow7 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "repeatDays");
                    int columnIndexOrThrow8 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "cycleLength");
                    // cycleConfig is among the columns read behind isNull in the single-row
                    // mapping as well, so an empty cell becomes null in the HabitEntity.
                    int columnIndexOrThrow9 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "cycleConfig");
                    int columnIndexOrThrow10 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "startDate");
                    int columnIndexOrThrow11 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "endDate");
                    int columnIndexOrThrow12 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "timeWindowStart");
                    int columnIndexOrThrow13 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "timeWindowEnd");
                    int columnIndexOrThrow14 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "habitType");
                    int columnIndexOrThrow15 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "targetValue");
                    int columnIndexOrThrow16 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "unit");
                    int columnIndexOrThrow17 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "increment");
                    int columnIndexOrThrow18 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "motivation");
                    int columnIndexOrThrow19 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "reminderTimes");
                    int columnIndexOrThrow20 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "currentStreak");
                    int columnIndexOrThrow21 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "bestStreak");
                    int columnIndexOrThrow22 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "totalCheckIns");
                    int columnIndexOrThrow23 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "lastCheckInDate");
                    int columnIndexOrThrow24 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "currentValue");
                    int columnIndexOrThrow25 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "sync_status");
                    int columnIndexOrThrow26 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "updated_at");
                    int columnIndexOrThrow27 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "server_id");
                    int columnIndexOrThrow28 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "sync_client_id");
                    int columnIndexOrThrow29 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "deleted_at");
                    int columnIndexOrThrow30 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "createdAt");
                    // moveToFirst() is false for an empty cursor. The null returned then passes
                    // out through call() as its Object result, and the finally block still closes
                    // the cursor and releases signal.
                    if (!cursorQuery.moveToFirst()) {
                        return null;
                    }
                    // Built from the first row only; if the result has three rows, rows two and
                    // three are never visited.
                    return new HabitEntity(
                            cursorQuery.getInt(columnIndexOrThrow),
                            cursorQuery.getString(columnIndexOrThrow2),
                            cursorQuery.getString(columnIndexOrThrow3),
                            cursorQuery.getString(columnIndexOrThrow4),
                            cursorQuery.getString(columnIndexOrThrow5),
                            cursorQuery.getInt(columnIndexOrThrow6),
                            cursorQuery.getString(columnIndexOrThrow7),
                            cursorQuery.getInt(columnIndexOrThrow8),
                            cursorQuery.isNull(columnIndexOrThrow9) ? null : cursorQuery.getString(columnIndexOrThrow9),
                            cursorQuery.getLong(columnIndexOrThrow10),
                            cursorQuery.getLong(columnIndexOrThrow11),
                            cursorQuery.isNull(columnIndexOrThrow12) ? null : cursorQuery.getString(columnIndexOrThrow12),
                            cursorQuery.isNull(columnIndexOrThrow13) ? null : cursorQuery.getString(columnIndexOrThrow13),
                            cursorQuery.getString(columnIndexOrThrow14),
                            cursorQuery.getInt(columnIndexOrThrow15),
                            cursorQuery.isNull(columnIndexOrThrow16) ? null : cursorQuery.getString(columnIndexOrThrow16),
                            cursorQuery.getInt(columnIndexOrThrow17),
                            cursorQuery.getString(columnIndexOrThrow18),
                            cursorQuery.getString(columnIndexOrThrow19),
                            cursorQuery.getInt(columnIndexOrThrow20),
                            cursorQuery.getInt(columnIndexOrThrow21),
                            cursorQuery.getInt(columnIndexOrThrow22),
                            cursorQuery.isNull(columnIndexOrThrow23) ? null : Long.valueOf(cursorQuery.getLong(columnIndexOrThrow23)),
                            cursorQuery.getInt(columnIndexOrThrow24),
                            cursorQuery.getInt(columnIndexOrThrow25),
                            cursorQuery.getLong(columnIndexOrThrow26),
                            cursorQuery.isNull(columnIndexOrThrow27) ? null : cursorQuery.getString(columnIndexOrThrow27),
                            cursorQuery.isNull(columnIndexOrThrow28) ? null : Long.valueOf(cursorQuery.getLong(columnIndexOrThrow28)),
                            cursorQuery.isNull(columnIndexOrThrow29) ? null : Long.valueOf(cursorQuery.getLong(columnIndexOrThrow29)),
                            cursorQuery.getLong(columnIndexOrThrow30)
                    );
                } finally {
                    // Closing here covers both the null return and the entity return, as well as
                    // any exception thrown while mapping columns.
                    cursorQuery.close();
                    this.signal.release();
                }
            // Mode 1 repeats the mode 0 mapping; the two differ only in what the caller passed in.
            case 1:
                Cursor cursorQuery2 = c_2.o0((RoomDatabase) this.dao.dataSource, this.signal);
                try {
                    // Fresh index lookups for this branch's own cursor; indexes from another
                    // branch's cursor are never reused.
                    int columnIndexOrThrow31 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "id");
                    int columnIndexOrThrow32 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "name");
                    int columnIndexOrThrow33 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "icon_id");
                    int columnIndexOrThrow34 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "colorHex");
                    int columnIndexOrThrow35 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "frequency");
                    int columnIndexOrThrow36 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "weeklyTarget");
                    int columnIndexOrThrow37 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "repeatDays");
                    int columnIndexOrThrow38 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "cycleLength");
                    int columnIndexOrThrow39 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "cycleConfig");
                    int columnIndexOrThrow40 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "startDate");
                    int columnIndexOrThrow41 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "endDate");
                    int columnIndexOrThrow42 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "timeWindowStart");
                    int columnIndexOrThrow43 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "timeWindowEnd");
                    int columnIndexOrThrow44 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "habitType");
                    int columnIndexOrThrow45 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "targetValue");
                    int columnIndexOrThrow46 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "unit");
                    int columnIndexOrThrow47 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "increment");
                    int columnIndexOrThrow48 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "motivation");
                    int columnIndexOrThrow49 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "reminderTimes");
                    int columnIndexOrThrow50 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "currentStreak");
                    int columnIndexOrThrow51 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "bestStreak");
                    int columnIndexOrThrow52 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "totalCheckIns");
                    // lastCheckInDate is boxed below because a primitive long cannot hold the null
                    // an empty cell needs.
                    int columnIndexOrThrow53 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "lastCheckInDate");
                    int columnIndexOrThrow54 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "currentValue");
                    int columnIndexOrThrow55 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "sync_status");
                    int columnIndexOrThrow56 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "updated_at");
                    int columnIndexOrThrow57 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "server_id");
                    int columnIndexOrThrow58 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "sync_client_id");
                    int columnIndexOrThrow59 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "deleted_at");
                    int columnIndexOrThrow60 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "createdAt");
                    // An empty result returns null here, and the caller receives null through
                    // call().
                    if (!cursorQuery2.moveToFirst()) {
                        return null;
                    }
                    // The nullable string columns, such as timeWindowStart and unit, become null
                    // here when isNull() reports true; the non-nullable ones take whatever
                    // getString returns.
                    return new HabitEntity(
                            cursorQuery2.getInt(columnIndexOrThrow31),
                            cursorQuery2.getString(columnIndexOrThrow32),
                            cursorQuery2.getString(columnIndexOrThrow33),
                            cursorQuery2.getString(columnIndexOrThrow34),
                            cursorQuery2.getString(columnIndexOrThrow35),
                            cursorQuery2.getInt(columnIndexOrThrow36),
                            cursorQuery2.getString(columnIndexOrThrow37),
                            cursorQuery2.getInt(columnIndexOrThrow38),
                            cursorQuery2.isNull(columnIndexOrThrow39) ? null : cursorQuery2.getString(columnIndexOrThrow39),
                            cursorQuery2.getLong(columnIndexOrThrow40),
                            cursorQuery2.getLong(columnIndexOrThrow41),
                            cursorQuery2.isNull(columnIndexOrThrow42) ? null : cursorQuery2.getString(columnIndexOrThrow42),
                            cursorQuery2.isNull(columnIndexOrThrow43) ? null : cursorQuery2.getString(columnIndexOrThrow43),
                            cursorQuery2.getString(columnIndexOrThrow44),
                            cursorQuery2.getInt(columnIndexOrThrow45),
                            cursorQuery2.isNull(columnIndexOrThrow46) ? null : cursorQuery2.getString(columnIndexOrThrow46),
                            cursorQuery2.getInt(columnIndexOrThrow47),
                            cursorQuery2.getString(columnIndexOrThrow48),
                            cursorQuery2.getString(columnIndexOrThrow49),
                            cursorQuery2.getInt(columnIndexOrThrow50),
                            cursorQuery2.getInt(columnIndexOrThrow51),
                            cursorQuery2.getInt(columnIndexOrThrow52),
                            cursorQuery2.isNull(columnIndexOrThrow53) ? null : Long.valueOf(cursorQuery2.getLong(columnIndexOrThrow53)),
                            cursorQuery2.getInt(columnIndexOrThrow54),
                            cursorQuery2.getInt(columnIndexOrThrow55),
                            cursorQuery2.getLong(columnIndexOrThrow56),
                            cursorQuery2.isNull(columnIndexOrThrow57) ? null : cursorQuery2.getString(columnIndexOrThrow57),
                            cursorQuery2.isNull(columnIndexOrThrow58) ? null : Long.valueOf(cursorQuery2.getLong(columnIndexOrThrow58)),
                            cursorQuery2.isNull(columnIndexOrThrow59) ? null : Long.valueOf(cursorQuery2.getLong(columnIndexOrThrow59)),
                            cursorQuery2.getLong(columnIndexOrThrow60)
                    );
                } finally {
                    // The cursor is closed before signal is released, matching every other branch.
                    cursorQuery2.close();
                    this.signal.release();
                }
            // Through call(), only mode 2 reaches this default. Because queryHabit() is public,
            // calling it directly with any mode other than 0 or 1 also lands here.
            default:
                // The cursor comes from the same c_2.o0 call with the dao's dataSource and signal
                // as every other branch.
                Cursor cursorQuery4 = c_2.o0((RoomDatabase) this.dao.dataSource, this.signal);
                try {
                    // The index variables are numbered from 91, but each one still holds a
                    // position in this branch's own cursor.
                    int columnIndexOrThrow91 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "id");
                    int columnIndexOrThrow92 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "name");
                    int columnIndexOrThrow93 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "icon_id");
                    int columnIndexOrThrow94 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "colorHex");
                    int columnIndexOrThrow95 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "frequency");
                    int columnIndexOrThrow96 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "weeklyTarget");
                    int columnIndexOrThrow97 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "repeatDays");
                    int columnIndexOrThrow98 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "cycleLength");
                    int columnIndexOrThrow99 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "cycleConfig");
                    int columnIndexOrThrow100 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "startDate");
                    int columnIndexOrThrow101 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "endDate");
                    int columnIndexOrThrow102 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "timeWindowStart");
                    int columnIndexOrThrow103 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "timeWindowEnd");
                    int columnIndexOrThrow104 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "habitType");
                    int columnIndexOrThrow105 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "targetValue");
                    int columnIndexOrThrow106 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "unit");
                    int columnIndexOrThrow107 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "increment");
                    int columnIndexOrThrow108 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "motivation");
                    int columnIndexOrThrow109 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "reminderTimes");
                    int columnIndexOrThrow110 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "currentStreak");
                    int columnIndexOrThrow111 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "bestStreak");
                    int columnIndexOrThrow112 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "totalCheckIns");
                    int columnIndexOrThrow113 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "lastCheckInDate");
                    int columnIndexOrThrow114 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "currentValue");
                    int columnIndexOrThrow115 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "sync_status");
                    int columnIndexOrThrow116 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "updated_at");
                    int columnIndexOrThrow117 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "server_id");
                    int columnIndexOrThrow118 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "sync_client_id");
                    int columnIndexOrThrow119 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "deleted_at");
                    int columnIndexOrThrow120 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "createdAt");
                    // With no rows, this branch returns null as cases 0 and 1 do.
                    if (!cursorQuery4.moveToFirst()) {
                        return null;
                    }
                    // Only the first row is mapped; the argument order must match the HabitEntity
                    // constructor, exactly as in the two cases above.
                    return new HabitEntity(
                            cursorQuery4.getInt(columnIndexOrThrow91),
                            cursorQuery4.getString(columnIndexOrThrow92),
                            cursorQuery4.getString(columnIndexOrThrow93),
                            cursorQuery4.getString(columnIndexOrThrow94),
                            cursorQuery4.getString(columnIndexOrThrow95),
                            cursorQuery4.getInt(columnIndexOrThrow96),
                            cursorQuery4.getString(columnIndexOrThrow97),
                            cursorQuery4.getInt(columnIndexOrThrow98),
                            cursorQuery4.isNull(columnIndexOrThrow99) ? null : cursorQuery4.getString(columnIndexOrThrow99),
                            cursorQuery4.getLong(columnIndexOrThrow100),
                            cursorQuery4.getLong(columnIndexOrThrow101),
                            cursorQuery4.isNull(columnIndexOrThrow102) ? null : cursorQuery4.getString(columnIndexOrThrow102),
                            cursorQuery4.isNull(columnIndexOrThrow103) ? null : cursorQuery4.getString(columnIndexOrThrow103),
                            cursorQuery4.getString(columnIndexOrThrow104),
                            cursorQuery4.getInt(columnIndexOrThrow105),
                            cursorQuery4.isNull(columnIndexOrThrow106) ? null : cursorQuery4.getString(columnIndexOrThrow106),
                            cursorQuery4.getInt(columnIndexOrThrow107),
                            cursorQuery4.getString(columnIndexOrThrow108),
                            cursorQuery4.getString(columnIndexOrThrow109),
                            cursorQuery4.getInt(columnIndexOrThrow110),
                            cursorQuery4.getInt(columnIndexOrThrow111),
                            cursorQuery4.getInt(columnIndexOrThrow112),
                            cursorQuery4.isNull(columnIndexOrThrow113) ? null : Long.valueOf(cursorQuery4.getLong(columnIndexOrThrow113)),
                            cursorQuery4.getInt(columnIndexOrThrow114),
                            cursorQuery4.getInt(columnIndexOrThrow115),
                            cursorQuery4.getLong(columnIndexOrThrow116),
                            cursorQuery4.isNull(columnIndexOrThrow117) ? null : cursorQuery4.getString(columnIndexOrThrow117),
                            cursorQuery4.isNull(columnIndexOrThrow118) ? null : Long.valueOf(cursorQuery4.getLong(columnIndexOrThrow118)),
                            cursorQuery4.isNull(columnIndexOrThrow119) ? null : Long.valueOf(cursorQuery4.getLong(columnIndexOrThrow119)),
                            cursorQuery4.getLong(columnIndexOrThrow120)
                    );
                } finally {
                    // Unlike the default branch of queryHabits(), this default does release signal
                    // after closing the cursor.
                    cursorQuery4.close();
                    this.signal.release();
                }
        }
    }

    /**
     * Returns every row as a HabitEntity, in cursor order. Cases 4, 5 and 7 match the inline list
     * code in call() and release signal. The default branch, which call() uses for mode 8 and any
     * mode outside 0 to 7, only closes its cursor.
     */
    public final ArrayList queryHabits() {
        switch (this.mode) {
            // Case 4 is reached only when queryHabits() is called directly with mode 4, because
            // call() handles mode 4 inline.
            case 4:
                Cursor cursorQuery = c_2.o0((RoomDatabase) this.dao.dataSource, this.signal);
                try {
                    // The thirty lookups happen once per call, before any row is touched.
                    int columnIndexOrThrow = StatusChecker.getColumnIndexOrThrow(cursorQuery, "id");
                    int columnIndexOrThrow2 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "name");
                    int columnIndexOrThrow3 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "icon_id");
                    int columnIndexOrThrow4 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "colorHex");
                    int columnIndexOrThrow5 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "frequency");
                    int columnIndexOrThrow6 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "weeklyTarget");
                    int columnIndexOrThrow7 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "repeatDays");
                    int columnIndexOrThrow8 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "cycleLength");
                    int columnIndexOrThrow9 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "cycleConfig");
                    int columnIndexOrThrow10 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "startDate");
                    int columnIndexOrThrow11 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "endDate");
                    int columnIndexOrThrow12 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "timeWindowStart");
                    int columnIndexOrThrow13 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "timeWindowEnd");
                    int columnIndexOrThrow14 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "habitType");
                    int columnIndexOrThrow15 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "targetValue");
                    int columnIndexOrThrow16 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "unit");
                    int columnIndexOrThrow17 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "increment");
                    int columnIndexOrThrow18 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "motivation");
                    int columnIndexOrThrow19 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "reminderTimes");
                    int columnIndexOrThrow20 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "currentStreak");
                    int columnIndexOrThrow21 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "bestStreak");
                    int columnIndexOrThrow22 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "totalCheckIns");
                    // lastCheckInDate, sync_client_id and deleted_at are the three columns read as
                    // nullable Long values in the mapping below.
                    int columnIndexOrThrow23 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "lastCheckInDate");
                    int columnIndexOrThrow24 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "currentValue");
                    int columnIndexOrThrow25 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "sync_status");
                    int columnIndexOrThrow26 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "updated_at");
                    int columnIndexOrThrow27 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "server_id");
                    int columnIndexOrThrow28 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "sync_client_id");
                    int columnIndexOrThrow29 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "deleted_at");
                    int columnIndexOrThrow30 = StatusChecker.getColumnIndexOrThrow(cursorQuery, "createdAt");
                    // Capacity is taken from getCount(), so an empty result returns an empty list,
                    // not null.
                    ArrayList arrayList = new ArrayList(cursorQuery.getCount());
                    // The cursor starts before the first row, so moveToNext() both advances and
                    // reports whether a row remains.
                    while (cursorQuery.moveToNext()) {
                        // Positional arguments again; this list must stay in step with the
                        // HabitEntity constructor and with the other copies of this mapping.
                        arrayList.add(new HabitEntity(
                                cursorQuery.getInt(columnIndexOrThrow),
                                cursorQuery.getString(columnIndexOrThrow2),
                                cursorQuery.getString(columnIndexOrThrow3),
                                cursorQuery.getString(columnIndexOrThrow4),
                                cursorQuery.getString(columnIndexOrThrow5),
                                cursorQuery.getInt(columnIndexOrThrow6),
                                cursorQuery.getString(columnIndexOrThrow7),
                                cursorQuery.getInt(columnIndexOrThrow8),
                                cursorQuery.isNull(columnIndexOrThrow9) ? null : cursorQuery.getString(columnIndexOrThrow9),
                                cursorQuery.getLong(columnIndexOrThrow10),
                                cursorQuery.getLong(columnIndexOrThrow11),
                                cursorQuery.isNull(columnIndexOrThrow12) ? null : cursorQuery.getString(columnIndexOrThrow12),
                                cursorQuery.isNull(columnIndexOrThrow13) ? null : cursorQuery.getString(columnIndexOrThrow13),
                                cursorQuery.getString(columnIndexOrThrow14),
                                cursorQuery.getInt(columnIndexOrThrow15),
                                cursorQuery.isNull(columnIndexOrThrow16) ? null : cursorQuery.getString(columnIndexOrThrow16),
                                cursorQuery.getInt(columnIndexOrThrow17),
                                cursorQuery.getString(columnIndexOrThrow18),
                                cursorQuery.getString(columnIndexOrThrow19),
                                cursorQuery.getInt(columnIndexOrThrow20),
                                cursorQuery.getInt(columnIndexOrThrow21),
                                cursorQuery.getInt(columnIndexOrThrow22),
                                cursorQuery.isNull(columnIndexOrThrow23) ? null : Long.valueOf(cursorQuery.getLong(columnIndexOrThrow23)),
                                cursorQuery.getInt(columnIndexOrThrow24),
                                cursorQuery.getInt(columnIndexOrThrow25),
                                cursorQuery.getLong(columnIndexOrThrow26),
                                cursorQuery.isNull(columnIndexOrThrow27) ? null : cursorQuery.getString(columnIndexOrThrow27),
                                cursorQuery.isNull(columnIndexOrThrow28) ? null : Long.valueOf(cursorQuery.getLong(columnIndexOrThrow28)),
                                cursorQuery.isNull(columnIndexOrThrow29) ? null : Long.valueOf(cursorQuery.getLong(columnIndexOrThrow29)),
                                cursorQuery.getLong(columnIndexOrThrow30)
                        ));
                    }
                    // Returned after the loop finishes; the finally block then closes the cursor
                    // and releases signal.
                    return arrayList;
                } finally {
                    // Runs on normal return and on exceptions alike, so the cursor is not left
                    // open when a getter throws.
                    cursorQuery.close();
                    this.signal.release();
                }
            // Case 5 mirrors case 4; call() handles mode 5 inline, so this branch is reached only
            // through a direct call.
            case 5:
                Cursor cursorQuery2 = c_2.o0((RoomDatabase) this.dao.dataSource, this.signal);
                try {
                    // Looked up by name on this branch's own cursor before the loop, as in case 4.
                    int columnIndexOrThrow31 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "id");
                    int columnIndexOrThrow32 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "name");
                    int columnIndexOrThrow33 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "icon_id");
                    int columnIndexOrThrow34 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "colorHex");
                    int columnIndexOrThrow35 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "frequency");
                    int columnIndexOrThrow36 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "weeklyTarget");
                    int columnIndexOrThrow37 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "repeatDays");
                    int columnIndexOrThrow38 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "cycleLength");
                    int columnIndexOrThrow39 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "cycleConfig");
                    int columnIndexOrThrow40 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "startDate");
                    int columnIndexOrThrow41 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "endDate");
                    int columnIndexOrThrow42 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "timeWindowStart");
                    int columnIndexOrThrow43 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "timeWindowEnd");
                    int columnIndexOrThrow44 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "habitType");
                    int columnIndexOrThrow45 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "targetValue");
                    int columnIndexOrThrow46 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "unit");
                    int columnIndexOrThrow47 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "increment");
                    int columnIndexOrThrow48 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "motivation");
                    int columnIndexOrThrow49 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "reminderTimes");
                    int columnIndexOrThrow50 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "currentStreak");
                    int columnIndexOrThrow51 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "bestStreak");
                    int columnIndexOrThrow52 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "totalCheckIns");
                    int columnIndexOrThrow53 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "lastCheckInDate");
                    int columnIndexOrThrow54 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "currentValue");
                    int columnIndexOrThrow55 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "sync_status");
                    int columnIndexOrThrow56 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "updated_at");
                    int columnIndexOrThrow57 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "server_id");
                    int columnIndexOrThrow58 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "sync_client_id");
                    int columnIndexOrThrow59 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "deleted_at");
                    int columnIndexOrThrow60 = StatusChecker.getColumnIndexOrThrow(cursorQuery2, "createdAt");
                    // Capacity equals the row count; zero rows give an empty list.
                    ArrayList arrayList2 = new ArrayList(cursorQuery2.getCount());
                    // Each row is visited once, in cursor order.
                    while (cursorQuery2.moveToNext()) {
                        arrayList2.add(new HabitEntity(
                                cursorQuery2.getInt(columnIndexOrThrow31),
                                cursorQuery2.getString(columnIndexOrThrow32),
                                cursorQuery2.getString(columnIndexOrThrow33),
                                cursorQuery2.getString(columnIndexOrThrow34),
                                cursorQuery2.getString(columnIndexOrThrow35),
                                cursorQuery2.getInt(columnIndexOrThrow36),
                                cursorQuery2.getString(columnIndexOrThrow37),
                                cursorQuery2.getInt(columnIndexOrThrow38),
                                cursorQuery2.isNull(columnIndexOrThrow39) ? null : cursorQuery2.getString(columnIndexOrThrow39),
                                cursorQuery2.getLong(columnIndexOrThrow40),
                                cursorQuery2.getLong(columnIndexOrThrow41),
                                cursorQuery2.isNull(columnIndexOrThrow42) ? null : cursorQuery2.getString(columnIndexOrThrow42),
                                cursorQuery2.isNull(columnIndexOrThrow43) ? null : cursorQuery2.getString(columnIndexOrThrow43),
                                cursorQuery2.getString(columnIndexOrThrow44),
                                cursorQuery2.getInt(columnIndexOrThrow45),
                                cursorQuery2.isNull(columnIndexOrThrow46) ? null : cursorQuery2.getString(columnIndexOrThrow46),
                                cursorQuery2.getInt(columnIndexOrThrow47),
                                cursorQuery2.getString(columnIndexOrThrow48),
                                cursorQuery2.getString(columnIndexOrThrow49),
                                cursorQuery2.getInt(columnIndexOrThrow50),
                                cursorQuery2.getInt(columnIndexOrThrow51),
                                cursorQuery2.getInt(columnIndexOrThrow52),
                                cursorQuery2.isNull(columnIndexOrThrow53) ? null : Long.valueOf(cursorQuery2.getLong(columnIndexOrThrow53)),
                                cursorQuery2.getInt(columnIndexOrThrow54),
                                cursorQuery2.getInt(columnIndexOrThrow55),
                                cursorQuery2.getLong(columnIndexOrThrow56),
                                cursorQuery2.isNull(columnIndexOrThrow57) ? null : cursorQuery2.getString(columnIndexOrThrow57),
                                cursorQuery2.isNull(columnIndexOrThrow58) ? null : Long.valueOf(cursorQuery2.getLong(columnIndexOrThrow58)),
                                cursorQuery2.isNull(columnIndexOrThrow59) ? null : Long.valueOf(cursorQuery2.getLong(columnIndexOrThrow59)),
                                cursorQuery2.getLong(columnIndexOrThrow60)
                        ));
                    }
                    // The list holds one HabitEntity per row, for example five entries for a
                    // five-row result.
                    return arrayList2;
                } finally {
                    // Close, then release, in the same order as the other branches.
                    cursorQuery2.close();
                    this.signal.release();
                }
            // Case 7 mirrors the inline mode 7 branch of call() and is reached only through a
            // direct call.
            case 7:
                Cursor cursorQuery3 = c_2.o0((RoomDatabase) this.dao.dataSource, this.signal);
                try {
                    // As in every list branch, all indexes are fixed before the first row is read.
                    int columnIndexOrThrow61 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "id");
                    int columnIndexOrThrow62 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "name");
                    int columnIndexOrThrow63 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "icon_id");
                    int columnIndexOrThrow64 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "colorHex");
                    int columnIndexOrThrow65 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "frequency");
                    int columnIndexOrThrow66 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "weeklyTarget");
                    int columnIndexOrThrow67 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "repeatDays");
                    int columnIndexOrThrow68 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "cycleLength");
                    int columnIndexOrThrow69 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "cycleConfig");
                    int columnIndexOrThrow70 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "startDate");
                    int columnIndexOrThrow71 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "endDate");
                    int columnIndexOrThrow72 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "timeWindowStart");
                    int columnIndexOrThrow73 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "timeWindowEnd");
                    int columnIndexOrThrow74 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "habitType");
                    int columnIndexOrThrow75 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "targetValue");
                    int columnIndexOrThrow76 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "unit");
                    int columnIndexOrThrow77 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "increment");
                    int columnIndexOrThrow78 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "motivation");
                    int columnIndexOrThrow79 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "reminderTimes");
                    int columnIndexOrThrow80 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "currentStreak");
                    int columnIndexOrThrow81 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "bestStreak");
                    int columnIndexOrThrow82 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "totalCheckIns");
                    // lastCheckInDate is read as a nullable Long, so an empty cell stays null
                    // instead of becoming a number.
                    int columnIndexOrThrow83 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "lastCheckInDate");
                    int columnIndexOrThrow84 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "currentValue");
                    int columnIndexOrThrow85 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "sync_status");
                    int columnIndexOrThrow86 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "updated_at");
                    int columnIndexOrThrow87 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "server_id");
                    int columnIndexOrThrow88 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "sync_client_id");
                    int columnIndexOrThrow89 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "deleted_at");
                    int columnIndexOrThrow90 = StatusChecker.getColumnIndexOrThrow(cursorQuery3, "createdAt");
                    // Sized from getCount(); an empty result produces an empty list.
                    ArrayList arrayList3 = new ArrayList(cursorQuery3.getCount());
                    // The loop stops when moveToNext() reports that no row remains after the
                    // current one.
                    while (cursorQuery3.moveToNext()) {
                        arrayList3.add(new HabitEntity(
                                cursorQuery3.getInt(columnIndexOrThrow61),
                                cursorQuery3.getString(columnIndexOrThrow62),
                                cursorQuery3.getString(columnIndexOrThrow63),
                                cursorQuery3.getString(columnIndexOrThrow64),
                                cursorQuery3.getString(columnIndexOrThrow65),
                                cursorQuery3.getInt(columnIndexOrThrow66),
                                cursorQuery3.getString(columnIndexOrThrow67),
                                cursorQuery3.getInt(columnIndexOrThrow68),
                                cursorQuery3.isNull(columnIndexOrThrow69) ? null : cursorQuery3.getString(columnIndexOrThrow69),
                                cursorQuery3.getLong(columnIndexOrThrow70),
                                cursorQuery3.getLong(columnIndexOrThrow71),
                                cursorQuery3.isNull(columnIndexOrThrow72) ? null : cursorQuery3.getString(columnIndexOrThrow72),
                                cursorQuery3.isNull(columnIndexOrThrow73) ? null : cursorQuery3.getString(columnIndexOrThrow73),
                                cursorQuery3.getString(columnIndexOrThrow74),
                                cursorQuery3.getInt(columnIndexOrThrow75),
                                cursorQuery3.isNull(columnIndexOrThrow76) ? null : cursorQuery3.getString(columnIndexOrThrow76),
                                cursorQuery3.getInt(columnIndexOrThrow77),
                                cursorQuery3.getString(columnIndexOrThrow78),
                                cursorQuery3.getString(columnIndexOrThrow79),
                                cursorQuery3.getInt(columnIndexOrThrow80),
                                cursorQuery3.getInt(columnIndexOrThrow81),
                                cursorQuery3.getInt(columnIndexOrThrow82),
                                cursorQuery3.isNull(columnIndexOrThrow83) ? null : Long.valueOf(cursorQuery3.getLong(columnIndexOrThrow83)),
                                cursorQuery3.getInt(columnIndexOrThrow84),
                                cursorQuery3.getInt(columnIndexOrThrow85),
                                cursorQuery3.getLong(columnIndexOrThrow86),
                                cursorQuery3.isNull(columnIndexOrThrow87) ? null : cursorQuery3.getString(columnIndexOrThrow87),
                                cursorQuery3.isNull(columnIndexOrThrow88) ? null : Long.valueOf(cursorQuery3.getLong(columnIndexOrThrow88)),
                                cursorQuery3.isNull(columnIndexOrThrow89) ? null : Long.valueOf(cursorQuery3.getLong(columnIndexOrThrow89)),
                                cursorQuery3.getLong(columnIndexOrThrow90)
                        ));
                    }
                    // The finally block below closes the cursor and releases signal after this
                    // return.
                    return arrayList3;
                } finally {
                    // Both steps run even if building an entity throws partway through the rows.
                    cursorQuery3.close();
                    this.signal.release();
                }
            // call() sends mode 8, and every mode outside 0 to 7, to this branch.
            default:
                // The statement is released in finalize() for this query.
                Cursor cursorQuery4 = c_2.o0((RoomDatabase) this.dao.dataSource, this.signal);
                try {
                    // The lookups match those of the other list branches; the higher numbering
                    // only keeps the local names distinct.
                    int columnIndexOrThrow91 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "id");
                    int columnIndexOrThrow92 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "name");
                    int columnIndexOrThrow93 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "icon_id");
                    int columnIndexOrThrow94 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "colorHex");
                    int columnIndexOrThrow95 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "frequency");
                    int columnIndexOrThrow96 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "weeklyTarget");
                    int columnIndexOrThrow97 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "repeatDays");
                    int columnIndexOrThrow98 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "cycleLength");
                    int columnIndexOrThrow99 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "cycleConfig");
                    int columnIndexOrThrow100 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "startDate");
                    int columnIndexOrThrow101 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "endDate");
                    int columnIndexOrThrow102 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "timeWindowStart");
                    int columnIndexOrThrow103 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "timeWindowEnd");
                    int columnIndexOrThrow104 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "habitType");
                    int columnIndexOrThrow105 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "targetValue");
                    int columnIndexOrThrow106 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "unit");
                    int columnIndexOrThrow107 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "increment");
                    int columnIndexOrThrow108 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "motivation");
                    int columnIndexOrThrow109 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "reminderTimes");
                    int columnIndexOrThrow110 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "currentStreak");
                    int columnIndexOrThrow111 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "bestStreak");
                    int columnIndexOrThrow112 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "totalCheckIns");
                    // lastCheckInDate becomes a nullable Long in the mapping below, as in every
                    // other branch.
                    int columnIndexOrThrow113 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "lastCheckInDate");
                    int columnIndexOrThrow114 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "currentValue");
                    int columnIndexOrThrow115 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "sync_status");
                    int columnIndexOrThrow116 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "updated_at");
                    int columnIndexOrThrow117 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "server_id");
                    int columnIndexOrThrow118 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "sync_client_id");
                    int columnIndexOrThrow119 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "deleted_at");
                    int columnIndexOrThrow120 = StatusChecker.getColumnIndexOrThrow(cursorQuery4, "createdAt");
                    // Capacity equals the row count; an empty result still returns an empty list.
                    ArrayList arrayList4 = new ArrayList(cursorQuery4.getCount());
                    // Rows are read in cursor order, one HabitEntity per row.
                    while (cursorQuery4.moveToNext()) {
                        // The same positional mapping as the other seven copies; a column added to
                        // HabitEntity would need the same change in each copy.
                        arrayList4.add(new HabitEntity(
                                cursorQuery4.getInt(columnIndexOrThrow91),
                                cursorQuery4.getString(columnIndexOrThrow92),
                                cursorQuery4.getString(columnIndexOrThrow93),
                                cursorQuery4.getString(columnIndexOrThrow94),
                                cursorQuery4.getString(columnIndexOrThrow95),
                                cursorQuery4.getInt(columnIndexOrThrow96),
                                cursorQuery4.getString(columnIndexOrThrow97),
                                cursorQuery4.getInt(columnIndexOrThrow98),
                                cursorQuery4.isNull(columnIndexOrThrow99) ? null : cursorQuery4.getString(columnIndexOrThrow99),
                                cursorQuery4.getLong(columnIndexOrThrow100),
                                cursorQuery4.getLong(columnIndexOrThrow101),
                                cursorQuery4.isNull(columnIndexOrThrow102) ? null : cursorQuery4.getString(columnIndexOrThrow102),
                                cursorQuery4.isNull(columnIndexOrThrow103) ? null : cursorQuery4.getString(columnIndexOrThrow103),
                                cursorQuery4.getString(columnIndexOrThrow104),
                                cursorQuery4.getInt(columnIndexOrThrow105),
                                cursorQuery4.isNull(columnIndexOrThrow106) ? null : cursorQuery4.getString(columnIndexOrThrow106),
                                cursorQuery4.getInt(columnIndexOrThrow107),
                                cursorQuery4.getString(columnIndexOrThrow108),
                                cursorQuery4.getString(columnIndexOrThrow109),
                                cursorQuery4.getInt(columnIndexOrThrow110),
                                cursorQuery4.getInt(columnIndexOrThrow111),
                                cursorQuery4.getInt(columnIndexOrThrow112),
                                cursorQuery4.isNull(columnIndexOrThrow113) ? null : Long.valueOf(cursorQuery4.getLong(columnIndexOrThrow113)),
                                cursorQuery4.getInt(columnIndexOrThrow114),
                                cursorQuery4.getInt(columnIndexOrThrow115),
                                cursorQuery4.getLong(columnIndexOrThrow116),
                                cursorQuery4.isNull(columnIndexOrThrow117) ? null : cursorQuery4.getString(columnIndexOrThrow117),
                                cursorQuery4.isNull(columnIndexOrThrow118) ? null : Long.valueOf(cursorQuery4.getLong(columnIndexOrThrow118)),
                                cursorQuery4.isNull(columnIndexOrThrow119) ? null : Long.valueOf(cursorQuery4.getLong(columnIndexOrThrow119)),
                                cursorQuery4.getLong(columnIndexOrThrow120)
                        ));
                    }
                    // The finally block below only closes the cursor, so signal has not been
                    // released when this list is returned.
                    return arrayList4;
                } finally {
                    // Only the cursor is closed here; for mode 8, signal is released later in
                    // finalize().
                    cursorQuery4.close();
                }
        }
    }

    /**
     * Reads column 0 of the first row as an Integer, or 0 when there are no rows. The case 3
     * branch and the default perform identical steps, and because the declared return type is
     * Integer, callers need no cast.
     */
    public final Integer queryCount() {
        switch (this.mode) {
            case 3:
                // The same c_2.o0 call as the other branches, using the dao's dataSource and
                // signal.
                Cursor cursorQuery = c_2.o0((RoomDatabase) this.dao.dataSource, this.signal);
                try {
                    // With a first row holding 3, this returns Integer 3; with no rows, it returns
                    // 0 without reading any column.
                    return Integer.valueOf(cursorQuery.moveToFirst() ? cursorQuery.getInt(0) : 0);
                } finally {
                    // Close, then release, on both the value return and any exception.
                    cursorQuery.close();
                    this.signal.release();
                }
            // Every mode other than 3 reaches this default, including 6 and any value that does
            // not name a count query.
            default:
                Cursor cursorQuery2 = c_2.o0((RoomDatabase) this.dao.dataSource, this.signal);
                try {
                    // The same first-row read as case 3; column 0 is the only value used, and the
                    // rest of the row is ignored.
                    return Integer.valueOf(cursorQuery2.moveToFirst() ? cursorQuery2.getInt(0) : 0);
                } finally {
                    // signal is released here as in case 3, so every path through queryCount()
                    // releases it once.
                    cursorQuery2.close();
                    this.signal.release();
                }
        }
    }
}
