/*
 * Abstract SupportOpenHelper with an empty constructor; subclasses must supply the interface's
 * methods.
 */
package app.db;

import app.database.SupportOpenHelper;

public abstract class SupportDriverBase implements SupportOpenHelper {

    public SupportDriverBase() {
    }
}
