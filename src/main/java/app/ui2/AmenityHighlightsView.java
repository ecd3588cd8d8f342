/*
 * Fills two fixed rows of amenity slots: the constructor finds both rows once, and setHighlights
 * sorts the list, picks which rows to show from its size and binds each slot through
 * bindHighlight. Each row's children must be LinearLayouts holding the icon and label views.
 */
package app.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevik.OBREVIK.R;

import java.util.ArrayList;
import java.util.Collections;

import app.listing.Amenity;

public class AmenityHighlightsView {
    private LinearLayout firstRow;
    private LinearLayout secondRow;

    public AmenityHighlightsView(LinearLayout parent) {
        firstRow = (LinearLayout) parent.findViewById(R.id.ll_amenity_highlights_row_1);
        secondRow = (LinearLayout) parent.findViewById(R.id.ll_amenity_highlights_row_2);
    }

    /**
     * Looks the icon and label up inside the given slot, not the whole view, so each slot shows
     * its own amenity.
     */
    private void bindHighlight(LinearLayout parent, Amenity amenity) {
        ImageView icon = (ImageView) parent.findViewById(R.id.iv_amenity_highlight);
        icon.setImageResource(amenity.getIconResId());

        TextView name = (TextView) parent.findViewById(R.id.tv_amenity_highlight);
        name.setText(amenity.getName());
    }

    public void setHighlights(ArrayList<Amenity> amenities) {
        // Sorts the caller's list in place by Amenity's natural order, so slot order follows that
        // order and the caller sees the sorted list.
        Collections.sort(amenities);

        if (amenities.size() < 1) {
            firstRow.setVisibility(View.GONE);
            secondRow.setVisibility(View.GONE);
        }
        else if (amenities.size() < 4) {
            firstRow.setVisibility(View.VISIBLE);
            secondRow.setVisibility(View.GONE);

            for (int i = 0; i < firstRow.getChildCount(); i++) {
                LinearLayout child = (LinearLayout) firstRow.getChildAt(i);

                if (i < amenities.size()) {
                    child.setVisibility(View.VISIBLE);
                    Amenity amenity = amenities.get(i);
                    bindHighlight(child, amenity);
                }
                else {
                    // Spare slots become INVISIBLE rather than GONE, so they keep their space and
                    // the filled slots stay where they are.
                    child.setVisibility(View.INVISIBLE);
                }
            }
        }
        else {
            firstRow.setVisibility(View.VISIBLE);
            secondRow.setVisibility(View.VISIBLE);

            int index = 0;

            for (int i = 0; i < firstRow.getChildCount(); i++) {
                LinearLayout child = (LinearLayout) firstRow.getChildAt(i);

                if (i < amenities.size()) {
                    child.setVisibility(View.VISIBLE);
                    Amenity amenity = amenities.get(i);
                    bindHighlight(child, amenity);
                }
                else {
                    child.setVisibility(View.INVISIBLE);
                }

                // index ends equal to the first row's child count, so the second row continues
                // from there; e.g. with three slots per row and five amenities, row two shows
                // items 3 and 4 and hides its third slot. Amenities beyond both rows are not
                // shown.
                index++;
            }

            for (int i = 0; i < secondRow.getChildCount(); i++) {
                LinearLayout child = (LinearLayout) secondRow.getChildAt(i);

                if (i+index < amenities.size()) {
                    child.setVisibility(View.VISIBLE);
                    Amenity amenity = amenities.get(i+index);
                    bindHighlight(child, amenity);
                }
                else {
                    child.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
