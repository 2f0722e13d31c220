/*
 * Keeps nine Object-typed fields that hold either database statements or views, depending on which
 * constructor built the instance. The RoomDatabase constructor creates an InvalidationObserver
 * plus seven statements against that one database. The other constructor stores view references in
 * the same fields. Code reading a field must cast to what its constructor stored; for example,
 * database is a RoomDatabase only after the first constructor.
 */
package app.todo.dao;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.db.RoomDatabase;
import app.status.InvalidationObserver;

public final class DaoHolder {
    public final Object database;
    public final Object deleteAllStatement;
    public final Object deleteByHabitStatement;
    public final Object deleteByIdStatement;
    public final Object deleteByListTypeStatement;
    public final Object deleteByPackageAndListStatement;
    public final Object deleteRestrictionById;
    public final Object invalidationObserver;
    public final Object updateDailyLimitStatement;

    public DaoHolder(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // The observer is passed this holder before the statement fields below are assigned.
        this.invalidationObserver = new InvalidationObserver(this, roomDatabase, 7);
        this.deleteByHabitStatement = new AppRestrictionDeleteOrUpdateAdapter(roomDatabase, 0);
        this.deleteByIdStatement = new AppRestrictionDeleteOrUpdateAdapter(roomDatabase, 1);
        // Kinds 0 to 4 select, in order, the daily-limit update, delete by id, delete by package
        // and list type, delete by list type, and delete all. These kinds are defined in
        // AppRestrictionUpdateStatement.
        this.updateDailyLimitStatement = new AppRestrictionUpdateStatement(roomDatabase, 0);
        this.deleteRestrictionById = new AppRestrictionUpdateStatement(roomDatabase, 1);
        this.deleteByPackageAndListStatement = new AppRestrictionUpdateStatement(roomDatabase, 2);
        this.deleteByListTypeStatement = new AppRestrictionUpdateStatement(roomDatabase, 3);
        this.deleteAllStatement = new AppRestrictionUpdateStatement(roomDatabase, 4);
    }

    /**
     * Each field takes the argument in the matching position. For example, database holds the
     * ViewGroup and invalidationObserver holds the first View.
     */
    public DaoHolder(ViewGroup viewGroup, View view, Button button, Object obj, View view2, TextView textView, View view3, View view4, View view5, int i) {
        this.database = viewGroup;
        this.invalidationObserver = view;
        this.deleteByHabitStatement = button;
        this.deleteByIdStatement = obj;
        this.updateDailyLimitStatement = view2;
        this.deleteRestrictionById = textView;
        this.deleteByPackageAndListStatement = view3;
        this.deleteByListTypeStatement = view4;
        this.deleteAllStatement = view5;
    }
}
