/*
 * Linear layout manager whose smooth scrolls use a fixed speed value scaled by screen density.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LinearSpeedLayoutManager extends LinearLayoutManager {

    public LinearSpeedLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        ContextScroller contextScroller = new ContextScroller(recyclerView.getContext()) {

            @Override
            public float calculateSpeedPerPixel(DisplayMetrics metrics) {
                // The value shrinks as density rises: 100 / 400 dpi gives 0.25, while 100 / 160
                // dpi gives 0.625.
                return 100f / metrics.densityDpi;
            }
        };
        contextScroller.setTargetPosition(position);
        startSmoothScroll(contextScroller);
    }
}
