/*
 * Makes a fresh random session id on each create() call, drawing from one shared SecureRandom.
 */
package app.credentials;

import android.util.Base64;

import java.security.SecureRandom;

/**
 * The log session id that CredentialsClient puts into its options: 16 random bytes, Base64
 * encoded URL-safe without padding or line breaks (a copy of play-services-auth's
 * internal.auth-api.zbbj).
 */
final class CredentialsDefaults {

    private static final SecureRandom RANDOM = new SecureRandom();

    private CredentialsDefaults() {
    }

    static String create() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        // 16 bytes are 128 bits, which encode without padding to 22 characters.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
