/*
 * Holds seven untyped slots whose contents depend on which constructor ran: the views of a layout,
 * the adapters and statements of a blacklist_reminders DAO, or the parts of a tooltip window.
 * Callers must cast each slot back to the type that constructor stored. findByMinutes casts host
 * to Database, so it only works on an instance built by the Database constructor.
 */
package app.todo.dao;

import android.content.Context;
import android.graphics.Rect;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.landevia.todo.R;

import data.EntityInsertAdapter;
import db.Database;
import app.db.QueryStatement;

import kotlin.coroutines.Continuation;

// Shared holder: serves as a view binding, as the blacklist reminder DAO and as tooltip popup state.
public final class BlacklistReminderDao {
    public final Object params;
    public final Object frame;
    public final Object anchorPos;
    public final Object windowPos;
    public final Object host;
    public final Object content;
    public final Object message;

    /**
     * Slots are filled by position, not by name: root goes to host, group to params and the
     * TextView to windowPos.
     */
    public BlacklistReminderDao(ViewGroup root, View first, View second, ViewGroup group, View third, View fourth,
            TextView text) {
        this.host = root;
        this.content = first;
        this.message = second;
        this.params = group;
        this.frame = third;
        this.anchorPos = fourth;
        this.windowPos = text;
    }

    /**
     * Looks up the first reminder whose minutes column equals the argument. The statement is
     * acquired with one slot for its single placeholder. minutes is passed with index 1 to the
     * helper that yields the cancellation signal, and BlacklistReminderQuery in mode 2 receives
     * this DAO and the statement.
     */
    public final Object findByMinutes(int minutes, Continuation continuation) {
        QueryStatement statement = QueryStatement.acquire(1, "SELECT * FROM blacklist_reminders WHERE minutes = ? LIMIT 1");
        CancellationSignal signal = androidx.activity.h_2.h(statement, 1, minutes);
        return androidx.room.a_2.b((Database) host, signal, new BlacklistReminderQuery(this, statement, 2), continuation);
    }

    /**
     * content takes the insert adapter (variant 9), message and params take the two reminder
     * adapters, and frame, anchorPos and windowPos take statements 0, 1 and 2.
     */
    public BlacklistReminderDao(Database database) {
        this.host = database;
        content = new EntityInsertAdapter(this, database, 9);
        message = new BlacklistReminderAdapter(database, 0);
        params = new BlacklistReminderAdapter(database, 1);
        frame = new BlacklistReminderStatement(database, 0);
        anchorPos = new BlacklistReminderStatement(database, 1);
        windowPos = new BlacklistReminderStatement(database, 2);
    }

    /**
     * Inflates the tooltip layout with no parent into content and keeps its message view.
     * anchorPos and windowPos start as zeroed two-element arrays.
     */
    public BlacklistReminderDao(Context context) {
        params = new WindowManager.LayoutParams();
        frame = new Rect();
        anchorPos = new int[2];
        windowPos = new int[2];
        this.host = context;
        content = LayoutInflater.from(context).inflate(R.layout.abc_tooltip, null);
        message = (TextView) ((View) content).findViewById(R.id.message);
        ((WindowManager.LayoutParams) params).setTitle(BlacklistReminderDao.class.getSimpleName());
        ((WindowManager.LayoutParams) params).packageName = context.getPackageName();
        ((WindowManager.LayoutParams) params).type = 1002;
        ((WindowManager.LayoutParams) params).width = -2;
        ((WindowManager.LayoutParams) params).height = -2;
        ((WindowManager.LayoutParams) params).format = -3;
        ((WindowManager.LayoutParams) params).windowAnimations = R.style.Animation_AppCompat_Tooltip;
        ((WindowManager.LayoutParams) params).flags = 24;
    }
}
