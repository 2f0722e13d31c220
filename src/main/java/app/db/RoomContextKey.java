/*
 * Key type with no members, for use with a CoroutineContext.
 */
package app.db;

import kotlin.coroutines.CoroutineContext;

public final class RoomContextKey implements CoroutineContext.Key {
}
