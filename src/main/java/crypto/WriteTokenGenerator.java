/*
 * Two static helpers with no state. generate computes an HMAC-SHA256 over a string and renders it
 * as hex, and split breaks a string at a literal, possibly multi-character separator. The private
 * constructor means the class is never instantiated.
 */
package crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs request strings with HMAC-SHA256 and splits dat-style lines.
 */
public final class WriteTokenGenerator {

    private static final String ALGORITHM = "HmacSHA256";
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private WriteTokenGenerator() {
    }

    /**
     * HMAC-SHA256 of data keyed with key, both UTF-8, as lowercase hex. A null or empty key gives
     * "".
     */
    public static String generate(String data, String key) {
        if (key == null || key.isEmpty()) {
            return "";
        }
        byte[] digest;
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM));
            digest = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            // Every Java platform provides HmacSHA256.
            throw new IllegalStateException(e);
        }
        // Each byte gives two hex digits, high nibble first, and masking with 0x0f keeps a
        // negative byte's sign out of the index. A SHA-256 digest is 32 bytes, so the result is
        // always 64 characters.
        char[] hex = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            hex[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
            hex[i * 2 + 1] = HEX[digest[i] & 0x0f];
        }
        return new String(hex);
    }

    /**
     * Splits line at every literal separator, keeping empty and trailing fields: "a<>b<>" gives
     * "a", "b" and "".
     */
    public static ArrayList<String> split(String separator, String line) {
        ArrayList<String> fields = new ArrayList<String>();
        int start = 0;
        int index;
        // indexOf matches literally, unlike String.split, so the separator needs no regex
        // escaping. A line without the separator gives a single field holding the whole line.
        while ((index = line.indexOf(separator, start)) >= 0) {
            fields.add(line.substring(start, index));
            start = index + separator.length();
        }
        fields.add(line.substring(start));
        return fields;
    }
}
