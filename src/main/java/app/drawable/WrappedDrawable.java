/*
 * Wraps one inner Drawable and registers itself as that drawable's Callback, so the wrapper can
 * stand wherever a Drawable is expected. Drawing, state, geometry, alpha, filter and tint calls
 * are passed straight to the wrapped drawable. Invalidate and schedule requests coming back from
 * the inner drawable are raised again on the wrapper itself, so they reach whatever callback the
 * wrapper has. Tint and hotspot calls go through DrawableTintCompat. draw, the intrinsic sizes,
 * setState, the hotspot methods and setVisible are left non-final so subclasses can override them.
 */
package app.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import app.compat.DrawableTintCompat;

public abstract class WrappedDrawable extends Drawable implements Drawable.Callback {

    public Drawable wrapped;

    public WrappedDrawable(Drawable drawable) {
        // Detaches any previous inner drawable before the swap, so it stops calling back into this
        // wrapper.
        Drawable orig = wrapped;
        if (orig != null) orig.setCallback(null);
        wrapped = drawable;
        // Registering this wrapper as the callback sends the inner drawable's invalidate and
        // scheduling requests through the methods below. A null drawable is stored without a
        // callback, but the forwarding methods use wrapped without checks, so they need a non-null
        // drawable.
        if (drawable != null) drawable.setCallback(this);
    }

    @Override
    public void draw(Canvas canvas) {
        // By default this paints only the inner drawable, with nothing added by the wrapper.
        wrapped.draw(canvas);
    }

    @Override
    public final int getChangingConfigurations() {
        return wrapped.getChangingConfigurations();
    }

    @Override
    public final Drawable getCurrent() {
        return wrapped.getCurrent();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrapped.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return wrapped.getIntrinsicWidth();
    }

    @Override
    public final int getMinimumHeight() {
        return wrapped.getMinimumHeight();
    }

    @Override
    public final int getMinimumWidth() {
        return wrapped.getMinimumWidth();
    }

    @Override
    public final int getOpacity() {
        return wrapped.getOpacity();
    }

    @Override
    public final boolean getPadding(Rect rect) {
        return wrapped.getPadding(rect);
    }

    @Override
    public final int[] getState() {
        return wrapped.getState();
    }

    @Override
    public boolean setState(int[] stateSet) {
        return wrapped.setState(stateSet);
    }

    @Override
    public final Region getTransparentRegion() {
        return wrapped.getTransparentRegion();
    }

    @Override
    public final void invalidateDrawable(Drawable drawable) {
        // A change in the inner drawable is reported as a change of the wrapper, so the wrapper's
        // own callback is notified.
        invalidateSelf();
    }

    @Override
    public final boolean isAutoMirrored() {
        return c0.a_2.d(wrapped);
    }

    @Override
    public final boolean isStateful() {
        return wrapped.isStateful();
    }

    @Override
    public final void jumpToCurrentState() {
        wrapped.jumpToCurrentState();
    }

    @Override
    public final void onBoundsChange(Rect bounds) {
        // Keeps the inner drawable's bounds equal to the wrapper's each time the wrapper's bounds
        // change.
        wrapped.setBounds(bounds);
    }

    @Override
    public final boolean onLevelChange(int level) {
        return wrapped.setLevel(level);
    }

    @Override
    public final void scheduleDrawable(Drawable drawable, Runnable runnable, long delay) {
        // Posts the inner drawable's runnable through the wrapper's own scheduleSelf, so timing
        // goes through the wrapper's callback.
        scheduleSelf(runnable, delay);
    }

    @Override
    public final void setAlpha(int alpha) {
        wrapped.setAlpha(alpha);
    }

    @Override
    public final void setAutoMirrored(boolean mirrored) {
        c0.a_2.e(wrapped, mirrored);
    }

    @Override
    public final void setChangingConfigurations(int configs) {
        wrapped.setChangingConfigurations(configs);
    }

    @Override
    public final void setColorFilter(ColorFilter filter) {
        wrapped.setColorFilter(filter);
    }

    @Override
    public final void setDither(boolean dither) {
        wrapped.setDither(dither);
    }

    @Override
    public final void setFilterBitmap(boolean filterBitmap) {
        wrapped.setFilterBitmap(filterBitmap);
    }

    @Override
    public void setHotspot(float x, float y) {
        // DrawableTintCompat applies the hotspot to the inner drawable; the wrapper keeps no
        // hotspot state of its own.
        DrawableTintCompat.setHotspot(wrapped, x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableTintCompat.setHotspotBounds(wrapped, left, top, right, bottom);
    }

    @Override
    public final void setTint(int tintColor) {
        DrawableTintCompat.setTint(wrapped, tintColor);
    }

    @Override
    public final void setTintList(ColorStateList tint) {
        DrawableTintCompat.setTintList(wrapped, tint);
    }

    @Override
    public final void setTintMode(PorterDuff.Mode tintMode) {
        DrawableTintCompat.setTintMode(wrapped, tintMode);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return (super.setVisible(visible, restart) || wrapped.setVisible(visible, restart));
    }

    @Override
    public final void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        unscheduleSelf(runnable);
    }
}
