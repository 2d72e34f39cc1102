package app.session;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Convert a string to the corresponding SHA-256 hash
 */

public class HashUtil {
    /**
     * Calculate a SHA-256 hash using the given input
     *
     * @param input The given input
     * @return The SHA-256 hash
     */
    public static String sha256(String input) {
        MessageDigest md = null;
        // Returns null if SHA-256 or UTF-8 is unavailable, so callers must handle null. A null
        // input throws NullPointerException.
        try {
            md = MessageDigest.getInstance("SHA-256");
            md.update(input.getBytes("UTF-8"), 0, input.length());
            return toHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void appendHexByte(StringBuffer sb, byte b) {
        final String HEX_STRING = "0123456789ABCDEF";
        // The 0x0F mask strips sign extension. For byte -1, (b >> 4) is -1, which masks to 15 and
        // gives 'F'.
        sb.append(HEX_STRING.charAt((b >> 4) & 0x0F));
        sb.append(HEX_STRING.charAt(b & 0x0F));
    }

    public static String toHex(byte[] input) {
        // A null array yields an empty string instead of throwing.
        if (input == null)
            return "";

        // The output is uppercase with two characters per byte, so a 32-byte SHA-256 digest gives
        // 64 characters.
        StringBuffer sb = new StringBuffer(input.length * 2);
        for (byte b : input) {
            appendHexByte(sb, b);
        }
        return sb.toString();
    }
}
