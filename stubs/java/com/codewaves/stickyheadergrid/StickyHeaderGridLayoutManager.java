// Stand-in for codewaves' sticky-header-grid library (not served by any registry here): a
// GridLayoutManager that gives every header a full row and every item the spans its
// SpanSizeLookup asks for. Headers are laid out in place, not drawn sticky.
package com.codewaves.stickyheadergrid;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderGridLayoutManager extends GridLayoutManager {

    /** Spans an item takes; position is the item's index inside its section. */
    public static abstract class SpanSizeLookup {
        public abstract int getSpanSize(int section, int position);
    }

    private SpanSizeLookup sectionLookup;
    private int headerBottomOverlapMargin;
    private RecyclerView.Adapter<?> adapter;
    private RecyclerView recyclerView;

    public StickyHeaderGridLayoutManager(int spanCount) {
        // GridLayoutManager(Context, int) does not use the context.
        super(null, spanCount);
        super.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int adapterPosition) {
                return spanSizeAt(adapterPosition);
            }
        });
    }

    public void setSpanSizeLookup(SpanSizeLookup lookup) {
        sectionLookup = lookup;
        getSpanSizeLookup().invalidateSpanIndexCache();
        requestLayout();
    }

    /** Stored only; headers are not drawn sticky, so nothing overlaps them. */
    public void setHeaderBottomOverlapMargin(int px) {
        headerBottomOverlapMargin = px;
    }

    public int getHeaderBottomOverlapMargin() {
        return headerBottomOverlapMargin;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        adapter = newAdapter;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerView = null;
    }

    // The adapter is learned from onAdapterChanged (adapter set after this manager) or from the
    // attached RecyclerView (adapter set first; the view must then be attached to a window).
    private int spanSizeAt(int adapterPosition) {
        int spans = getSpanCount();
        RecyclerView.Adapter<?> a = adapter;
        if (a == null && recyclerView != null) {
            a = recyclerView.getAdapter();
        }
        if (!(a instanceof StickyHeaderGridAdapter)) {
            return 1;
        }
        StickyHeaderGridAdapter grid = (StickyHeaderGridAdapter) a;
        int inSection = grid.getPositionInSection(adapterPosition);
        if (inSection == -1) {
            return spans; // a header (or unknown position) takes the whole row
        }
        if (sectionLookup == null) {
            return 1;
        }
        int size = sectionLookup.getSpanSize(grid.getAdapterPositionSection(adapterPosition), inSection);
        return Math.max(1, Math.min(spans, size));
    }
}
