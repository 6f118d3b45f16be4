/*
 * Holds one flow-layout line's views and running size totals, which are updated on each add.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class FlowLine {
    public final List<View> views = new ArrayList<>();
    public final int lineIndex;
    public int currentWidth, maxHeight;
    public int leftOffset = 0;
    public int topOffset = 0;

    public FlowLine(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    public void addView(int index, View view) {
        // Views need FlowLayout.LayoutParams or the cast throws; the width adds each view's sum,
        // and the height keeps the largest sum.
        FlowLayout.LayoutParams lp = (FlowLayout.LayoutParams) view.getLayoutParams();
        views.add(index, view);
        currentWidth += lp.y + lp.c();
        maxHeight = Math.max(maxHeight, lp.k + lp.s());
    }
}
