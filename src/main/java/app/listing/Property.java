/*
 * Holds one property's details, parsed from the server's JSON. The Activity constructor requests
 * the property's search overlay, feeds the reply to loadFromJson and hands the filled object back
 * to the calling activity. loadFromJson calls setListings, which builds the listings array and
 * per-bedroom counts of active and inactive listings. getAvailableListings and
 * getUnavailableListings split that array on first use and cache the result, so they need
 * setListings to have run first. The activity passed in must be a MapSearchActivity or a
 * PropertyPageActivity, because the callbacks and getNetworkHelper cast it to one of those two.
 */
package app.listing;

import android.app.Activity;
import android.text.Html;

import com.obrevik.OBREVIK.GlobalState;
import com.obrevik.OBREVIK.MapSearchActivity;
import com.obrevik.OBREVIK.PropertyPageActivity;
import com.obrevik.OBREVIK.R;

import app.ui.AhoyObjectRequest;
import app.ui.AnalyticsWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class Property
{
    private int id;
    private int marketId;
    private String name;
    private Double lat, lng;
    private String description;
    private String address;
    private String city;
    private String state;
    private String leadsPhoneNumber;
    private int minPrice;
    private int maxPrice;
    public WalkScore walkScore;
    public boolean hasEmail;
    private String emailMyEmail;
    private String emailBody;
    private String emailMyName;
    private String emailMyPhone;
    private String metroName;
    private String propertyUrl;
    private String adwordsCategory;
    private String billingLevel;
    private String landlordName;
    private String landlordImagePath;
    private boolean verifiedBadge;
    /**
     * Keyed by the plain-text bedroom name, then by the listing's active flag, with the number of
     * listings for that pair as the value.
     */
    private Map<String, Map<Boolean, Integer>> listingCounts = new HashMap<String, Map<Boolean, Integer>>();
    /**
     * Filled lazily by the two listing getters. Each getter reads the other getter's cache to skip
     * a scan.
     */
    private Listing[] availableListingsCache;
    private Listing[] unavailableListingsCache;

    private ArrayList<String> photoUrls = new ArrayList<String>();
    private ArrayList<String> galleryUrls = new ArrayList<String>();
    private ArrayList<Amenity> amenities = new ArrayList<Amenity>();
    private ArrayList<String> videoIds = new ArrayList<String>();
    private Listing[] listings;
    public ArrayList<DetailSection> propertyDetails = new ArrayList<>();
    public ArrayList<DetailSection> openHours = new ArrayList<>();


    /**
     * With billing level "0" and an empty landlord name, hasLandlordContact stays false until
     * landlord JSON supplies values. The empty image path lets getLandlordImage call contains
     * without a null check.
     */
    public Property() {
        setMinPrice(0);
        setMaxPrice(0);
        setMarketId(0);
        setBillingLevel("0");
        setLandlordName("");
        setLandlordImagePath("");
        setVerifiedBadge(false);
    }

    /**
     * The request is built first but queued only when a network is available. When offline, the
     * no-network dialog is shown, and neither the success nor the error callback runs.
     */
    public Property(final Activity activity, int propertyId) {
        this();
        String searchUrlAsString = activity.getString(R.string.obrevik_server_host);
        String path = "properties/" + propertyId + "/search_overlay.json";
        final String requestUrl = searchUrlAsString + path;
        AhoyObjectRequest request = new AhoyObjectRequest(requestUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // Parsing runs before the activity is notified, so the activity receives a
                        // filled object. If parsing stops early, the activity still receives the
                        // partly filled object.
                        loadFromJson(json);
                        // Picks the target by class name text. Any activity whose class name lacks
                        // "MapSearchActivity" is cast to PropertyPageActivity.
                        if(activity.getClass().toString().contains("MapSearchActivity"))
                            ((MapSearchActivity) activity).showPropertyDetails(Property.this);
                        else
                            ((PropertyPageActivity) activity).onPropertyLoaded(Property.this);
                        AnalyticsWrapper.addScreenName(metroName);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        AnalyticsWrapper.reportError( "Property Load Failure", "" + getNetworkHelper(activity).describeError(volleyError), volleyError);
                        if(activity instanceof MapSearchActivity)
                            ((MapSearchActivity) activity).onPropertyLoadError();
                        else
                            ((PropertyPageActivity) activity).showLoadError();
                    }
                }
        );

        if (getNetworkHelper(activity).isNetworkAvailable()) {
            GlobalState.getInstance().addRequest(request);
        } else {
            getNetworkHelper(activity).showNoNetworkDialog();
        }
    }

    /**
     * Gives 0 when the bedroom name or the flag was never counted. After two active "1 Bed"
     * listings, ("1 Bed", true) gives 2 and ("1 Bed", false) gives 0.
     */
    public int getListingCount(String beds, boolean active) {
        if(listingCounts.get(beds) != null
                && listingCounts.get(beds).get(active) != null)
            return listingCounts.get(beds).get(active);
        else
            return 0;
    }

    public Listing[] getListings() {
        return listings;
    }

    public Double getLng() {
        return lng;
    }

    public int getMarketId() {
        return marketId;
    }

    public ArrayList<DetailSection> getOpenHours() {
        return openHours;
    }

    public String getLeadsPhoneNumber() {
        return leadsPhoneNumber;
    }

    public ArrayList<String> getPhotoUrls() {
        return photoUrls;
    }

    public ArrayList<String> getGalleryUrls() {
        return galleryUrls;
    }

    public String getPropertyUrl() {
        return propertyUrl;
    }

    public String getState() {
        return state;
    }

    public boolean hasAmenities() {
        return !amenities.isEmpty();
    }

    /**
     * Accepts any number that PhoneNumberUtils counts as global. The pattern also allows an
     * optional "+" and "1", ten digits, two commas and a run of extension digits, such as
     * "12025550100,,7".
     */
    public boolean hasValidPhone() {
        if(this.leadsPhoneNumber == null)
            return false;
        if(android.telephony.PhoneNumberUtils.isGlobalPhoneNumber(this.leadsPhoneNumber))
            return true;
        if (this.leadsPhoneNumber.matches("(\\+?)(1?)(\\d{10})(,{2})(\\d+)"))
            return true;

        return false;
    }

    public boolean hasVideos() {
        return videoIds.size() > 0;
    }

    public boolean isVerifiedBadge() {
        return verifiedBadge;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAdwordsCategory(String adwordsCategory) {
        this.adwordsCategory = adwordsCategory;
    }

    public void setBillingLevel(String billingLevel) {
        this.billingLevel = billingLevel;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmailBody(String emailBody) {
        this.emailBody = emailBody;
    }

    public void setEmailMyName(String emailMyName) {
        this.emailMyName = emailMyName;
    }

    public void setEmailMyPhone(String emailMyPhone) {
        this.emailMyPhone = emailMyPhone;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLandlordImagePath(String landlordImagePath) {
        this.landlordImagePath = landlordImagePath;
    }

    public void setLandlordName(String landlordName) {
        this.landlordName = landlordName;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setListings(JSONArray jsonArray) {
        // The array is sized to the JSON length first. Slots whose entry is not an object stay
        // null until the compaction at the end.
        listings = new Listing[jsonArray.length()];

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonListing = null;

            try {
                jsonListing = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                AnalyticsWrapper.reportError("Property setListings JSONException - jsonListing", "not fatal", e);
                // An entry that is null or not an object is left out.
                continue;
            }

            listings[i] = new Listing(jsonListing);
            // Html.fromHtml strips markup, so the counts are keyed by the text a user sees rather
            // than by the raw HTML.
            String bedsName = Html.fromHtml(listings[i].getBedsName()).toString();
            boolean listingIsActive = listings[i].isActive();

            // Counts are added to listingCounts without clearing it first, so a second call adds
            // onto earlier totals.
            if(listingCounts.containsKey(bedsName)) {
                if(listingCounts.get(bedsName).containsKey(listingIsActive))
                    listingCounts.get(bedsName).put(listingIsActive, listingCounts.get(bedsName).remove(listingIsActive) + 1);
                else
                    listingCounts.get(bedsName).put(listingIsActive, 1);
            } else {
                Map<Boolean, Integer> listingActiveCount = new HashMap<Boolean, Integer>();
                listingActiveCount.put(listingIsActive, 1);
                listingCounts.put(bedsName, listingActiveCount);
            }

            // A bad photo entry stops only the remaining photos of this listing. The listing
            // itself is kept and still counted.
            try {
                JSONArray jsonPhotos = jsonListing.getJSONArray("photos");
                for (int k = 0; k < jsonPhotos.length(); k++) {
                    JSONObject jsonPhoto = jsonPhotos.getJSONObject(k);
                    // Listing photos go into the property's photoUrls after the property's own
                    // photos, which loadFromJson adds first. They are not added to galleryUrls.
                    addPhotoUrl(jsonPhoto.getString("url"));
                    listings[i].addFeature(jsonPhoto.getString("url"));
                }
            } catch (JSONException e) {
                AnalyticsWrapper.reportError("Property setListings JSONException - photos", "not fatal", e);
            }
        }
        // Close the gaps that left-out entries leave, so every listing index stays valid.
        ArrayList<Listing> kept = new ArrayList<Listing>(Arrays.asList(listings));
        // Removes every null, not just the first.
        kept.removeAll(Collections.singleton(null));
        listings = kept.toArray(new Listing[0]);
    }

    public void addPropertyDetail(DetailSection detail) {
        this.propertyDetails.add(detail);
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void addOpenHour(DetailSection openHour) {
        this.openHours.add(openHour);
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    public void addPhotoUrl(String url) {
        photoUrls.add(url);
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public void addGalleryUrl(String url) {
        this.galleryUrls.add(url);
    }

    public void setMetroName(String metroName) {
        this.metroName = metroName;
    }

    /**
     * Computed once. A later setListings call does not refresh this cache. If the unavailable
     * listings are already cached, the count comes from subtraction: 5 listings with 2 unavailable
     * gives 3.
     */
    public Listing[] getAvailableListings() {

        if(availableListingsCache == null) {
            int count = 0;
            if(unavailableListingsCache == null) {
                for (int i = 0; i < listings.length; i++)
                    if (listings[i].isActive())
                        count++;
            } else {
                count = listings.length - unavailableListingsCache.length;
            }

            availableListingsCache = new Listing[count];

            int avaiableCount = 0;
            // The second bound stops filling once the array sized from the count is full.
            for (int i = 0; i < listings.length && avaiableCount < availableListingsCache.length; i++) {
                if (listings[i].isActive()) {
                    availableListingsCache[avaiableCount] = listings[i];
                    avaiableCount++;
                }
            }
        }

        return availableListingsCache;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    /**
     * Returns the helper owned by the activity. Any activity that is not a MapSearchActivity is
     * cast to PropertyPageActivity.
     */
    public NetworkHelper getNetworkHelper(Activity activity) {

        if(activity instanceof MapSearchActivity)
            return  ((MapSearchActivity) activity).getRequestHelper();
        else  {
            return ((PropertyPageActivity) activity).getRequestHelper();
        }
    }

    public void setName(String name) {
        // Null, empty and the literal text "null" in any case are ignored, and the earlier name is
        // kept. getDisplayName then falls back to the address.
        if(!(name == null || name.isEmpty() || name.equalsIgnoreCase("null")))
            this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setLeadsPhoneNumber(String leadsPhoneNumber) {
        this.leadsPhoneNumber = leadsPhoneNumber;
    }

    public String getAdwordsCategory() {
        return adwordsCategory;
    }

    public void setPropertyUrl(String propertyUrl) {
        this.propertyUrl = propertyUrl;
    }

    public ArrayList<Amenity> getAmenities() {
        return amenities;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Builds a new list on each call, holding only the amenities whose isValid is true.
     */
    public ArrayList<Amenity> getActiveAmenities() {
        ArrayList<Amenity> activeAmenities = new ArrayList<Amenity>();

        for (Amenity amenity: getAmenities())
            if (amenity.isValid())
                activeAmenities.add(amenity);

        return activeAmenities;
    }

    public void loadFromJson(JSONObject json) {
        // One try block covers parsing. The first missing or mistyped required key stops the rest,
        // and fields already set keep their values.
        try {
            //Top Matter
            setId(json.getInt("id"));
            setMarketId(json.getInt("market_id"));
            setName(json.getString("name"));
            setLat(json.getDouble("lat"));
            setLng(json.getDouble("lng"));
            setDescription(json.getString("description"));
            setAddress(json.getString("address"));
            setCity(json.getString("city"));
            setState(json.getString("state"));

            setLeadsPhoneNumber(json.getString("leads_phone_number"));
            hasEmail = json.getBoolean("has_email");

            // Each property photo goes into both the gallery list and the photo list.
            JSONArray jsonPhotos = json.getJSONArray("photos");
            for (int i = 0; i < jsonPhotos.length(); i++) {
                JSONObject jsonPhoto = jsonPhotos.getJSONObject(i);
                addGalleryUrl(jsonPhoto.getString("url"));
                addPhotoUrl(jsonPhoto.getString("url"));
            }

            // Listings are parsed before prices, so a bad listings array skips the prices and
            // every later field.
            setListings(json.getJSONArray("listings"));
            if (!json.isNull("min_price"))
                setMinPrice(json.getInt("min_price"));
            // max_price has its own try. A value that is not an int resets it to 0 and parsing
            // goes on, while a bad min_price ends parsing.
            try {
                if (!json.isNull("max_price"))
                    setMaxPrice(json.getInt("max_price"));
            } catch (JSONException e) {
                setMaxPrice(0);
            }


            JSONArray jsonItem;

            // Amenity Information
            if (!json.isNull("amenities")) {
                jsonItem = json.getJSONArray("amenities");
                // In org.json, JSONObject.NULL equals null, so JSON null entries are skipped.
                for (int i = 0; i < jsonItem.length(); i++)
                    if (!jsonItem.get(i).equals(null))
                        amenities.add(new Amenity(jsonItem.getJSONObject(i)));
            }

            // Video Information
            if (!json.isNull("videos")) {
                jsonItem = json.getJSONArray("videos");

                // Only entries with a non-null you_tube_id are kept, in array order.
                // getFirstVideoId returns the first of them.
                for (int i = 0; i < jsonItem.length(); i++)
                    if (!jsonItem.isNull(i)) {
                        JSONObject video = jsonItem.getJSONObject(i);
                        if(!video.isNull("you_tube_id"))
                            videoIds.add(video.getString("you_tube_id"));
                    }
            }

            //WalkScore - fall back to an empty score when it is missing or not an object
            if (!json.isNull("walkscore"))
                try {
                    walkScore = new WalkScore(json.getJSONObject("walkscore"));
                } catch (JSONException e) {
                    walkScore = new WalkScore();
                }
            else
                walkScore = new WalkScore();

            // These keys are required. A missing key throws and skips the landlord, badge, detail
            // and hours parsing below.
            emailMyEmail = json.getString("email_my_email");
            setEmailBody(json.getString("email_body"));
            setEmailMyName(json.getString("email_my_name"));
            setEmailMyPhone(json.getString("email_my_phone"));
            setPropertyUrl(json.getString("property_url"));
            setAdwordsCategory(json.getString("adwords_category"));
            setMetroName(json.getString("metro_name"));

            // Each landlord field is optional. An absent field keeps the constructor's default.
            if (!json.isNull("landlord")) {
                JSONObject landlord = json.getJSONObject("landlord");
                if (!landlord.isNull("name"))
                    setLandlordName(landlord.getString("name"));
                if (!landlord.isNull("profile_image_path"))
                    setLandlordImagePath(landlord.getString("profile_image_path"));
                if (!landlord.isNull("billing_level"))
                    setBillingLevel(landlord.getString("billing_level"));
            }

            if (!json.isNull("verified_badge"))
                setVerifiedBadge(json.getBoolean("verified_badge"));


            // Each key whose value is an object becomes a section titled with that key, in the
            // order keys() returns them. Other values are skipped.
            if (!json.isNull("property_details_hash")) {
                JSONObject propertyDetails = json.getJSONObject("property_details_hash");
                Iterator<String> keys = propertyDetails.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!propertyDetails.isNull(key) && propertyDetails.get(key) instanceof JSONObject) {
                        addPropertyDetail(new DetailSection(key, propertyDetails.getJSONObject(key)));
                    }
                }
            }

            // The last section titled "Additional Info", in any case, is reused. Otherwise a new
            // section is appended, even if neither value below has the right type and nothing is
            // added to it.
            if (!json.isNull("last_updated_formatted") || !json.isNull("number_units")) {
                //add details to additional info section.
                DetailSection additionalInfoSection = null;
                for (DetailSection section : getPropertyDetails()) {
                    if (section.getTitle().equalsIgnoreCase("Additional Info")) {
                        additionalInfoSection = section;
                    }
                }

                if (additionalInfoSection == null) {
                    additionalInfoSection = new DetailSection("Additional Info");
                    addPropertyDetail(additionalInfoSection);
                }

                if (!json.isNull("last_updated_formatted") && json.get("last_updated_formatted") instanceof String) {
                    DayEntry item = new DayEntry("Last Updated", json.getString("last_updated_formatted"));
                    additionalInfoSection.addItem(item);
                }

                // getString turns the int into text, so 120 units shows as "120".
                if (!json.isNull("number_units") && json.get("number_units") instanceof Integer) {
                    DayEntry item = new DayEntry("Unit Count", json.getString("number_units"));
                    additionalInfoSection.addItem(item);
                }
            }

            // Built the same way as the property details: one section for each key whose value is
            // an object.
            if (!json.isNull("open_hours_hash")) {
                JSONObject openHours = json.getJSONObject("open_hours_hash");
                Iterator<String> keys = openHours.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!openHours.isNull(key) && openHours.get(key) instanceof JSONObject) {
                        addOpenHour(new DetailSection(key, openHours.getJSONObject(key)));
                    }
                }
            }

        } catch (JSONException e) {
            // The error is reported and the object keeps whatever fields were set before the
            // failing key.
            AnalyticsWrapper.reportError("Property setUpProperty JSONException", "not fatal", e);
        }
    }

    public String getBillingLevel() {
        return billingLevel;
    }

    public void setVerifiedBadge(boolean verifiedBadge) {
        this.verifiedBadge = verifiedBadge;
    }

    public String getCity() {
        return city;
    }

    /**
     * Needs a billing level that is neither "0" nor "null" and a landlord name that is non-empty
     * and not "null". Billing level "2" with an empty name gives false.
     */
    public Boolean hasLandlordContact() {
        if (!getBillingLevel().equalsIgnoreCase("null") && !getBillingLevel().equalsIgnoreCase("0") && getLandlordName().length() >= 1 && !getLandlordName().equalsIgnoreCase("null"))
            return true;
        else
            return false;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<DetailSection> getPropertyDetails() {
        return this.propertyDetails;
    }

    public String getDisplayName() {
        if (name == null || name.isEmpty())
            return address;
        else
            return name;
    }

    public String getEmailMyEmail() {
        return emailMyEmail;
    }

    public String getEmailBody() {
        return emailBody;
    }

    public String getEmailMyName() {
        return emailMyName;
    }

    public String getEmailMyPhone() {
        return emailMyPhone;
    }

    /**
     * Returns an empty string, not null, when there are no videos.
     */
    public String getFirstVideoId() {
        return hasVideos() ? videoIds.get(0) : "";
    }

    public int getId() {
        return id;
    }

    /**
     * Mirrors getAvailableListings for inactive listings, including the one-time cache and the
     * count taken by subtraction.
     */
    public Listing[] getUnavailableListings() {

        if(unavailableListingsCache == null) {
            int count = 0;
            if(availableListingsCache == null) {
                for (int i = 0; i < listings.length; i++)
                    if (!listings[i].isActive())
                        count++;
            } else {
                count = listings.length - availableListingsCache.length;
            }

            unavailableListingsCache = new Listing[count];

            int unavaiableCount = 0;
            for (int i = 0; i < listings.length && unavaiableCount < unavailableListingsCache.length; i++) {
                if (!listings[i].isActive()) {
                    unavailableListingsCache[unavaiableCount] = listings[i];
                    unavaiableCount++;
                }
            }
        }

        return unavailableListingsCache;
    }

    /**
     * The default profile picture gives an empty string. Any other path has every "related"
     * replaced with "slide", so ".../related/a.jpg" becomes ".../slide/a.jpg".
     */
    public String getLandlordImage() {
        if (this.landlordImagePath.contains("default-landlord-profile.png"))
            return "";
        else
            return this.landlordImagePath.replace("related", "slide");
    }

    public String getLandlordName() {
        return landlordName;
    }

    public Double getLat() {
        return lat;
    }

}
