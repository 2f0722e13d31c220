/*
 * Abstract Binder base for the invalidation callback interface. A static initializer fixes the
 * transaction code for onInvalidated at zero.
 */
package app.db;

import android.os.Binder;

public abstract class MultiInstanceInvalidationCallbackStub extends Binder implements IMultiInstanceInvalidationCallback {

    public static final int TRANSACTION_onInvalidated;

    static {
        TRANSACTION_onInvalidated = 0;
    }

    public MultiInstanceInvalidationCallbackStub() {
    }
}
