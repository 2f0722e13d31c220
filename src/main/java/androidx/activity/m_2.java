/*
 * Delays a submitted Runnable until the activity's decor view next draws. The object is its own
 * draw listener and its own removal task. execute stores the command and forces a redraw. onDraw
 * runs the command, then posts run to remove the listener once the q_2 gate's c flag is true, or
 * once the deadline has passed with nothing pending.
 */
package androidx.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.fragment.app.b0_2;

import java.util.concurrent.Executor;

/** 在下一次绘制后执行回调；超过截止时刻后移除绘制监听。 */
public final class m_2 implements Executor, ViewTreeObserver.OnDrawListener, Runnable {

    public final n_2 d;

    public final long a;

    public Runnable b;
    public boolean c;

    public m_2(@NonNull b0_2 host) {
        this.d = host;
        // The deadline is ten seconds of uptime after construction, so 10000 ms is added to
        // uptimeMillis. onDraw checks it only when no command is waiting.
        this.a = SystemClock.uptimeMillis() + 10000L;
        this.c = false;
    }

    @Override
    public final void execute(@NonNull Runnable command) {
        this.b = command;
        View decorView = this.d.getWindow().getDecorView();

        // When c is true, the view is invalidated directly on the main looper. Other threads use
        // postInvalidate, because invalidate must run on the UI thread.
        if (this.c) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                decorView.invalidate();
            } else {
                decorView.postInvalidate();
            }
        } else {
            // When c is false, a d_2 that wraps this object is handed to the next animation frame.
            decorView.postOnAnimation(new d_2(this, 1));
        }
    }

    @Override
    public final void onDraw() {
        Runnable pending = this.b;
        if (pending != null) {
            pending.run();
            // The command is cleared after it runs, so a later draw does not run it a second time.
            this.b = null;
            q_2 gate = d.q;
            boolean result;
            synchronized (gate.b) {
                result = gate.c;
            }

            // Listening continues until the gate's c flag, read while holding lock b, becomes
            // true.
            if (!result) {
                return;
            }
        } else if (SystemClock.uptimeMillis() <= a) {
            return;
        }

        // Removal is posted rather than done here, because removing a draw listener from inside
        // onDraw throws IllegalStateException.
        this.c = false;
        d.getWindow().getDecorView().post(this);
    }

    @Override
    public final void run() {
        d.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
    }
}
