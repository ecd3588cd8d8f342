/*
 * Binds one Property to an already inflated property page, filling text, contact buttons, photo
 * pager, amenities, scores, detail sections, map and a floorplan list. Nearly all work starts in
 * bindProperty, which stores the inflater and the property in fields before the helper methods
 * that read those fields run. Floorplan views are inserted directly into the main container just
 * after the floorplan header, and the index range they occupy is kept so a later render or a
 * toggle can remove exactly those children first. The click listeners and the permission callback
 * read the current property field when they fire, not when they were installed.
 */
package app.ui2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obrevik.OBREVIK.EmailActivity;
import com.obrevik.OBREVIK.GlobalState;
import com.obrevik.OBREVIK.GridViewActivity;
import com.obrevik.OBREVIK.R;
import com.obrevik.OBREVIK.StreetViewActivity;
import com.obrevik.OBREVIK.YouTubeVideoActivity;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import androidx.core.app.ActivityCompat;

import app.listing.DetailSection;
import app.listing.Listing;
import app.listing.NetworkHelper;
import app.listing.Property;
import app.listing.SearchItem;
import app.ui.AnalyticsWrapper;
import app.ui.ImagePagerAdapter;
import permissions.PermissionChecker;

import java.util.Arrays;
import java.util.Locale;

/**
 * Provides a view interface for binding a property to the view.
 */
