/*
 * Collects rental search filters from a form, turns them into a query-parameter string, and
 * returns that string with the typed location as the activity result. onCreate finds the views and
 * loads location suggestions from a raw resource. It inflates one switch row per amenity, with
 * dividers between rows, and appends a final "Include" switch to the outer layout. It then opens
 * SharedPreferences and restores the saved form. Choosing the apply menu item reads every control,
 * builds "&name=value" pieces, updates the state fields, reports each choice to analytics, saves
 * the state and finishes. The boolean state arrays are only allocated on that apply path, which is
 * why saveFilterState is called only from there.
 */
package com.obrevik.OBREVIK;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

import app.listing.Amenity;
import app.listing.NetworkHelper;
import app.ui.AnalyticsWrapper;
import app.ui.DatePickerWithButtons;

public class FiltersActivity extends AppCompatActivity {

    private LinearLayout filtersLayout;
    private AutoCompleteTextView locationInput;
    private EditText minRentInput;
    private EditText maxRentInput;
    private EditText dateAvailableInput;
    private LinearLayout bedroomGroup;
    private LinearLayout bathroomGroup;
    private LinearLayout amenitiesGroup;
    /**
     * Filled in onCreate; position i here is the i-th switch row in amenitiesGroup and the i in
     * the saved "i amenity switch state" key.
     */
    private Amenity[] amenities;

    // filter activity state
    private String minRentState;
    private String maxRentState;
    /**
     * Indexed like the children of bedroomGroup, allocated fresh with bedroomCount entries on each
     * apply and null before the first apply.
     */
    private boolean[] bedroomStates;
    private boolean[] bathroomStates;
    private String dateAvailableState;
    /**
     * 0 means no rental type was chosen; otherwise it holds houseType or apartmentType.
     */
    private int rentalTypeState;
    private boolean[] amenityStates;
    // the filter state is persisted in SharedPreferences
    private SharedPreferences preferences;

    /** describes errors for reporting */
    private NetworkHelper errorFormatter = null;
    /** set when the caller passed a location in the intent extras */
    private boolean hasLatLng = false;

    // sizes of the filter groups and rental type codes
    private final int bedroomCount = 6;
    private final int bathroomCount = 3;
    /**
     * Must equal the number of entries createAmenities fills, because it sizes that array, bounds
     * the restore loop and sizes amenityStates.
     */
    private final int amenityCount = 13;
    /**
     * Sent as the propertytype value and stored as the rental type state, so neither code may be
     * 0, which means "none".
     */
    private final int houseType = 2;
    private final int apartmentType = 3;

    /**
     * Display order decides each amenity's index, which maps to its switch row and its saved
     * preference key, so reordering moves saved switch states onto other amenities. The second
     * argument is the type code sent as selected_attr[]. Adding an entry without raising
     * amenityCount throws ArrayIndexOutOfBoundsException.
     */
    private Amenity[] createAmenities() {
        Amenity[] amenitiesArray = new Amenity[amenityCount];
        int i = 0;
        amenitiesArray[i++] = new Amenity("Air Conditioning", 3);
        amenitiesArray[i++] = new Amenity("Balcony, Deck, Patio", 8);
        amenitiesArray[i++] = new Amenity("Cats", 14);
        amenitiesArray[i++] = new Amenity("Den", 1);
        amenitiesArray[i++] = new Amenity("Disability Access", 10);
        amenitiesArray[i++] = new Amenity("Dishwasher", 7);
        amenitiesArray[i++] = new Amenity("Dogs", 13);
        amenitiesArray[i++] = new Amenity("Fitness Center", 2);
        amenitiesArray[i++] = new Amenity("Furnished", 12);
        amenitiesArray[i++] = new Amenity("Heat Included", 5);
        amenitiesArray[i++] = new Amenity("In-Unit Laundry", 20);
        amenitiesArray[i++] = new Amenity("Parking Available", 16);
        amenitiesArray[i++] = new Amenity("Storage", 4);
        return amenitiesArray;
    }

