/*
 * A single shared instance of a StatusChecker subclass that adds no members.
 */
package app.dispatch;

import app.helper.StatusChecker;

public final class MainDispatcher extends StatusChecker {
    public static final MainDispatcher INSTANCE = new MainDispatcher();
}