public class PropertyPageView implements OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * The views below are looked up once in the constructor and reused for every later bind.
     */
    private ImageView verifiedIcon;
    private ImageView playButton;
    /**
     * The main vertical layout. Floorplan headers, tables, dividers and padding are inserted into
     * it by child index.
     */
    private LinearLayout container;
    private ImageView streetViewButton;

    private TextView addressView;
    private TextView cityView;
    private TextView descriptionView;
    private Activity activity;

    /**
     * Null until bindProperty runs; renderAmenities, the section builders and the floorplan toggle
     * all use this field.
     */
    private LayoutInflater inflater;

    // Amenities
    private LinearLayout amenitiesContainer;
    private TextView amenitiesHeader;

    /**
     * Arrow icons for a floorplan header whose table is open or closed. They are loaded once and
     * shared by every header.
     */
    private Drawable expandedArrow;
    private Drawable collapsedArrow;

    // Property manager
    private NetworkImageView managerImage;
    private TextView managerName;
    private TextView managerHeader;
    private FrameLayout managerImageBorder;

    // Slideshow
    private RelativeLayout slideshowHolder;
    /**
     * Holds one media item bound through showMediaItem. Its visibility is set opposite to
     * slideshowHolder by showSlideshow and hideSlideshow.
     */
    private ListItemViewHolder slideshow;
    private ViewPager photoPager;
    private PagerAdapter galleryAdapter;
    private View scrollView;


    // Email Call Buttons
    private Button callButton;
    private Button emailButton;
    private Button unableToContactButton;

    // View handles for rendering floorplans
    private boolean showActiveFloorplans;
    /**
     * Together these give the half-open child range [start, end) of container that the last
     * renderFloorplans call filled. Both are -1 before the first render, so removeFloorplanViews
     * does nothing then.
     */
    private int floorplanStartIndex = -1;
    private int floorplanEndIndex = -1;
    private TextView floorplanToggle;

    // Property scores
    private TextView walkScore;
    private TextView walkDescription;
    private TextView transitScore;
    private TextView transitDescription;
    private LinearLayout floorplanHeaderContainer;

    // Map
    private MapView mapView;

    // Detail section
    private LinearLayout detailSectionsContainer;

    // Highlights
    private AmenityHighlightsView amenityHighlights;

    // The active shown property
    private Property property;

    /**
     * Instantiate all references to views in the layout, along with click handlers.
     * @param activity Activity to bind to this property view
     */
    public PropertyPageView(Activity activity) {
        // Every lookup goes through the activity, so its content view must already be set. The
        // floorplan header container and the detail sections container are found inside container
        // instead.
        container = (LinearLayout) activity.findViewById(R.id.ll_property_page_main_container);
        verifiedIcon = (ImageView) activity.findViewById(R.id.iv_property_page_verified);
        addressView = (TextView) activity.findViewById(R.id.tv_property_page_address);
        cityView = (TextView) activity.findViewById(R.id.tv_property_page_city);
        descriptionView = (TextView) activity.findViewById(R.id.tv_property_page_description);

        this.activity = activity;

        slideshowHolder = (RelativeLayout) activity.findViewById(R.id.pager_holder);
        slideshow = new ListItemViewHolder((RelativeLayout) activity.findViewById(R.id.iv_property_page_slideshow));

        // Setup amenities
        amenitiesContainer = (LinearLayout) activity.findViewById(R.id.ll_property_page_amenities_container);
        amenitiesHeader = (TextView) activity.findViewById(R.id.tv_property_page_amenities_header);
        expandedArrow = activity.getResources().getDrawable(R.drawable.ic_arrow_expanded);
        collapsedArrow = activity.getResources().getDrawable(R.drawable.ic_arrow_collapsed);

        // Listing agent
        managerImageBorder = (FrameLayout) activity.findViewById(R.id.property_page_manager_img_border);
        managerImage = (NetworkImageView) activity.findViewById(R.id.property_page_manager_img);
        managerName = (TextView) activity.findViewById(R.id.property_page_manager_name);
        managerHeader = (TextView) activity.findViewById(R.id.property_page_manager_header);

        // Initialize property slideshow
        photoPager = (ViewPager) activity.findViewById(R.id.pager);

        scrollView = activity.findViewById(R.id.sv_property_page_scroll);

        // Install email and call button listeners
        emailButton = (Button) activity.findViewById(R.id.btn_email);
        // Each of these listeners is an inner class that reads property and activity from this
        // object when clicked.
        emailButton.setOnClickListener(new EmailClickListener());

        callButton = (Button) activity.findViewById(R.id.btn_call);
        callButton.setOnClickListener(new CallClickListener());

        unableToContactButton = (Button) activity.findViewById(R.id.btn_unable_to_contact);
        unableToContactButton.setOnClickListener(new BackClickListener());

        // Starts false so that the first bindProperty sets it to true and labels the toggle.
        showActiveFloorplans = false;

        floorplanHeaderContainer = (LinearLayout) container.findViewById(R.id.tv_property_page_floorplans_header_container);

        floorplanToggle = (TextView) activity.findViewById(R.id.tv_property_page_floorplan_active_toggle);
        floorplanToggle.setOnClickListener(new FloorplanToggleListener());

        // Initialize score views
        walkScore = (TextView) activity.findViewById(R.id.tv_walk_score);
        walkDescription = (TextView) activity.findViewById(R.id.tv_walk_description);
        transitScore = (TextView) activity.findViewById(R.id.tv_transit_score);
        transitDescription = (TextView) activity.findViewById(R.id.tv_transit_description);

        // Highlights
        LinearLayout highlightsContainer = (LinearLayout) activity.findViewById(R.id.ll_amenity_highlights_section);
        amenityHighlights = new AmenityHighlightsView(highlightsContainer);

        // Map view
        this.mapView = (MapView) activity.findViewById(R.id.mv_property_page_location_map);
        detailSectionsContainer = (LinearLayout) container.findViewById(R.id.ll_property_page_detail_sections_container);

        streetViewButton = (ImageView) activity.findViewById(R.id.iv_property_page_street_view);
        streetViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click can arrive before any property is bound, so nothing happens until one is
                // set.
                if(property!=null && PropertyPageView.this.activity != null){
                    AnalyticsWrapper.trackEvent("Click", "Open Street View", "From Property Page");

                    Intent intent = new Intent(PropertyPageView.this.activity, StreetViewActivity.class);
                    // StreetViewActivity reads the coordinates back under these exact extra keys.
                    intent.putExtra("street view activity lat to show", property.getLat());
                    intent.putExtra("street view activity lng to show", property.getLng());
                    PropertyPageView.this.activity.startActivity(intent);
                }
            }
        });

        playButton = (ImageView) activity.findViewById(R.id.iv_property_page_play_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is also hidden by bindProperty when there are no videos. This check
                // covers clicks that arrive before or between binds.
                if(property!=null && PropertyPageView.this.activity != null && property.hasVideos()){
                    AnalyticsWrapper.trackEvent("Click", "Open YouTube Video", "From Property Page");

                    Intent intent = new Intent(PropertyPageView.this.activity, YouTubeVideoActivity.class);
                    intent.putExtra("you tube activity video id", property.getFirstVideoId());
                    PropertyPageView.this.activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Clears the detail sections container and then builds the property details followed by the
     * open hours sections, keeping that order on screen. Each builder gets the container and the
     * inflater field, and the built objects are not kept here.
     */
    private void rebuildDetailSections() {
        clearDetailSections();
        for (DetailSection section : property.getPropertyDetails()) {
            addSectionView(section);
        }
        for (DetailSection section : property.getOpenHours()) {
            addOpenHoursSection(section);
        }
    }

    /**
     * Reads the walk and transit values from the property's walkScore object. It runs after
     * setProperty in bindProperty.
     */
    private void updateScores() {
        walkScore.setText(property.walkScore.getWalkScore());
        walkDescription.setText(property.walkScore.getWalkDescription());
        transitScore.setText(property.walkScore.getTransitScore());
        transitDescription.setText(property.walkScore.getTransitDescription());
    }

    /**
     * Converts the zero-based pager position to a one-based label. For example, position 0 of 5
     * photos shows "1 / 5", and the last position, 4, shows "5 / 5".
     */
    private void updateSlideCounter(View layout, int currentSlide, int numberOfSlides){
        TextView photoNumberText = (TextView) layout.findViewById(R.id.image_slider_current_number);
        photoNumberText.setText(String.format(Locale.US, "%d / %d", currentSlide + 1, numberOfSlides));
    }

    private void updateAmenityHighlights() {
        amenityHighlights.setHighlights(property.getActiveAmenities());
    }

    private void addSectionView(DetailSection section) {
        new DetailSectionBuilder(section, detailSectionsContainer, inflater);
    }

    private void addOpenHoursSection(DetailSection section) {
        new OpenHoursSectionBuilder(section, detailSectionsContainer, inflater);
    }

    private void clearDetailSections() {
        detailSectionsContainer.removeAllViewsInLayout();
    }

    /**
     * Removes the children that the previous render inserted. Each removal at the same start index
     * shifts the next floorplan view into that slot. For example, with start 8 and end 13, five
     * removals at index 8 clear the old range. The views after the range keep their relative
     * order.
     */
    private void removeFloorplanViews() {
        if (floorplanStartIndex > 0) {
            for(int i = 0; i < floorplanEndIndex - floorplanStartIndex; i++) {
                container.removeViewAt(floorplanStartIndex);
            }
        }
    }

    /**
     * Sends both analytics events before the permission check, so they are recorded even when the
     * call then waits for a permission answer.
     */
    public class CallClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AnalyticsWrapper.trackCall(property.getId(), property.getMarketId(), property.getAdwordsCategory());
            AnalyticsWrapper.trackLeadWithPurchase(property.getAdwordsCategory());
            placeCallWithPermission();
        }
    }

    /**
     * Shown only when neither call nor email is possible, and it simply leaves the page.
     */
    public class BackClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
           activity.onBackPressed();
        }
    }


    /**
     * Fills the whole page for one property. The photo pager is sized from its current layout
     * params, and the slide counter starts at photo 1. The contact buttons, badge, text,
     * floorplans and manager block are set first, then the property field and the parts that read
     * it.
     */
    public void bindProperty(Property property, GlobalState globalState, LayoutInflater inflater, FragmentManager fragmentManager, Context context){
        galleryAdapter = new ImagePagerAdapter(fragmentManager, property, photoPager.getLayoutParams().width, photoPager.getLayoutParams().height, context);
        photoPager.setAdapter(galleryAdapter);
        updateSlideCounter(scrollView, 0, property.getPhotoUrls().size());

        photoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // The listener reads the property parameter captured by this bind, so the count
                // matches the adapter built from the same property.
                updateSlideCounter(scrollView, position, property.getPhotoUrls().size());
            }
        });

        if(property.hasValidPhone()){
            callButton.setVisibility(View.VISIBLE);
        }
        else {
            callButton.setVisibility(View.GONE);
        }

        if(property.hasEmail) {
            emailButton.setVisibility(View.VISIBLE);
        } else {
            emailButton.setVisibility(View.GONE);
        }

        // Runs after both buttons are set above, so it reflects this property. The fallback button
        // appears only when both are gone.
        if(callButton.getVisibility() == View.GONE && emailButton.getVisibility() == View.GONE){
            unableToContactButton.setVisibility(View.VISIBLE);
        }
        else {
            unableToContactButton.setVisibility(View.GONE);
        }

        if (property.isVerifiedBadge()) {
            verifiedIcon.setVisibility(View.VISIBLE);
        } else {
            verifiedIcon.setVisibility(View.GONE);
        }

        setAddress(property.getAddress());
        setCity(property.getCity() + ", " + property.getState());
        setDescription(property.getDescription());

        if(property.hasAmenities()) {
            amenitiesHeader.setVisibility(View.VISIBLE);
        } else {
            amenitiesHeader.setVisibility(View.GONE);
        }

        // Hide the toggle if there are no inactive floorplans
        if (property.getUnavailableListings().length > 0) {
            floorplanToggle.setVisibility(View.VISIBLE);
        } else {
            floorplanToggle.setVisibility(View.INVISIBLE);
        }

        // Refresh the view floorplans - show "Show Inactive"
        if (!showActiveFloorplans) {
            showActiveFloorplans = true;
            floorplanToggle.setText(activity.getResources().getString(R.string.show_inactive_floorplans));
        }
        // The inflater field must be set before renderAmenities and rebuildDetailSections run,
        // because those read the field rather than a parameter.
        this.inflater = inflater;
        renderFloorplans(property, inflater, showActiveFloorplans);

        // Remove property manager if there's no contact
        if(property.hasLandlordContact()) {
            // With no image URL, the border is hidden and the name moves up to a zero top margin.
            // Otherwise the name is pushed down 36dp, which at a display density of 2.0 is 72
            // pixels.
            if(property.getLandlordImage().equalsIgnoreCase("")) {
                managerImageBorder.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)managerName.getLayoutParams();
                lp.topMargin = 0;
                managerName.setLayoutParams(lp);
            }
            else {
                managerImage.setImageUrl(property.getLandlordImage(), globalState.getImageLoader());
                managerImageBorder.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) managerName.getLayoutParams();
                lp.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    36f,
                    activity.getBaseContext().getResources().getDisplayMetrics()
                );
                managerName.setLayoutParams(lp);
            }
            managerName.setText(property.getLandlordName());
            managerName.setVisibility(View.VISIBLE);
            managerHeader.setVisibility(View.VISIBLE);
        } else {
            managerImageBorder.setVisibility(View.GONE);
            managerName.setVisibility(View.GONE);
            managerHeader.setVisibility(View.GONE);
        }

        // The field must be set before the calls below: renderAmenities, updateScores,
        // rebuildDetailSections and onMapReady all read this.property, not the parameter.
        setProperty(property);
        renderAmenities();
        updateScores();
        updateAmenityHighlights();
        rebuildDetailSections();
        // The map loads asynchronously; onMapReady later reads the property field set just above.
        mapView.getMapAsync(this);

        if(this.property.hasVideos()){
            playButton.setVisibility(View.VISIBLE);
        }
        else {
            playButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the pager holder and hides the single-item slideshow. hideSlideshow does the reverse.
     */
    public void showSlideshow(){
        slideshow.hide();
        slideshowHolder.setVisibility(View.VISIBLE);
    }

    public void hideSlideshow(){
        slideshow.show();
        slideshowHolder.setVisibility(View.GONE);
    }

    public void shareProperty() {
        // The share text appends the property's URL path to a fixed site prefix.
        if (property != null) {
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check Out This Apartment on Homefinder");
            share.putExtra(android.content.Intent.EXTRA_TEXT, "I found this apartment on " +
                    "Homefinder:\n\nhttp://www.homefinder.example" +
                    property.getPropertyUrl());
            activity.startActivity(Intent.createChooser(share, "Share this apartment via"));
        } else if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setTitle("Unable to Share Property")
                    .setMessage("Please refresh this page.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    public void showMediaItem(SearchItem item){
        slideshow.bind(item);
    }

    @Override
    public void onMapReady(final GoogleMap map){
        // Copies the field to a local so the null checks and the call that follows use the same
        // reference. A missing property or coordinate clears the map and reports an error instead
        // of placing a marker.
        Property p = property;
        if(p!=null && p.getLat()!=null && p.getLng()!=null) {
            showMapLocation(map, p.getLat(), p.getLng());
        }
        else {
            map.clear();
            AnalyticsWrapper.reportError("PropertyPageView onMapReady", "null property, lat or lng clearing map", null);
        }
    }


    /**
     * Rebuilds the amenity list from scratch. It needs the inflater and property fields set, which
     * bindProperty does before calling it.
     */
    public void renderAmenities() {
        if (amenitiesContainer.getChildCount() > 0) {
            amenitiesContainer.removeAllViews();
        }
        for (int j = 0; j < getProperty().getAmenities().size(); j++) {
            TextView amenText = (TextView) inflater.inflate(R.layout.amenity_text_view, amenitiesContainer, false);
            amenText.setText(getProperty().getAmenities().get(j).getName());
            amenitiesContainer.addView(amenText);
        }
    }

    /**
     * Starts a direct dial of the given number. A SecurityException, such as when the call
     * permission is not held, is logged to Crashlytics instead of being thrown.
     */
    public void callPhone(String phoneNumber) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:"+phoneNumber));
        try {
            activity.startActivity(callIntent);
        } catch (SecurityException e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
        }
    }

    public class EmailClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            Intent email = new Intent(activity, EmailActivity.class);
            // With no property bound, the email screen still opens, but with none of these extras.
            if(property != null) {
                email.putExtra("EMAIL_ADDRESS", property.getEmailMyEmail());
                email.putExtra("EMAIL_BODY", property.getEmailBody());
                email.putExtra("EMAIL_NAME", property.getEmailMyName());
                email.putExtra("EMAIL_PHONE", property.getEmailMyPhone());
                email.putExtra("PROPERTY_ID", property.getId());
                email.putExtra("ADWORDS_CATEGORY", property.getAdwordsCategory());
            }
            activity.startActivity(email);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone(property.getLeadsPhoneNumber());
                } else {
                    new AlertDialog.Builder(activity)
                            .setTitle("Unable to place call")
                            .setMessage("Please enable call services.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
            }
        }
    }

    public void releaseSlideshow(){
        slideshow.clearContent();
    }

    public Property getProperty() {
        return property;
    }

    /**
     * Clears any old marker, places the property marker centred on the point by the 0.5 anchors,
     * moves the camera to it at zoom 12, and then animates the zoom to 12 over 2000 milliseconds.
     */
    public void showMapLocation(GoogleMap map, Double lat, Double lng) {

        map.clear();

        // Updates the location and zoom of the MapView
        LatLng marker = new LatLng(lat, lng);
        map.addMarker(new MarkerOptions()
                        .position(marker)
                        .anchor(.5f, .5f)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_property_marker))
        );
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker, 12));
        map.animateCamera(CameraUpdateFactory.zoomTo(12), 2000, null);
    }

    /**
     * Asks for CALL_PHONE with request code 0 when it is missing, and the answer arrives in
     * onRequestPermissionsResult. When the permission is already held, it dials the leads number
     * at once.
     */
    public void placeCallWithPermission() {
        if(!new PermissionChecker(activity.getBaseContext()).hasPermission(Manifest.permission.CALL_PHONE)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 0);
        } else {
            callPhone(property.getLeadsPhoneNumber());
        }
    }

    public void setAddress(String address) {
        addressView.setText(address);
    }

    public void setCity(String city) {
        cityView.setText(city);
    }

    public void setProperty(Property property) {
        this.property = property;
    }

    /**
     * The description is treated as HTML, so tags in it are rendered rather than shown as text.
     */
    public void setDescription(String descriptionText) {
        descriptionView.setText(Html.fromHtml(descriptionText));
    }

    /**
     * Groups listings into runs that share a bed name, compared ignoring case. Each run gets a
     * clickable header followed by a hidden table of rows. For example, with the header container
     * at index h and bed names "1 Bed", "1 Bed", "2 Beds": the first header goes at h+1, the table
     * at h+2, a divider at h+3, the second header at h+4 and the last table at h+5. That makes
     * start h+1 and end h+6.
     */
    public void renderFloorplans(Property property, LayoutInflater inflater, boolean showActive) {
        boolean hasPhotos = property.getPhotoUrls().size() > 0;
        removeFloorplanViews();
        // Recomputed on each render after the old views are removed, so the insertion point
        // follows the header's current position.
        int indexOfHeader = container.indexOfChild(floorplanHeaderContainer);
        floorplanStartIndex = indexOfHeader + 1;
        TableLayout table = null;
        Listing[] listings;
        // When the flag is true, the available listings are drawn and the toggle offers "show
        // inactive". When it is false, the unavailable listings are drawn.
        if (showActive) {
            listings = property.getAvailableListings();
        } else {
            listings = property.getUnavailableListings();
        }
        String lastBedName = null;

        int insertIndex = floorplanStartIndex;
        for (int i = 0; i < listings.length; i++) {
            String bedName = Html.fromHtml(listings[i].getBedsName()).toString();
            // Only a change of bed name starts a new group. Listings must therefore arrive with
            // equal bed names next to each other, or one name would get several headers.
            if (lastBedName == null || lastBedName.compareToIgnoreCase(bedName) != 0) {
                lastBedName = bedName;
                // The previous group's table is added only when a new group starts; the last table
                // is added after the loop.
                if (table != null) {
                    container.addView(table, insertIndex);
                    insertIndex++;
                }
                // A divider goes before every group header except the first.
                if (i > 0) {
                    View line = inflater.inflate(R.layout.grey_horizontal_divider, container, false);
                    container.addView(line, insertIndex);
                    insertIndex++;
                }
                TextView floorplanHeader = (TextView) inflater.inflate(R.layout.floorplan_table_header, container, false);
                floorplanHeader.setText(String.format(Locale.US, "%s (%d)", bedName, property.getListingCount(bedName, showActive)));
                // Opening a table closes every other visible TableLayout in the container and
                // resets the arrow on the view just before it, which is that table's header.
                // Clicking an open header just closes its own table.
                floorplanHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        // The header's id was set to the child index it was inserted at, and its
                        // table is inserted directly after it, so id + 1 addresses that table.
                        View nextSibling = container.getChildAt(id + 1);
                        if (nextSibling.getVisibility() == View.VISIBLE) {
                            nextSibling.setVisibility(View.GONE);
                            ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null, null, collapsedArrow, null);
                        } else {
                            // Close any other open table
                            for (int j = 0; j < container.getChildCount(); j++) {
                                if (container.getChildAt(j) instanceof TableLayout &&
                                        container.getChildAt(j).getVisibility() == View.VISIBLE) {
                                    container.getChildAt(j).setVisibility(View.GONE);
                                    TextView previousSibling = (TextView) container.getChildAt(j - 1);
                                    previousSibling.setCompoundDrawablesWithIntrinsicBounds(null, null, collapsedArrow, null);
                                }
                            }
                            nextSibling.setVisibility(View.VISIBLE);
                            ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null, null, expandedArrow, null);
                        }
                    }
                });
                // Stores the header's own child index as its id for the click handler above.
                floorplanHeader.setId(insertIndex);
                container.addView(floorplanHeader, insertIndex);
                insertIndex++;
                // Created hidden, so every group starts closed unless the single-listing case
                // below opens it.
                table = new TableLayout(activity.getBaseContext());
                table.setVisibility(View.GONE);
            }
            View row = inflater.inflate(R.layout.floorplan_table_row, table, false);
            TextView baths = (TextView) row.findViewById(R.id.tv_floorplan_row_bathrooms);
            baths.setText(Html.fromHtml(listings[i].getBathsText()));
            // Describe price
            String rentString = NetworkHelper.formatPriceRange(listings[i].getMinPrice(), 0);
            if (hasPhotos) {
                rentString = rentString + "  >";
            }
            TextView rent = (TextView) row.findViewById(R.id.tv_floorplan_row_rent);
            rent.setText(rentString);
            // The row id is the listing's index in getListings(), which the photo grid reads as
            // "selected_listing_index".
            row.setId(Arrays.asList(property.getListings()).indexOf(listings[i]));
            // Set up image view, if there are available photos to view!
            if (hasPhotos) {
                // Rows are clickable only when the property has photos, and the tap sends the row
                // id as the selected listing index.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent gridViewIntent = new Intent(activity, GridViewActivity.class);
                        gridViewIntent.putExtra("selected_listing_index", v.getId());
                        activity.startActivity(gridViewIntent);
                    }
                });
            }
            // Each row is preceded by its own divider inside the table.
            View rowDivider = inflater.inflate(R.layout.grey_horizontal_divider, table, false);
            table.addView(rowDivider);
            table.addView(row);
        }
        // Add the last table, which has not been added inside the loop
        if (table != null) {
            // Create special case: only one floorplan - remove arrow
            if (listings.length == 1) {
                TextView singleFloorplanHeader = (TextView) container.getChildAt(insertIndex - 1);
                String text = singleFloorplanHeader.getText().toString();
                singleFloorplanHeader.setText(text.substring(0, text.length() - 3));
                singleFloorplanHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                singleFloorplanHeader.setOnClickListener(null);
                table.setVisibility(View.VISIBLE);
            }
            container.addView(table, insertIndex);
            insertIndex++;
        }
        // With no listings, an empty spacer of the floorplan padding height fills the range, so
        // the range still holds one child.
        if (listings.length < 1) {
            // Add padding
            LinearLayout paddingView = new LinearLayout(activity);
            paddingView.setOrientation(LinearLayout.VERTICAL);
            paddingView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) activity.getResources().getDimension(R.dimen.property_page_sub_header_floorplan_padding))
            );
            container.addView(paddingView, insertIndex);
            insertIndex++;
        }
        // Records where this render's views end, so the next removeFloorplanViews call knows how
        // many to remove.
        floorplanEndIndex = insertIndex;
    }

    /*
    * Toggle visibility of floorplans, default to active
    */
    public class FloorplanToggleListener implements View.OnClickListener {

        public void onClick(View v) {
            // Flips between available and unavailable listings and redraws only the floorplan
            // range. The toggle text then offers the other choice.
            showActiveFloorplans = !showActiveFloorplans;
            renderFloorplans(property, inflater, showActiveFloorplans);
            if (showActiveFloorplans) {
                floorplanToggle.setText(activity.getResources().getString(R.string.show_inactive_floorplans));
            } else {
                floorplanToggle.setText(activity.getResources().getString(R.string.show_active_floorplans));
            }
        }
    }
}
