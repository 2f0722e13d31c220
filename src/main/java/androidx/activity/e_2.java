/*
 * Exposes a b0_2 host, stored in an n_2 field, as a Kotlin Function0 that reports the host fully
 * drawn and returns null.
 */
package androidx.activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.b0_2;

import kotlin.jvm.functions.Function0;

/** 在宿主 Activity 上调用 reportFullyDrawn。 */
public final class e_2 implements Function0 {
    public final n_2 a;

    public e_2(@NonNull b0_2 host) {
        this.a = host;
    }

    @Override
    public final Object invoke() {
        a.reportFullyDrawn();
        return null;
    }
}
