/*
 * Supplies one shared Key that adds nothing to a disk cache key, for requests that need no extra
 * signature.
 */
package image.signature;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public final class EmptySignature implements Key {
    private static final EmptySignature INSTANCE = new EmptySignature();

    private EmptySignature() {
        // Private constructor.
    }

    public static EmptySignature getInstance() {
        return INSTANCE;
    }

    /**
     * Writes no bytes, so the digest is left unchanged.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Do nothing.
    }
}
