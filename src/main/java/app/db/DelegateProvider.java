/*
 * Declares getDelegate, which returns the SupportDatabase that an implementer wraps.
 */
package app.db;

import app.database.SupportDatabase;

public interface DelegateProvider {

    SupportDatabase getDelegate();
}
