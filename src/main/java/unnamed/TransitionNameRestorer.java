/*
 * Renames the transition names of a list of shared views by looking up each view's current name in
 * a map and setting the mapped value.
 */
package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.Map;

public class TransitionNameRestorer implements Runnable {
    public final ArrayList sharedViews;
    public final Map nameMap;

    public TransitionNameRestorer(TransitionInfo info, ArrayList sharedViews, Map nameMap) {
        this.sharedViews = sharedViews;
        this.nameMap = nameMap;
    }

    @Override
    public void run() {
        // The size is read once, so the list must not change while this loop runs.
        int numSharedViews = sharedViews.size();
        for (int i = 0; i < numSharedViews; i++) {
            View view = (View) sharedViews.get(i);
            String transitionName = ViewCompat.getTransitionName(view);
            String newName = (String) nameMap.get(transitionName);
            ViewCompat.setTransitionName(view, newName);
        }
    }
}
