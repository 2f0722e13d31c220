/*
 * Abstract base that is both a SupportDatabase and a DelegateProvider; its constructor does
 * nothing.
 */
package app.db;

import app.database.SupportDatabase;

public abstract class DelegatingSupportDatabase implements SupportDatabase, DelegateProvider {

    public DelegatingSupportDatabase() {
    }
}
