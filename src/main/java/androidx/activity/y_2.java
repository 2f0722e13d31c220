/*
 * Implements r_2 with an action in a() that depends on kind d and target e, which one of four
 * constructors sets. Kind 0 invokes a Function1 with this callback. Kind 1 drives an o0_2 target.
 * Kind 2 calls n on a navigation object. Kinds 3 to 5 act on app screens: the quota fragment,
 * LockActivity and WhitelistFragment.
 */
package androidx.activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.o0_2;

import com.landevia.todo.EntertainmentQuotaFragment;
import com.landevia.todo.LockActivity;
import com.landevia.todo.WhitelistFragment;

import kotlin.jvm.functions.Function1;

public final class y_2 extends r_2 {
    public final int d;
    public final Object e;

    /**
     * Starts enabled. a() casts e according to kind, so kind must match the host type.
     */
    public y_2(int kind, @NonNull androidx.fragment.app.y_2 host) {
        super(true);
        this.d = kind;
        this.e = host;
    }

    /**
     * Starts disabled. kind must match the runtime type of target, or a() throws
     * ClassCastException.
     */
    public y_2(@NonNull Object target, int kind) {
        super(false);
        this.d = kind;
        this.e = target;
    }

    /**
     * Always uses kind 0. mode sets the initial flag.
     */
    public y_2(@NonNull Function1 target, boolean mode) {
        super(mode);
        this.d = 0;
        this.e = target;
    }

    /**
     * Always uses kind 1 and starts disabled.
     */
    public y_2(@NonNull o0_2 target) {
        super(false);
        this.d = 1;
        this.e = target;
    }

    @Override
    public final void a() {
        switch (d) {
            case 0:
                ((Function1) e).invoke(this);
                break;

            case 1:
                final o0_2 repro = (o0_2) e;
                repro.x(true);
                // h.a is read after x(true) has run, so the branch sees the state that call left
                // behind.
                if (repro.h.a) {
                    repro.O();
                } else repro.g.c();
                break;

            case 2:
                ((androidx.navigation.d_2) e).n();
                break;

            case 3:
                EntertainmentQuotaFragment quota = (EntertainmentQuotaFragment) e;
                int wtf = EntertainmentQuotaFragment.DEFAULT_ZERO;
                com.bumptech.glide.c_2.u(quota).m();
                break;

            case 4:
                LockActivity act = (LockActivity) e;
                int defaultMode = LockActivity.DEFAULT_MODE;
                act.hideLowerPanelIfVisible();
                break;

            default:
                WhitelistFragment list = (WhitelistFragment) e;
                int position = WhitelistFragment.defaultPosition;
                // While selection mode is on, only exitSelectionMode runs. Otherwise it makes the
                // same c_2.u(...).m() call as kind 3.
                if (list.selectionMode) list.exitSelectionMode();
                else com.bumptech.glide.c_2.u(list).m();
        }
    }
}
