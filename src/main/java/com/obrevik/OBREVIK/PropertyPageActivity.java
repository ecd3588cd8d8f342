package com.obrevik.OBREVIK;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import app.listing.NetworkHelper;
import app.listing.Property;
import app.listing.SearchItem;
import app.ui.AnalyticsWrapper;
import app.ui2.PropertyPageView;
import base.BaseActivity;

/**
 * Property detail screen. On create it resolves a property id from the launching intent, builds the
 * page layout and turns on scrolling in the page fragment.
 */
public class PropertyPageActivity extends BaseActivity {

    // Checks the network and shows the no-network dialog for this screen
    private NetworkHelper requestHelper = null;

    private PropertyPageView propertyHelper;

    /**
     * Builds the helper on first use and then always returns that same instance. onDestroy goes
     * through this getter, so one is created there if none existed yet.
     */
    public NetworkHelper getRequestHelper() {
        if (requestHelper == null) {
            requestHelper = new NetworkHelper(this);
        }
        return requestHelper;
    }

    /**
     * Shows the error, then leaves the screen through the normal back handling.
     */
    public void showLoadError() {
        Toast.makeText(getBaseContext(), getResources().getString(R.string.error_message_loading_property), Toast.LENGTH_LONG).show();
        onBackPressed();
    }

    protected void shareProperty(){
        // With nothing bound yet, sharing falls back to the last property cached on the
        // application state by onPropertyLoaded.
        if (propertyHelper.getProperty() == null) {

            GlobalState appState = ((GlobalState) getApplicationContext());

            propertyHelper.setProperty(appState.getListingCache());
        }
        propertyHelper.shareProperty();

    }

    public void onPropertyLoaded(Property property) {
        GlobalState appState = ((GlobalState) getApplicationContext());

        LayoutInflater layoutInflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);

        if(propertyHelper == null){
            propertyHelper = new PropertyPageView(this);
        }
        // The property is cached on the application state after binding, so shareProperty can
        // reuse it later.
        propertyHelper.bindProperty(property,appState,layoutInflater,getSupportFragmentManager(),this);
        appState.setListingCache(property);
        if (property.getPhotoUrls().isEmpty()) {
            NetworkImageView image = (NetworkImageView) findViewById(R.id.list_item_image);
            propertyHelper.hideSlideshow();
            image.setDefaultImageResId(R.drawable.no_photos);
        }
    }

    @Override
    public Intent getParentActivityIntent() {
        // Up navigation goes back through this screen's own launching intent.
        return super.getIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AnalyticsWrapper.trackScreen("Property Page");
        super.onCreate(savedInstanceState);

        ArrayList<SearchItem> listings = GlobalState.getInstance().listings;

        Intent intent = getIntent();
        int propertyID;
        // The id comes from a data URI, else a "property_id" extra, else a "position" extra that
        // indexes the shared search results. A position out of range, or a link whose last
        // segment is not a number, closes the screen.
        if(intent.getData() == null) {
            if(intent.hasExtra("property_id")) {
                propertyID = intent.getIntExtra("property_id",447);
            } else {
                try {
                    propertyID = listings.get(getIntent().getExtras().getInt("position")).getPropertyId();
                } catch (IndexOutOfBoundsException err) {
                    finish();
                    return;
                }
            }
        } else {
            // The property id is the last path segment, before any query string
            String entirePath = intent.getData().toString();
            // Example: "a/123?x=1" gives idStart 2 and idEnd 5, so the id is "123". A '?' at
            // index 0 or before the last slash is ignored.
            int idStart = entirePath.lastIndexOf('/')+1;
            int idEnd = entirePath.length();
            int queryStart = entirePath.indexOf('?');
            if (queryStart > 0) {
                if (queryStart > idStart) {
                    idEnd = queryStart;
                }
            }
            String propertyIdString = entirePath.substring(idStart,idEnd);
            try {
                propertyID = Integer.parseInt(propertyIdString);
            } catch (NumberFormatException err) {
                finish();
                return;
            }
        }

        new Property(this, propertyID);
        setContentView(R.layout.activity_property_page);
        propertyHelper = new PropertyPageView(this);
        propertyHelper.showSlideshow();
        // The layout must be set first, because the fragment and its scroll view come from it.
        PropertyPageFragment fragment =
                (PropertyPageFragment) getFragmentManager().findFragmentById(R.id.property_page);

        // The scroll view is assigned only in the fragment's onCreateView, so that view must
        // already exist here.
        LockableScrollView sv = fragment.getScrollView();

        sv.setScrollingEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Reuses the map search menu and leaves only the share action visible.
        getMenuInflater().inflate(R.menu.map_search, menu);
        menu.findItem(R.id.action_list_search).setVisible(false);
        menu.findItem(R.id.action_filters).setVisible(false);
        menu.findItem(R.id.action_share).setVisible(true);

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The page view asked for the permission, so it places the call.
        propertyHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        getRequestHelper().dismissDialog();
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){

            case R.id.action_share:
                shareProperty();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

}