    /**
     * Fills the location input's suggestions from the bundled list of locations.
     */
    private void populateLocationAutoComplete() {
        // Each line of R.raw.locations, decoded as UTF-8, becomes one suggestion. If reading fails
        // partway, the lines read so far stay in the adapter and the error is reported.
        ArrayAdapter<String> locationAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        InputStreamReader inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = new InputStreamReader(getResources().openRawResource(R.raw.locations), "UTF-8");
            bufferedReader = new BufferedReader(inputStream);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                locationAdapter.add(line);
            }
        } catch (IOException e) {
            // Concatenating with "" turns a null description into the text "null" instead of
            // passing null on.
            AnalyticsWrapper.reportError("Filters Activity Populating AutoComplete (local)", "" + getErrorFormatter().describeError(e), e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                AnalyticsWrapper.reportError("Filters Activity Closing readers", "" + getErrorFormatter().describeError(e), e);
            }
        }
        // look the input up if it has not been set yet
        if (locationInput == null) {
            locationInput = (AutoCompleteTextView)filtersLayout.findViewById(R.id.actv_filters_location_input);
        }
        // load the location data into the filter dropdown
        locationInput.setAdapter(locationAdapter);
    }

    /**
     * Displays the date picker dialog for the date available input.
     */
    private void showDatePicker() {
        // The picker opens on the current date.
        final Calendar c = Calendar.getInstance();
        DatePickerWithButtons datePickerWithButtons = new DatePickerWithButtons(c, this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view,int year,int month,int day) {
                // if the user backed out of the calendar selection, clear the input
                if (view == null) {
                    dateAvailableInput.setText("");
                    return;
                }
                // Zero-pads day and month, and shifts the zero-based month up by one, so month 2
                // and day 7 become "03" and "07". With a four-digit year the text is always 10
                // characters, which is the length the apply path requires.
                String dayText = (day < 10 ? "0" : "") + day;
                int monthNumber = month + 1;
                String monthText = (monthNumber < 10 ? "0" : "") + monthNumber;
                dateAvailableInput.setText(year + "-" + monthText + "-" + dayText);
            }
        });
        datePickerWithButtons.show();
    }

    /**
     * Lazily creates the helper used to describe errors.
     *
     * @return NetworkHelper
     */
    public NetworkHelper getErrorFormatter() {
        // Created on first use. onDestroy calls this too, so the helper exists even if no error
        // was ever reported.
        if (errorFormatter == null) {
            errorFormatter = new NetworkHelper(this);
        }
        return errorFormatter;
    }

    /**
     * restore the saved state of whatever is shown in the filter activity view
     */
    public void restoreFilterState() {
        // min rent state
        minRentState = preferences.getString("min rent state", "");
        // Keys must match those written in saveFilterState. An empty string means never saved, or
        // cleared on the last apply, and leaves the field's text unchanged.
        if (minRentState.length() > 0) {
            minRentInput.setText(minRentState);
        }

        // max rent state
        maxRentState = preferences.getString("max rent state", "");
        if (maxRentState.length() > 0) {
            maxRentInput.setText(maxRentState);
        }

        // bedroom state
        for (int i = 0; i < bedroomCount; i++) {
            // Each of the first bedroomCount children must be a ToggleButton, or the cast fails.
            ToggleButton currentBedroomButton = (ToggleButton) bedroomGroup.getChildAt(i);
            currentBedroomButton.setChecked(preferences.getBoolean(i + " bedroom state", false));
        }

        // bathroom state
        for (int i = 0; i < bathroomCount; i++) {
            ToggleButton currentBathroomButton = (ToggleButton) bathroomGroup.getChildAt(i);
            currentBathroomButton.setChecked(preferences.getBoolean(i + " bathroom state", false));
        }

        // date available state
        dateAvailableState = preferences.getString("date available state", "");
        if (dateAvailableState.length() > 0) {
            dateAvailableInput.setText(dateAvailableState);
        }

        // rental type state
        rentalTypeState = preferences.getInt("rental type state", 0);
        // Only a stored houseType or apartmentType checks a button. A 0 or any other value leaves
        // both buttons in their layout state.
        if (rentalTypeState != 0) {
            if (rentalTypeState == houseType) {
                ToggleButton houseButton = (ToggleButton)filtersLayout.findViewById(R.id.tb_type_house);
                houseButton.setChecked(true);
            } else if (rentalTypeState == apartmentType) {
                ToggleButton apartmentButton = (ToggleButton)filtersLayout.findViewById(R.id.tb_type_apartment);
                apartmentButton.setChecked(true);
            }
        }

        // amenities
        int counter = 0, j = 0;
        // amenitiesGroup interleaves dividers with switch rows, so j walks every child while
        // counter counts only RelativeLayout rows. For example, child 0 is amenity 0, child 1 is a
        // divider and child 2 is amenity 1.
        while (j < amenitiesGroup.getChildCount()) {
            // Stops once amenityCount rows have been restored, even if more children follow.
            if (counter >= amenityCount) {
                break;
            }
            View currentChild = amenitiesGroup.getChildAt(j);
            if (currentChild instanceof RelativeLayout) {
                Switch currentSwitch = (Switch) currentChild.findViewById(R.id.switch_switch);
                boolean restoredState = preferences.getBoolean(counter + " amenity switch state", false);
                currentSwitch.setChecked(restoredState);
                counter++;
            }
            j++;
        }

    }

    /**
     * save the state of whatever is shown in the filters activity view
     */
    public void saveFilterState() {
        // Writes each state field under the key restoreFilterState reads. The state arrays must
        // already be allocated, which the apply path does just before calling this.
        SharedPreferences.Editor prefsEditor = preferences.edit();

        prefsEditor.putString("min rent state", minRentState);
        prefsEditor.putString("max rent state", maxRentState);

        for (int i = 0; i < bedroomStates.length; i++) {
            prefsEditor.putBoolean(i + " bedroom state", bedroomStates[i]);
        }
        for (int i = 0; i < bathroomStates.length; i++) {
            prefsEditor.putBoolean(i + " bathroom state", bathroomStates[i]);
        }
        prefsEditor.putString("date available state", dateAvailableState);
        prefsEditor.putInt("rental type state", rentalTypeState);

        for (int i = 0; i < amenityStates.length; i++) {
            prefsEditor.putBoolean(i + " amenity switch state", amenityStates[i]);
        }

        // apply() updates the in-memory preferences at once and writes to disk in the background.
        prefsEditor.apply();
    }

    /**
     * Uses the intent that started this activity as the parent activity intent.
     *
     * @return Intent
     */
    @Override
    public Intent getParentActivityIntent() {
        return super.getIntent();
    }

    /** Click handler for views; opens the date picker for the date available input */
    public void onButtonClick(View view) {
        // The focus listener only fires when the field gains focus, so this handler is what
        // reopens the picker when it is called for a field that already has focus.
        switch (view.getId()) {
            case R.id.et_filters_date_available_input:
                showDatePicker();
                break;
            default:
                break;
        }
    }

    /** Set up the view and initialize and use input fields */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen is tracked before super.onCreate.
        AnalyticsWrapper.trackScreen("Filters");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_filters_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.x);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // check if activity was opened from map view or from actionbar
        boolean wasFromActionBar = false;
        // With no extras, the up button is shown and hasLatLng stays false, so the user must type
        // a location before applying.
        if (bundle != null) {
            wasFromActionBar = bundle.getBoolean("filter activity actionbar up action", false);
            String lat = bundle.getString("filter activity lat before entering filters", null);
            String lng = bundle.getString("filter activity lng before entering filters", null);
            // Both coordinates must be non-empty strings. Their values are not kept, only the fact
            // that they were passed.
            if (lat != null && lng != null && lat.length() >= 1 && lng.length() >= 1) {
                hasLatLng = true;
            } else {
                hasLatLng = false;
            }
        }
        // show the up button unless the activity was opened from the action bar
        if ( !wasFromActionBar) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        filtersLayout = (LinearLayout)findViewById(R.id.ll_all_filters);
        locationInput = (AutoCompleteTextView)filtersLayout.findViewById(R.id.actv_filters_location_input);
        // Runs after locationInput is found, because it attaches the adapter to that field.
        populateLocationAutoComplete();
        locationInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        minRentInput = (EditText)filtersLayout.findViewById(R.id.et_filters_min_rent_input);
        maxRentInput = (EditText)filtersLayout.findViewById(R.id.et_filters_max_rent_input);
        maxRentInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        dateAvailableInput = (EditText)filtersLayout.findViewById(R.id.et_filters_date_available_input);
        // Opening the picker on focus gain means the date is normally entered through the picker,
        // in the yyyy-MM-dd form the apply path accepts.
        dateAvailableInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showDatePicker();
                }
            }
        });
        bedroomGroup = (LinearLayout)filtersLayout.findViewById(R.id.ll_bedroom_button_group);
        bathroomGroup = (LinearLayout)filtersLayout.findViewById(R.id.ll_bathroom_button_group);

        amenitiesGroup = (LinearLayout)filtersLayout.findViewById(R.id.ll_amenities_group);
        amenities = createAmenities();
        // A divider goes in before every row except the first, so 13 amenities give 13 rows and 12
        // dividers. The restore and apply loops skip dividers by checking for RelativeLayout.
        for (int i = 0; i < amenities.length; i++) {
            if (i > 0) {
                View divider = inflater.inflate(R.layout.white_horizontal_divider, amenitiesGroup, false);
                amenitiesGroup.addView(divider);
            }
            View switchRelativeLayout = inflater.inflate(R.layout.filter_switch_item, amenitiesGroup, false);
            TextView switchLabel = (TextView) switchRelativeLayout.findViewById(R.id.tv_switch_lable);
            switchLabel.setText(amenities[i].getName());
            amenitiesGroup.addView(switchRelativeLayout);
        }

        // add the "Include" switch item for inactive listings
        View switchRelativeLayout = inflater.inflate(R.layout.filter_switch_item, filtersLayout, false);
        TextView switchLabel = (TextView) switchRelativeLayout.findViewById(R.id.tv_switch_lable);
        switchLabel.setText("Include");
        filtersLayout.addView(switchRelativeLayout);

        // finally, prepare the SharedPreferences object for usage later on
        preferences = getSharedPreferences("filters activity preferences", MODE_PRIVATE);
        restoreFilterState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filters, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Dismisses any dialog the helper is showing before the activity is torn down.
        getErrorFormatter().dismissDialog();
        super.onDestroy();
    }

    /**
     * Set up functionality for action bar buttons
     * @param item the item clicked in the Actionbar
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ArrayList<String[]> userSelectedFilters;
        int id = item.getItemId();
        switch (id) {
        case R.id.action_apply_filters:
            userSelectedFilters = new ArrayList<>();
            String filterString = "";
            String location = locationInput.getText().toString();//  new location
            // a location only has to be entered if the caller did not pass one
            if ( !hasLatLng && (location == null || location.length() < 1)) {
                AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
                alertBox.setMessage("Please enter a location");
                // a single button that dismisses the dialog
                alertBox.setPositiveButton("Ok", null);

                alertBox.show();
                return true;
            }

            // Rent text is sent exactly as typed. For example, 500 and 1500 give
            // "&min_rent=500&max_rent=1500", and an empty field clears its saved state.
            String minRentInputText = minRentInput.getText().toString();
            if (minRentInputText.length() > 0) {
                minRentState = minRentInputText;
                String minRentFilter = "&min_rent=" + minRentInputText;
                filterString += minRentFilter;
                userSelectedFilters.add(new String[] {"Min Rent", "" + minRentFilter});
            } else {
                minRentState = "";
            }
            String maxRentInputText = maxRentInput.getText().toString();
            if (maxRentInputText.length() > 0) {
                maxRentState = maxRentInputText;
                String maxRentFilter = "&max_rent=" + maxRentInputText;
                filterString += maxRentFilter;
                userSelectedFilters.add(new String[] {"Max Rent", "" + maxRentFilter});
            } else {
                maxRentState = "";
            }
            // The loop index also addresses bedroomStates, so bedroomGroup must have no more than
            // bedroomCount children.
            bedroomStates = new boolean[bedroomCount];
            for (int i = 0; i < bedroomGroup.getChildCount(); i++) {
                ToggleButton currentBedroomButton = (ToggleButton) bedroomGroup.getChildAt(i);
                if (currentBedroomButton.isChecked()) {
                    String bedroomFilterString = "&bedrooms[]=" + i;
                    // Indices 0 to 5 are sent as bedroom counts, and the last one gets "+", so
                    // index 5 sends "&bedrooms[]=5+".
                    if (i == (bedroomCount - 1)) {
                        bedroomFilterString = bedroomFilterString + "+";
                    }
                    filterString += bedroomFilterString;
                    bedroomStates[i] = true;
                    userSelectedFilters.add(new String[] {"Bedrooms", "" + i});
                } else {
                    bedroomStates[i] = false;
                }
            }
            bathroomStates = new boolean[bathroomCount];
            for (int i = 0; i < bathroomGroup.getChildCount(); i++) {
                ToggleButton currentBathroomButton = (ToggleButton) bathroomGroup.getChildAt(i);
                if (currentBathroomButton.isChecked()) {
                    // Bathroom counts are one-based: index 0 sends 1, and the last index, 2, sends
                    // "&bathrooms[]=3+".
                    String bathroomFilterString = "&bathrooms[]=" + (i + 1);
                    if (i == bathroomCount - 1) {
                        bathroomFilterString = bathroomFilterString + "+";
                    }
                    filterString += bathroomFilterString;
                    bathroomStates[i] = true;
                    userSelectedFilters.add(new String[] {"Bathrooms", "" + (i + 1)});
                } else {
                    bathroomStates[i] = false;
                }
            }
            String dateAvailable = dateAvailableInput.getText().toString();
            // Only 10-character text, as the picker produces, becomes a filter. Anything else
            // sends nothing and clears the saved date.
            if (dateAvailable.length() == 10) {
                dateAvailableState = dateAvailable;
                userSelectedFilters.add(new String[] {"Max Date Available", "" + dateAvailable});
                String dateFilterString = "&max_available_date=" + dateAvailable;
                filterString += dateFilterString;
            } else {
                dateAvailableState = "";
            }
            rentalTypeState = 0;
            boolean apartmentButtonChecked = ((ToggleButton) filtersLayout.findViewById(R.id.tb_type_apartment)).isChecked();
            boolean houseButtonChecked = ((ToggleButton) filtersLayout.findViewById(R.id.tb_type_house)).isChecked();
            // A rental type is sent only when exactly one button is checked. Both or neither sends
            // nothing and stores 0.
            if (apartmentButtonChecked && !houseButtonChecked) {
                String rentalTypeFilterString = "&propertytype=" + apartmentType;
                filterString += rentalTypeFilterString;
                rentalTypeState = apartmentType;
                userSelectedFilters.add(new String[] {"Rental Type", "Apartment"});
            } else if (houseButtonChecked && !apartmentButtonChecked) {
                String rentalTypeFilterString = "&propertytype=" + houseType;
                filterString += rentalTypeFilterString;
                rentalTypeState = houseType;
                userSelectedFilters.add(new String[] {"Rental Type", "House"});
            }
            amenityStates = new boolean[amenityCount];
            String selectedAttributeFilterString = "";
            String parkingFilterString = "";
            int index = 0, j = 0;
            // index counts only switch rows, keeping it aligned with the amenities array and
            // amenityStates while j also steps over dividers.
            while (j < amenitiesGroup.getChildCount()) {
                View child = amenitiesGroup.getChildAt(j);
                if (child instanceof RelativeLayout) {
                    Switch currentSwitch = (Switch) child.findViewById(R.id.switch_switch);
                    if (currentSwitch.isChecked()) {
                        Amenity currentAmenity = amenities[index];
                        // type 16 is parking, which has its own query parameter
                        if (currentAmenity.getType() != 16) {
                            selectedAttributeFilterString += "&selected_attr[]=" + currentAmenity.getType();
                            userSelectedFilters.add(new String[]{"Amenity", currentAmenity.getName()});
                        } else {
                            // Parking sends has_parking instead of a selected_attr code, and it is
                            // appended after all the attribute codes.
                            parkingFilterString += "&has_parking=true";
                            userSelectedFilters.add(new String[]{"Amenity", currentAmenity.getName()});
                        }
                        amenityStates[index] = true;
                    } else {
                        amenityStates[index] = false;
                    }
                    index++;
                }
                j++;
            }
            // Amenity pieces come after all other filters. For example, Cats and Parking switched
            // on add "&selected_attr[]=14&has_parking=true".
            filterString += selectedAttributeFilterString;
            filterString += parkingFilterString;
            // handle the "Inactive" switch state
            View currentChildView = filtersLayout.getChildAt(filtersLayout.getChildCount() - 1);
            boolean includeInactiveSwitchSelected = ((Switch)currentChildView.findViewById(R.id.switch_switch)).isChecked();
            if (includeInactiveSwitchSelected) {
                userSelectedFilters.add(new String[] {"Toggle Inactive Listings", "Show Inactive"});
                filterString += "&include_inactive=true";
            } else {
                // include_inactive is always present in the filter string, as true or false.
                filterString += "&include_inactive=false";
            }
            // finally, return the filter string and new location to the calling activity
            Intent returnIntent = new Intent();
            // The location goes back even when it is empty, which is allowed only when coordinates
            // were passed in.
            returnIntent.putExtra("new city, state filter location", location);
            returnIntent.putExtra("filter string", filterString);
            setResult(Activity.RESULT_OK,returnIntent);
            // hide keyboard
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            View focusedView = this.getCurrentFocus();
            if (focusedView != null) {
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            // report each selected filter option to analytics
            for (String[] filterActionArray : userSelectedFilters) {
                // Each entry becomes one analytics event, with the label as the action and the
                // value as the label.
                if (filterActionArray.length == 2) {
                    AnalyticsWrapper.trackEvent("Filter", filterActionArray[0], filterActionArray[1]);
                }
            }

            // Runs after every state field has been updated from the form, so the next restore
            // shows what was just applied.
            saveFilterState();
            finish();
            return super.onOptionsItemSelected(item);
        default:
            return super.onOptionsItemSelected(item);
        }
    }

}
