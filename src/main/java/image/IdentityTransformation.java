/*
 * Provides a no-op transformation: one shared instance returns each resource unchanged and adds
 * nothing to the disk cache key.
 */
package image;

import com.bumptech.glide.f_2;

import load.Transformation;

import java.security.MessageDigest;

import engine.Resource;

public final class IdentityTransformation implements Transformation {
    public static final IdentityTransformation INSTANCE;

    @Override
    public final Resource transform(f_2 context, Resource resource, int width, int height) {
        // Same object back; width and height are ignored.
        return resource;
    }

    // Nothing to add to the cache key
    @Override
    public final void updateDiskCacheKey(MessageDigest digest) {  }

    public IdentityTransformation() {
    }

    static {
        INSTANCE = new IdentityTransformation();
    }
}
