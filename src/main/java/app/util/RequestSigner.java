/*
 * Hashes a UTF-8 string with SHA-256 into 64 lowercase hex characters.
 */
package app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RequestSigner {

    /**
     * 签名：SHA-256，小写十六进制
     */
    public static String sign(String str) {
        StringBuilder sb = new StringBuilder();
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(str.getBytes(StandardCharsets.UTF_8));
            for (byte b : hash) {
                // %02x pads each byte to two digits, so 0x0a prints as 0a, and a negative byte
                // prints unsigned, so -1 prints as ff.
                sb.append(String.format("%02x", b));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // If SHA-256 is unavailable, nothing has been appended and the result is empty.
        return sb.toString();
    }
}
