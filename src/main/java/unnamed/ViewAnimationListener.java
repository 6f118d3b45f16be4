package unnamed;

import android.view.View;

/**
 * Lifecycle callbacks for an animation; each one receives the animated view.
 */
public interface ViewAnimationListener {
  void onAnimationStart(View view);

  void onAnimationEnd(View view);

  void onAnimationCancel(View view);
}
