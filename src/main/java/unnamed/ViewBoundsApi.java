package unnamed;

import android.annotation.SuppressLint;
import android.view.View;

/**
 * Sets a view's bounds through the hidden {@code View.setLeftTopRightBottom} API and stops
 * trying once that method turns out to be missing.
 */
public class ViewBoundsApi extends ViewBoundsBase {

  public static boolean canSetBounds = true;

  @Override
  @SuppressLint("NewApi")
  public void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
    if (canSetBounds) {
      try {
        view.setLeftTopRightBottom(left, top, right, bottom);
      } catch (NoSuchMethodError e) {
        canSetBounds = false;
      }
    }
  }
}
