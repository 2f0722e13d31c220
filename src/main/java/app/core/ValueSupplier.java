/*
 * Declares one method, get, which takes no arguments and returns an untyped Object.
 */
package app.core;

public interface ValueSupplier {
    Object get();
}
