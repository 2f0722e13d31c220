/*
 * Binder interface: broadcastInvalidation passes a client id and an array of table names, and
 * declares no checked exception.
 */
package app.db;

import android.os.IInterface;

public interface IMultiInstanceInvalidationService extends IInterface  {
    public static final String DESCRIPTOR = "androidx$room$IMultiInstanceInvalidationService".replace('$', '.');
    void broadcastInvalidation(int clientId, String[] tables);
}
