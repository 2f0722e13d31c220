/*
 * Acts either as a DAO over lock_sessions, when built from the app database, or as a holder for a
 * layout's views, when built by the view constructor; the same untyped fields carry both. In DAO
 * form it owns the insert and update adapters and prepared statements for adding paused minutes,
 * deleting by id, deleting by an endTime cutoff and clearing the table. findBySessionTimes looks
 * up a session by exact start and end times.
 */
package app.todo.dao;

import android.os.CancellationSignal;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.landevia.todo.database.AppDatabase;
import com.landevia.todo.view.TaskHeatmapView;

import data.EntityInsertAdapter;
import db.Database;
import app.db.QueryStatement;

import kotlin.coroutines.Continuation;

public final class LockSessionDao {
    /**
     * Neither constructor assigns __extra, so it starts out null.
     */
    public Object __extra;

    public final Object __db;

    public final Object __insertionAdapterOfLockSessionEntity;

    public final Object __updateAdapterOfLockSessionEntity;

    public final Object __preparedStmtOfUpdatePausedMinutes;

    public final Object __preparedStmtOfDeleteById;

    public final Object __preparedStmtOfDeleteOlderThan;

    public final Object __preparedStmtOfDeleteAll;

    /**
     * Finds the first session whose startTime and endTime both equal the arguments. The statement
     * is acquired with two slots, and startTime is bound to slot 1 here. endTime is passed with
     * index 2 to the helper that yields the cancellation signal. AccountDeletionViewModel in
     * variant 6 receives this DAO and the statement for the query run.
     */
    public final Object findBySessionTimes(final long startTime, final long endTime,
                                           final Continuation $completion) {
        final String _sql = "SELECT * FROM lock_sessions WHERE startTime = ? AND endTime = ? LIMIT 1";
        final QueryStatement _statement = QueryStatement.acquire(2, _sql);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, startTime);
        final CancellationSignal _cancellationSignal = androidx.activity.h_2.h(_statement, 2, endTime);
        return androidx.room.a_2.b((Database) __db, _cancellationSignal, new AccountDeletionViewModel(6, this, _statement), $completion);
    }

    public LockSessionDao(final AppDatabase __db) {
        super();
        this.__db = __db;
        this.__insertionAdapterOfLockSessionEntity = new EntityInsertAdapter(this, __db, 15);
        this.__updateAdapterOfLockSessionEntity = new LockSessionWriteAdapter(__db, 0);
        new LockSessionWriteAdapter(__db, 1);
        new LockSessionStatement(__db, 1);
        new LockSessionStatement(__db, 2);
        this.__preparedStmtOfUpdatePausedMinutes = new LockSessionStatement(__db, 3);
        new LockSessionStatement(__db, 4);
        this.__preparedStmtOfDeleteById = new LockSessionStatement(__db, 5);
        this.__preparedStmtOfDeleteOlderThan = new LockSessionStatement(__db, 6);
        this.__preparedStmtOfDeleteAll = new LockSessionStatement(__db, 0);
    }

    public LockSessionDao(ConstraintLayout root, Button actionButton, ImageButton imageButton, ImageButton otherImageButton,
            TaskHeatmapView heatmapView, TextView firstText, TextView secondText, TextView thirdText) {
        this.__db = root;
        this.__insertionAdapterOfLockSessionEntity = actionButton;
        this.__updateAdapterOfLockSessionEntity = imageButton;
        this.__preparedStmtOfUpdatePausedMinutes = heatmapView;
        this.__preparedStmtOfDeleteById = firstText;
        this.__preparedStmtOfDeleteOlderThan = secondText;
        this.__preparedStmtOfDeleteAll = thirdText;
    }
}
