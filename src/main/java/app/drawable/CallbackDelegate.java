/*
 * Relays Drawable.Callback events according to mode. The one constructor sets mode to 1 and target
 * to an AnimatedDrawable, so invalidate, schedule and unschedule requests become that drawable's
 * own invalidateSelf, scheduleSelf and unscheduleSelf calls. In mode 0, target is read as another
 * Drawable.Callback: schedule and unschedule requests are passed on to it when it is non-null, and
 * invalidation is ignored.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import app.graphics.AnimatedDrawable;

public final class CallbackDelegate implements Drawable.Callback {

    public final Object target;
    public final int mode;

    public CallbackDelegate(AnimatedDrawable anim) {
        mode = 1;
        target = anim;
    }

    @Override
    public final void invalidateDrawable(Drawable who) {
        switch (mode) {
            case 0:
                break;
            default:
                ((AnimatedDrawable) target).invalidateSelf();
                break;
        }
    }

    @Override
    public final void scheduleDrawable(Drawable who, Runnable what, long when) {
        switch (mode) {
            case 0:
                // In this mode the target may be null, and then the request is dropped without any
                // error.
                Drawable.Callback cb = (Drawable.Callback) target;
                if (cb != null) cb.scheduleDrawable(who, what, when);
                break;
            default:
                ((AnimatedDrawable) target).scheduleSelf(what, when);
                break;
        }
    }

    @Override
    public final void unscheduleDrawable(Drawable who, Runnable what) {
        switch (mode) {
            case 0:
                Drawable.Callback cb = (Drawable.Callback) target;
                if (cb != null) cb.unscheduleDrawable(who, what);
                break;
            default:
                ((AnimatedDrawable) target).unscheduleSelf(what);
                break;
        }
    }
}
