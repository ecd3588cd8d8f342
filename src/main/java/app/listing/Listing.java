/*
 * Holds one property listing's id, availability date, bed and bath text, active flag, price range
 * and feature list, filled from a JSON item. The constructor reads the required fields in one try
 * block, so the first missing or mistyped key stops the rest and leaves them at their defaults.
 * Min and max price are read only when present and non-null.
 */
package app.listing;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.AnalyticsWrapper;

/**
 * Class for a Property Listing information
 *
 */
public class Listing {

    /**
     * Starts empty and is not read by the constructor, so addFeature is the only way to fill it.
     */
    private ArrayList<String> features = new ArrayList<>();

    private String bathsText;

    private String bedsName;

    private String dateAvailable;

    private boolean active;

    private int id;

    /**
     * Both prices stay 0 when the JSON omits them or holds null.
     */
    private int minPrice = 0;

    private int maxPrice = 0;

    private Listing() { }

    public Listing(final JSONObject item) {

        this();

        try {
            setId(item.getInt("id"));
            setDateAvailable(item.getString("display_date_available"));
            setBedsName(item.getString("long_beds_name"));
            setBathsText(item.getString("short_baths_name"));
            setActive(item.getBoolean("active"));
	        if (!item.isNull("min_price")) { setMinPrice(item.getInt("min_price")); }
	        if (!item.isNull("max_price")) { setMaxPrice(item.getInt("max_price")); }
        } catch (JSONException e) {
            AnalyticsWrapper.reportError(
                    "Listing Constructor JSONException",
                    "not fatal", e);
        }
    }

    public void addFeature(final String feature) { features.add(feature); }

	public String getBathsText() {

        return bathsText;
    }

    public void setBathsText(String bathsText) {
        // Singular for fewer than two bathrooms, plural otherwise
        bathsText = bathsText.replace(
		    "BA",
		    bathsText.charAt(0) < '2' ? " Bathroom" :
				    " Bathrooms");
        // Example: "1BA" becomes "1 Bathroom" and "2BA" becomes "2 Bathrooms"; the first character
        // is compared as a char, and an empty string makes charAt throw.
        this.bathsText = bathsText;
    }

    public String getBedsName() {

        return bedsName;
    }

    public void setBedsName(String bedsName) {

        this.bedsName = bedsName;
    }

	public int getMinPrice() {

    	return minPrice;
	}

	public void setMinPrice(int minPrice) { this.minPrice = minPrice; }

	public void setMaxPrice(int maxPrice) { this.maxPrice = maxPrice; }

	public ArrayList<String> getFeatures() {

    	return features;
	}

    public void setDateAvailable(String dateAvailable) {

        this.dateAvailable = dateAvailable;
    }

    public void setId(int id) {

        this.id = id;
    }

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
    }
}
