/*
 * Static one-line bridges to typed or newer platform APIs. They cover PackageManager resolve
 * flags, Class-typed Parcelable reads for HabitEntity and FocusPresetEntity, and registering an
 * OnBackInvokedCallback.
 */
package androidx.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.landevia.todo.model.FocusPresetEntity;
import com.landevia.todo.model.HabitEntity;

public abstract class o_2 {
    public static PackageManager.ResolveInfoFlags a() {
        // The int constant is widened to long because ResolveInfoFlags.of takes a long.
        return PackageManager.ResolveInfoFlags.of((long) PackageManager.MATCH_ALL);
    }

    public static Object i(Bundle nickname) {
        // Uses the Class-typed overload of getParcelable, which returns null when the "habit" key
        // is absent.
        return nickname.getParcelable("habit", HabitEntity.class);
    }

    public static Object h(Intent stream) {
        return stream.getParcelableExtra("extra_focus_preset", FocusPresetEntity.class);
    }

    public static OnBackInvokedCallback c(Object work) {
        // This is an unchecked cast, so it throws ClassCastException if work is not a callback.
        return (OnBackInvokedCallback)work;
    }

    public static void n(OnBackInvokedDispatcher friend, s_2 value) {
        // PRIORITY_OVERLAY puts this callback ahead of callbacks registered at default priority.
        friend.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, value);
    }

    public static PackageManager.ResolveInfoFlags o() {
        return PackageManager.ResolveInfoFlags.of((long) PackageManager.MATCH_DEFAULT_ONLY);
    }
}
