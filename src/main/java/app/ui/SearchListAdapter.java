/*
 * Binds the global search results to list rows showing price range, beds, name, verified and video
 * badges and a network photo, with buttons that open Street View or a YouTube video. The adapter
 * reads GlobalState.listings directly, so it shows whatever that shared list holds when the list
 * asks for rows. Rows are recycled, so every view state and click listener is set again for each
 * position.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevik.OBREVIK.GlobalState;
import com.obrevik.OBREVIK.R;
import com.obrevik.OBREVIK.StreetViewActivity;
import com.obrevik.OBREVIK.YouTubeVideoActivity;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import app.listing.NetworkHelper;
import app.listing.SearchItem;

public class SearchListAdapter extends BaseAdapter {

    GlobalState globalState;
    /**
     * The same list object as globalState.listings, not a copy.
     */
    ArrayList<SearchItem> searchResults;
    LayoutInflater inflater;
    private Context context;

    public SearchListAdapter(Context context) {
        this.globalState = GlobalState.getInstance();
        this.searchResults = globalState.listings;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return searchResults.size();
    }

    @Override
    public Object getItem(int position) {
        return searchResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /**
         * The convertView argument is a recycled row layout.
         * It will have a non-null value when ListView is asking you
         * recycle the row layout.
         * So, when convertView is not null, you should simply update
         * its contents instead of inflating a new row layout.
         */
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.list_search_item, parent, false);
        }

        // object item based on the position
        final SearchItem item = (SearchItem) getItem(position);

        // get right text view and assign it the correct value
        TextView rentRangeTextView = (TextView) convertView.findViewById(R.id.list_item_rent_range);
        rentRangeTextView.setText(NetworkHelper.formatPriceRange(item.getMinPrice(), item.getMaxPrice()));

        final TextView bedRangeTextView = (TextView) convertView.findViewById(R.id.list_item_bed_range);
        bedRangeTextView.setText(item.getBedsRange());

        TextView displayNameTextView = (TextView) convertView.findViewById(R.id.list_item_display_name);
        displayNameTextView.setText(item.getDisplayName());

        ImageView playView = (ImageView) convertView.findViewById(R.id.iv_list_item_play);
        // Both badges are set to VISIBLE or GONE every time, since a recycled row may still show
        // the previous item's state.
        int verifiedVisibility = item.getVerifiedBadge() ? View.VISIBLE : View.GONE;
        convertView.findViewById(R.id.iv_list_item_verified).setVisibility(verifiedVisibility);
        playView.setVisibility(item.hasVideos() ? View.VISIBLE : View.GONE);

        final NetworkImageView image = (NetworkImageView) convertView.findViewById(R.id.list_item_image);
        String slidedUrl = item.getSlideUrl();

        // An empty url shows the no-photos image as default; a non-empty url sets the default to 0
        // so a recycled row does not keep that placeholder while the new image loads.
        image.setErrorImageResId(R.drawable.no_photos);
        if (slidedUrl.isEmpty()) {
            image.setDefaultImageResId(R.drawable.no_photos);
        } else {
            image.setDefaultImageResId(0);
        }

        // NetworkImageView loads through the shared ImageLoader and drops the request for a
        // previous url when the view is reused.
        image.setImageUrl(slidedUrl, GlobalState.getInstance().getImageLoader());

        // Listeners are replaced on each bind and capture the final item, so a recycled row opens
        // the item it now shows; each click is tracked before the activity starts.
        convertView.findViewById(R.id.iv_list_item_street_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsWrapper.trackEvent("Click", "Open Street View", "From List Search Item");
                Intent intent = new Intent(context, StreetViewActivity.class);
                // Latitude and longitude travel under these exact extra keys, which the receiving
                // activity must read with the same strings.
                intent.putExtra("street view activity lat to show", item.getLat());
                intent.putExtra("street view activity lng to show", item.getLng());
                context.startActivity(intent);
            }
        });

        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsWrapper.trackEvent("Click", "Open YouTube Video", "From List Search Item");
                Intent intent = new Intent(context, YouTubeVideoActivity.class);
                // Only the item's first YouTube id is passed.
                intent.putExtra("you tube activity video id", item.getFirstYoutubeId());
                context.startActivity(intent);
            }
        });

        return convertView;
    }
}
