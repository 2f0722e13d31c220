/*
 * Abstract callback; each subclass must implement onCreate, which receives the database object
 * passed in.
 */
package app.db;

public abstract class SqliteCallback {

    public abstract void onCreate(androidx.sqlite.db.framework.a_2 database);

    public SqliteCallback() {
    }
}
