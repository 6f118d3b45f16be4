package unnamed;

import android.util.Base64;

public final class Base64Utils {
    /**
     * Null input returns null. DEFAULT inserts line breaks into long output.
     */
    public static String encode(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    public static String encodeUrlSafe(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
