/*
 * Holds one search result as a map pin, parsed from a JSON entry together with its index in the
 * results. compareTo orders results by that index. The pin icons depend on whether the pin status
 * reaches the threshold of 2, and the video and price fields are optional in the JSON.
 */
package app.listing;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.AnalyticsWrapper;
import com.obrevik.OBREVIK.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class SearchItem implements Comparable<SearchItem> {
    private int propertyId;
    private int pinStatus = 0;
    private String bedsRange;
    private String displayName;
    private Double lat, lng;
    private String tileUrl;
    private int position;
    /**
     * Pin statuses at or above this value count as pinned.
     */
    private final int pinThreshold = 2;
    private int minPrice = 0;
    private int maxPrice = 0;
    private ArrayList<String> youtubeIds;
    private Boolean verifiedBadge = false;

    public SearchItem() {youtubeIds = new ArrayList<>();}

    /**
     * One try covers parsing. A missing required key stops it, so position stays 0 if lat, lng or
     * tile_url fails, and the optional fields stay at their defaults.
     */
    public SearchItem(JSONObject json, int position) {
        this();
        try {
            setPropertyId(json.getInt("property_id"));
            // A null pin_id leaves the status at 0, which is unpinned.
            if(!json.isNull("pin_id"))
                setPinStatus(json.getInt("pin_id"));
            setBedsRange(json.getString("beds_range"));
            setDisplayName(json.getString("prop_display_name"));
            setLat(json.getDouble("lat"));
            setLng(json.getDouble("lng"));
            setTileUrl(json.getString("tile_url"));
            setPosition(position);
            if (!json.isNull("min_price"))
                setMinPrice(json.getInt("min_price"));
            if (!json.isNull("max_price"))
                setMaxPrice(json.getInt("max_price"));
            if(!json.isNull("verified_badge")) {
                setVerifiedBadge(json.getBoolean("verified_badge"));
            }
            if (!json.isNull("video_info")) {
                JSONObject video_info = json.getJSONObject("video_info");
                if (!video_info.isNull("youtube")) {
                    JSONArray video_ids = video_info.getJSONArray("youtube");
                    // Null ids are skipped, and order is kept for getFirstYoutubeId.
                    for (int i = 0; i < video_ids.length(); i++)
                        if (!video_ids.isNull(i))
                            youtubeIds.add(video_ids.getString(i));

                }
            }
        } catch (JSONException e) {
            AnalyticsWrapper.reportError("SearchItem constructor JSONException", "not fatal", e);
        }
    }

    public void setPropertyId(int propertyId) {this.propertyId = propertyId;}

    public void setTileUrl(String tileUrl) {this.tileUrl = tileUrl;}

    public void setVerifiedBadge(Boolean verifiedBadge) {
        this.verifiedBadge = verifiedBadge;
    }

    @Override
    public int compareTo(SearchItem another) {
        // Sorts by ascending position. Positions 3 and 5 give -2, which puts this item first.
        return this.getPosition() - another.getPosition();
    }

    public String getBedsRange() {
        return bedsRange;
    }

    public BitmapDescriptor getPinIcon() {
        // pin_id 1 gives the default pin, and 3 gives the red pin.
        return BitmapDescriptorFactory.fromResource(this.isPinned() ? R.drawable.pin_red : R.drawable.pin_default);
    }

    public String getFirstYoutubeId() {
        // Returns an empty string when there are no videos.
        return hasVideos() ? this.youtubeIds.get(0) : "";
    }

    public BitmapDescriptor getHighlightedPinIcon() {
        return BitmapDescriptorFactory.fromResource(this.isPinned() ? R.drawable.pin_red_large : R.drawable.pin_default_large);
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public int getPosition() {
        return position;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public String getSlideUrl() {
        // Replaces every "tile" in the URL, so ".../tile/x.jpg" becomes ".../slide/x.jpg".
        return this.tileUrl.replace("tile","slide");
    }

    public Boolean getVerifiedBadge() {
        return verifiedBadge;
    }

    public boolean hasVideos() {
        return youtubeIds.size() > 0;
    }

    public Boolean isPinned() { return this.pinStatus >= pinThreshold; }

    public void setBedsRange(String bedsRange) {
        this.bedsRange = bedsRange;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public void setPinStatus(int pinStatus) {this.pinStatus = pinStatus;}

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
