/*
 * Builds a saved-state Bundle, and what it builds depends on the kind fixed at construction. Kind
 * 0 saves an activity's result-registry bookkeeping. Kind 1 calls b0_2.x on A.c() until it reports
 * false, dispatches ON_STOP to B and returns an empty Bundle. Any other kind returns the target's
 * own U() result.
 */
package androidx.activity;

import android.os.Bundle;

import androidx.fragment.app.b0_2;
import androidx.fragment.app.o0_2;
import androidx.lifecycle.Lifecycle$Event;

import java.util.ArrayList;

import state.StateProvider;

public final class f_2 implements StateProvider {
    public final int a;
    public final Object b;

    /**
     * kind selects the branch in a(). owner must be the type that branch casts to, or a() throws
     * ClassCastException.
     */
    public f_2(Object owner, int kind) {
        this.a = kind;
        this.b = owner;
    }

    @Override
    public final Bundle a() {
        switch (a) {
            case 0:
                n_2 activity = (n_2) b;

                Bundle state = new Bundle();
                androidx.activity.result.f_2 registry = activity.s;

                // 所有已注册的请求码和key
                state.putIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS", new ArrayList(registry.b.values()));
                state.putStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS", new ArrayList(registry.b.keySet()));

                // 发起后尚未收到结果的key
                state.putStringArrayList("KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS", new ArrayList(registry.d));

                // 未被消费的结果
                state.putBundle("KEY_COMPONENT_ACTIVITY_PENDING_RESULT", (Bundle) registry.g.clone());
                return state;

            case 1:
                b0_2 fragmentActivity = (b0_2) b;
                int fieldValue = b0_2.F;
                // The loop has an empty body. It keeps calling until x returns false, and only
                // then is ON_STOP dispatched.
                while (b0_2.x(fragmentActivity.A.c())) {}

                fragmentActivity.B.e(Lifecycle$Event.ON_STOP);
                return new Bundle();

            default:
                o0_2 target = (o0_2) b;
                return target.U();
        }
    }
}
