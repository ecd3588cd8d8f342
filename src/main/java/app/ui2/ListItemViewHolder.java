/*
 * Holds the views of one search-result row so they are looked up once in the constructor and
 * rebound for each item by bind. bind fills the price range, name and bed range and toggles the
 * verified and play icons, while hide and show act only on the row container and leave its content
 * as is.
 */
package app.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevik.OBREVIK.R;

import app.listing.NetworkHelper;
import app.listing.SearchItem;

public class ListItemViewHolder {
    private RelativeLayout container;
    private ImageView playIcon;
    private ImageView verifiedIcon;
    private TextView bedRangeText;
    private TextView displayNameText;
    private TextView rentRangeText;

    public ListItemViewHolder(RelativeLayout v) {
        super();
        this.container = v;
        this.verifiedIcon = (ImageView) v.findViewById(R.id.iv_list_item_verified);
        this.bedRangeText = (TextView) v.findViewById(R.id.list_item_bed_range);
        this.displayNameText = (TextView) v.findViewById(R.id.list_item_display_name);
        this.rentRangeText = (TextView) v.findViewById(R.id.list_item_rent_range);
        this.playIcon = (ImageView) v.findViewById(R.id.iv_list_item_play);
    }

    public void bind(SearchItem item) {
        if (item != null) {
            // Configure the rent range text
            rentRangeText.setText(NetworkHelper.formatPriceRange(item.getMinPrice(), item.getMaxPrice()));

            // Configure display name text
            displayNameText.setText(item.getDisplayName());

            // Configure bedrooms range description
            bedRangeText.setText(item.getBedsRange());

            // Each bind sets both icons explicitly, since a reused row could still show them from
            // an earlier item; GONE lets the layout close the gap.
            if (item.getVerifiedBadge()) {
                verifiedIcon.setVisibility(View.VISIBLE);
            }
            else {
                verifiedIcon.setVisibility(View.GONE);
            }

            if (item.hasVideos()) {
                playIcon.setVisibility(View.VISIBLE);
            }
            else {
                playIcon.setVisibility(View.GONE);
            }
        }
        else {
            // A null item blanks the texts and hides the verified badge and the play icon instead
            // of leaving the last item's content.
            clearContent();
        }
    }

    /**
     * Resets the row to blank text with both icons hidden; the container's own visibility is not
     * touched.
     */
    public void clearContent() {
        rentRangeText.setText("");
        displayNameText.setText("");
        bedRangeText.setText("");
        verifiedIcon.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }
}
