/*
 * Shows the listings held in the shared Property cache as a three-column grid with sticky section
 * headers. It reads the selected index from the intent and the cache from GlobalState, and passes
 * both to ListingAdapter. Every cell takes one column, and add animations end as soon as they
 * begin.
 */
package com.obrevik.OBREVIK;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager;

import app.listing.Property;
import app.ui.AnalyticsWrapper;

public class GridViewActivity extends FragmentActivity {
    private RecyclerView recyclerView;
    private StickyHeaderGridLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AnalyticsWrapper.trackScreen("Thumbnails");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_layout);

        // -1 when the launching intent carries no index.
        int selectedPosition = getIntent().getIntExtra("selected_listing_index", -1);
        // the listing cache shared through the application object
        Property listingCache = GlobalState.getInstance().getListingCache();

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        layoutManager = new StickyHeaderGridLayoutManager(3);
        // Lets the header's bottom shadow overlap the first row by the shadow size.
        layoutManager.setHeaderBottomOverlapMargin(getResources().getDimensionPixelSize(R.dimen.sticky_grid_header_shadow_size));
        // every cell spans a single column
        layoutManager.setSpanSizeLookup(new StickyHeaderGridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int section, int position) {
                return 1;
            }
        });

        // finish single-item animations immediately instead of running them
        recyclerView.setItemAnimator(new DefaultItemAnimator() {
            // Only add animations are cut short. Removals, moves and changes keep the default
            // behaviour.
            @Override
            public boolean animateAdd(RecyclerView.ViewHolder e) {
                // Reports the add as done right away, and returning false tells the animator that
                // no animation is pending.
                dispatchAddFinished(e);
                return false;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new ListingAdapter(this, listingCache, selectedPosition));
    }
}
