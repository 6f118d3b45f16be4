/*
 * Defines a contract that pairs a string key with a bitmap-to-bitmap transform.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapTransformation {
    public String key();

    public Bitmap transform(Bitmap source);
}
