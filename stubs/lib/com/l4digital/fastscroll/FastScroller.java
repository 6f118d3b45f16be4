// Stands in for com.l4digital.fastscroll.FastScroller (l4digital FastScroll, not served here):
// the fast-scroll handle of FastScrollRecyclerView. Dragging along the right edge scrolls the list
// proportionally and shows the current section's text (SectionIndexer) in a bubble.
package com.l4digital.fastscroll;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FastScroller extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    /** Gives the text shown in the bubble for an adapter position (for example its letter). */
    public interface SectionIndexer {
        CharSequence getSectionText(int position);
    }

    private final RecyclerView recyclerView;
    private final float density;
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @Nullable private SectionIndexer sectionIndexer;
    private boolean dragging;

    FastScroller(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        density = recyclerView.getResources().getDisplayMetrics().density;
        TypedValue accent = new TypedValue();
        int color = recyclerView.getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT
                ? accent.data : Color.DKGRAY;
        thumbPaint.setColor(Color.GRAY);
        bubblePaint.setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24 * density);
    }

    void setSectionIndexer(@Nullable SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
    }

    private boolean canScroll() {
        return recyclerView.computeVerticalScrollRange() > recyclerView.getHeight()
                && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!canScroll()) return;
        float width = parent.getWidth();
        float height = parent.getHeight();
        float thumbHeight = 48 * density;
        int scrollable = parent.computeVerticalScrollRange() - parent.computeVerticalScrollExtent();
        float fraction = scrollable > 0 ? parent.computeVerticalScrollOffset() / (float) scrollable : 0f;
        float top = fraction * (height - thumbHeight);
        c.drawRect(width - 6 * density, top, width, top + thumbHeight, thumbPaint);
        if (dragging && sectionIndexer != null) {
            int position = RecyclerView.NO_POSITION;
            if (parent.getChildCount() > 0) position = parent.getChildAdapterPosition(parent.getChildAt(0));
            if (position != RecyclerView.NO_POSITION) {
                CharSequence text = sectionIndexer.getSectionText(position);
                float radius = 32 * density;
                float cx = width - 16 * density - radius;
                float cy = Math.max(radius, Math.min(height - radius, top + thumbHeight / 2));
                c.drawCircle(cx, cy, radius, bubblePaint);
                c.drawText(String.valueOf(text), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && e.getX() >= rv.getWidth() - 24 * density && canScroll()) {
            dragging = true;
            scrollTo(e.getY());
        }
        return dragging;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                scrollTo(e.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                rv.invalidate();
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // The handle keeps its gesture until it is released.
    }

    /** Scrolls so that the item at the touched fraction of the height comes to the top. */
    private void scrollTo(float y) {
        int count = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
        if (count == 0) return;
        float fraction = Math.max(0f, Math.min(1f, y / recyclerView.getHeight()));
        int position = Math.min(count - 1, (int) (fraction * count));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        recyclerView.invalidate();
    }
}
