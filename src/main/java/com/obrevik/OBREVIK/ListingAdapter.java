/*
 * Builds a sectioned photo grid for one property, with sticky section headers. The constructor
 * fills three parallel lists once: the headers and sectionCounts lists hold one entry per section,
 * and photoUrls is the flat run of every section's URLs in the same order. Sections come in this
 * order: the selected listing, then the property gallery, then the other listings. A source with
 * no photos adds no section. Binding maps a (section, item) pair back into photoUrls, and a tap
 * opens SlideShowActivity at that flat index.
 */
package com.obrevik.OBREVIK;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.codewaves.stickyheadergrid.StickyHeaderGridAdapter;

import java.util.ArrayList;

import app.listing.Listing;
import app.listing.Property;

public class ListingAdapter extends StickyHeaderGridAdapter {
    public static class HeaderViewHolder extends StickyHeaderGridAdapter.HeaderViewHolder {
        TextView title;

        HeaderViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.label);
        }
    }

    public static class ImageViewHolder extends StickyHeaderGridAdapter.ItemViewHolder {
        NetworkImageView image;

        ImageViewHolder(View itemView) {
            super(itemView);

            image = (NetworkImageView) itemView.findViewById(R.id.grid_item_image);
        }
    }

    private ArrayList<String> headers = new ArrayList<>();
    /**
     * Photo count of each section, matched to headers by index; the counts together equal
     * photoUrls.size().
     */
    private ArrayList<Integer> sectionCounts = new ArrayList<>();
    private Context context;
    /**
     * All sections' URLs laid end to end, so a section's photos start after the sum of the earlier
     * counts.
     */
    private ArrayList<String> photoUrls = new ArrayList<>();

    /**
     * A selectedIndex of -1 or less means no listing gets the leading section; any other value
     * must be a valid index into getListings().
     */
    ListingAdapter(Context context, Property property, int selectedIndex) {
        this.context = context;

        // The selected listing's photos come first
        if(selectedIndex > -1) {
            Listing listing = property.getListings()[selectedIndex];

            String headerTitle = Html.fromHtml(listing.getBedsName()) + " - " + listing.getBathsText();

            int count = listing.getFeatures().size();

            if(count > 0) {
                photoUrls.addAll(listing.getFeatures());

                headers.add(headerTitle);
                sectionCounts.add(count);
            }
        }

        int count = property.getGalleryUrls().size();

        if(count > 0) {
            photoUrls.addAll(property.getGalleryUrls());

            headers.add(property.getDisplayName());
            sectionCounts.add(count);
        }

        // Skipping selectedIndex keeps the selected listing's photos from appearing twice; with -1
        // every listing is visited here.
        for(int i = 0; i < property.getListings().length; i++) {
            if(i != selectedIndex) {
                Listing listing = property.getListings()[i];

                String headerTitle = Html.fromHtml(listing.getBedsName()) + " - " + listing.getBathsText();

                int subcount = listing.getFeatures().size();

                if(subcount > 0) {
                    photoUrls.addAll(listing.getFeatures());

                    headers.add(headerTitle);
                    sectionCounts.add(subcount);
                }
            }
        }
    }

    @Override
    public int getSectionCount() {
        // Number of sections. getSectionItemCount returns the photo count of one section.
        return sectionCounts.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        return sectionCounts.get(section);
    }

    @Override
    public void onBindHeaderViewHolder(StickyHeaderGridAdapter.HeaderViewHolder holder, int section) {
        HeaderViewHolder h = (HeaderViewHolder) holder;
        h.title.setText(headers.get(section));
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder holder, int section, int item) {
        ImageViewHolder h = (ImageViewHolder) holder;

        String headerTitle = headers.get(section);
        // item is the offset within the section; photoUrls runs over all sections before it.
        int index = item;
        // Example: counts [3, 5, 2], section 2, item 1 gives index 1 + 3 + 5 = 9.
        for (int s = 0; s < section; s++) {
            index += sectionCounts.get(s);
        }

        // Converts 150 dp to pixels for this screen, e.g. 300 px at density 2.0.
        int cellSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, context.getResources().getDisplayMetrics());

        // The cast requires the grid_cell image to sit inside a RelativeLayout; any other parent
        // throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) h.image.getLayoutParams();

        params.width = cellSize;
        params.height = cellSize;

        h.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        h.image.setPadding(8,8,8,8);
        h.image.requestLayout();

        GlobalState gs = GlobalState.getInstance();

        // This drawable is shown when the URL fails to load.
        h.image.setErrorImageResId(R.drawable.no_photos);

        h.image.setImageUrl(photoUrls.get(index),gs.getImageLoader());
        // The view id carries the photo index for the click listener
        h.image.setId(index);

        // The listener reads getId() at click time, so a recycled holder reports the index from
        // its latest bind.
        final NetworkImageView imageView = h.image;

        h.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(context, SlideShowActivity.class);
                // The whole flat list is passed, so the slideshow can page across every section,
                // not just the tapped one.
                intent.putStringArrayListExtra("photoUrls", photoUrls);
                intent.putExtra("selected_photo_index", imageView.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public StickyHeaderGridAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        // attachToRoot is false because the grid adds the view itself.
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_header, parent, false);
        return new HeaderViewHolder(layout);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell, parent, false);
        return new ImageViewHolder(layout);
    }
}
