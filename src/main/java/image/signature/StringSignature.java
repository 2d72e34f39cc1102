/*
 * Wraps a string as a Key whose disk-cache contribution is the string's UTF-8 bytes, with equality
 * and hashing based on that string alone, so two instances with equal strings count as the same
 * key.
 */
package image.signature;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

public class StringSignature implements Key {
    private final String signature;

    public StringSignature(String signature) {
        // Rejected up front so updateDiskCacheKey, equals and hashCode never meet null.
        if (signature == null) throw new NullPointerException("Signature cannot be null!");
        this.signature = signature;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
        // UTF-8 fixes the encoding, so the digest does not vary with the platform's default
        // charset.
        messageDigest.update(signature.getBytes("UTF-8"));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof keeps a subclass instance from equaling
        // a plain StringSignature.
        if (o == null || getClass() != o.getClass()) return false;

        StringSignature that = (StringSignature) o;

        return signature.equals(that.signature);
    }

    @Override
    public int hashCode() {
        return signature.hashCode();
    }

    @Override
    public String toString() {
        return "StringSignature{" +
                "signature='" + signature + '\'' +
                '}';
    }

}
