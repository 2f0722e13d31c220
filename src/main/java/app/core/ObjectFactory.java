/*
 * Builds AppItemBinding objects. Each binding made by create gets a new CacheKey built from the
 * given capacity, plus the one ImageHandler held in the shared static pool.
 */
package app.core;

import app.media.ImageHandler;

import app.todo.dao.AppItemBinding;

import app.cache.CacheKey;

public abstract class ObjectFactory {

    public static final ImageHandler sharedPool = new ImageHandler(17);

    public static AppItemBinding create(int initialCapacity, ValueSupplier supplier) {
        return new AppItemBinding(new CacheKey(initialCapacity), supplier, sharedPool);
    }
}
