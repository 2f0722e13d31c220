/*
 * A final, empty subclass that takes all its behaviour from BaseDispatcher.
 */
package app.dispatch;

import scheduler.BaseDispatcher;

public final class DefaultDispatcher extends BaseDispatcher {
}
