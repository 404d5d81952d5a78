/*
 * Turns text into UTF-8 bytes and into a lowercase hex MD5 digest. hash builds on toBytes, so both
 * use the same encoding.
 */
package app.util2;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtils {

    /**
     * Throws NullPointerException for null text, and so does hash, which calls this.
     */
    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * MD5 of the UTF-8 text as 32 lowercase hex digits, so the same text always gives the same
     * name.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(toBytes(text));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xff gives an int from 0 to 255, so -1 becomes 255 and prints "ff". %02x
                // pads values under 16, for example 10 gives "0a", so every byte yields exactly
                // two digits.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime ships MD5.
            throw new IllegalStateException(e);
        }
    }
}
