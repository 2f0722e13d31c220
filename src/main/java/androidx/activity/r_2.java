/*
 * Abstract callback with a flag a and an optional listener c. Subclasses put their action in a().
 */
package androidx.activity;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function0;

public abstract class r_2 {

    public final java.util.concurrent.CopyOnWriteArrayList b;
    public Function0 c;
    public boolean a;

    public r_2(boolean a) {
        this.a = a;
        this.b = new java.util.concurrent.CopyOnWriteArrayList();
    }

    public abstract void a();

    /**
     * Listener c runs on every call, even when the flag value does not change.
     */
    public final void b(boolean a) {
        this.a = a;
        Function0 callback = this.c;
        if (callback != null) {
            callback.invoke();
        }
    }
}
