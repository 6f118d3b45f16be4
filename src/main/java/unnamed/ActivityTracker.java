package unnamed;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity lifecycle callbacks that hand every created, started or resumed Activity to the
 * holder as the current one.
 */
public class ActivityTracker extends ActivityLifecycle.ActivityCallbacks {
  public final ActivityHolder activityHolder;

  public ActivityTracker(ActivityHolder activityHolder) {
    this.activityHolder = activityHolder;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    activityHolder.setCurrentActivity(activity);
  }

  @Override
  public void onActivityStarted(Activity activity) {
    activityHolder.setCurrentActivity(activity);
  }

  @Override
  public void onActivityResumed(Activity activity) {
    activityHolder.setCurrentActivity(activity);
  }
}
