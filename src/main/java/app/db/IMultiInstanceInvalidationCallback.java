/*
 * Binder interface for a callback: onInvalidated receives an array of table names and may throw
 * RemoteException.
 */
package app.db;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMultiInstanceInvalidationCallback extends IInterface  {
    public static final String DESCRIPTOR = "androidx$room$IMultiInstanceInvalidationCallback".replace('$', '.');
    void onInvalidated(String[] tables) throws RemoteException;
}
