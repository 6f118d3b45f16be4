// Stands in for com.l4digital.fastscroll.FastScrollRecyclerView (l4digital FastScroll, not served
// here): a RecyclerView with a fast-scroll handle; an adapter that is a FastScroller.SectionIndexer
// gives the bubble its text.
package com.l4digital.fastscroll;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class FastScrollRecyclerView extends RecyclerView {

    private final FastScroller fastScroller;

    public FastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public FastScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fastScroller = new FastScroller(this);
        addItemDecoration(fastScroller);
        addOnItemTouchListener(fastScroller);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        setSectionIndexer(adapter instanceof FastScroller.SectionIndexer ? (FastScroller.SectionIndexer) adapter : null);
    }

    /** null shows the handle without a bubble. */
    public void setSectionIndexer(@Nullable FastScroller.SectionIndexer sectionIndexer) {
        fastScroller.setSectionIndexer(sectionIndexer);
    }
}
