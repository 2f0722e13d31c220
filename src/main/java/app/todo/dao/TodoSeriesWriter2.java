package app.todo.dao;

import com.landevia.todo.model.TodoSeries;

import db.Database;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class TodoSeriesWriter2 implements Callable<Object> {
    public final int kind;
    public final TodoSeriesDao dao;
    public final TodoSeries series;

    public TodoSeriesWriter2(TodoSeriesDao todoSeriesDao, TodoSeries todoSeries, int kind) {
        this.kind = kind;
        this.dao = todoSeriesDao;
        this.series = todoSeries;
    }

    /**
     * Handles delete (kind 1) and update (all other kinds except 0). Unlike LockDownRecordWriter2,
     * it discards the adapter's result and returns Unit.INSTANCE.
     */
    public final Unit removeSeries() {
        TodoSeries todoSeries = this.series;
        TodoSeriesDao todoSeriesDao = this.dao;
        switch (this.kind) {
            case 1: {
                Database database = todoSeriesDao.database;
                database.beginTransaction();
                try {
                    todoSeriesDao.deleteAdapter.handle(todoSeries);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
            default: {
                Database database = todoSeriesDao.database;
                database.beginTransaction();
                try {
                    todoSeriesDao.updateAdapter.handle(todoSeries);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.kind) {
            case 0: {
                TodoSeriesDao todoSeriesDao = this.dao;
                Database database = todoSeriesDao.database;
                database.beginTransaction();
                try {
                    // The id from insertAndReturnId becomes the call result; a throwing insert
                    // skips setTransactionSuccessful.
                    Long rowId = todoSeriesDao.insertionAdapter.insertAndReturnId(this.series);
                    database.setTransactionSuccessful();
                    return rowId;
                } finally {
                    database.endTransaction();
                }
            }
            // Kind 1 and the default both go through removeSeries, which switches on kind again.
            case 1:
                return removeSeries();
            default:
                return removeSeries();
        }
    }
}
