package unnamed;

import android.util.Base64;

public final class Base64Utils {
    /**
     * Null input returns null. Flag 0 inserts line breaks into long output.
     */
    public static String encode(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return Base64.encodeToString(bytes, 0);
    }

    public static String encodeUrlSafe(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // Flag 10 combines URL_SAFE and NO_WRAP.
        return Base64.encodeToString(bytes, 10);
    }
}
