/*
 * Holds one amenity's name, display order, icon path and drawable resource id, built either from a
 * JSON item or from a name and section id. The JSON path starts from the private constructor's
 * defaults and overwrites them from the item. It then maps the icon path to a drawable only when
 * the order is 1 or more and the path is non-empty. Amenities sort by order through compareTo,
 * with unset orders last, or by name through NAME_COMPARATOR.
 */
package app.listing;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.AnalyticsWrapper;
import com.obrevik.OBREVIK.R;

/**
 * Class for amenity information
 *
 */
public class Amenity implements Comparable<Amenity> {

    //Schema Version 1

    private final int schemaVersion = 1;

    /**
     * Compares names with String.compareTo, so the match is case-sensitive and uppercase letters
     * sort before lowercase ones, for example "Pool" before "gym".
     */
    public static Comparator<Amenity> NAME_COMPARATOR = new Comparator<Amenity>() {
        @Override
        public int compare(final Amenity obj1, final Amenity obj2) {

            return obj1.name.compareTo(obj2.name);
        }
    };

    private String iconPath;

    private String name;

    /**
     * Stays 0 when no icon path matched or when resolution was skipped.
     */
    private int iconResId;

    /**
     * Set only by the name-and-section constructor; amenities read from JSON keep 0.
     */
    private int type;

    private int order;

    /**
     * Supplies the defaults the JSON constructor starts from, so a missing field leaves name
     * "Default Name", order 0 and an empty icon path.
     */
    private Amenity() {
        setName("Default Name");
        setOrder(0);
        setIconPath("");
    }

    /**
     * Leaves order at 0, iconPath null and iconResId 0, and resolves no icon.
     */
    public Amenity(String name, int sectionId) {
        setName(name);
        this.type = sectionId;
    }

    public Amenity(final JSONObject item) {

        this();

        try {
            // Order and icon path are read only when the item has a non-null name; an item without
            // one keeps every default and gets no icon.
            if (!item.isNull("name")) {
                setName(item.getString("name"));
                if (!item.isNull("order")) {
                    setOrder(item.getInt("order"));
                }
                if (!item.isNull("icon_path")) {
                    setIconPath(item.getString("icon_path"));
                }

                // Runs after both order and icon path are set, because isValid checks both of
                // them.
                resolveIconResId();
            }
        } catch (JSONException e) {
            // Reached when, for example, getInt cannot turn the order value into a number; fields
            // set before the failure keep their new values and the icon stays unresolved.
            AnalyticsWrapper.reportError(
                "Amenity constructor JSONException",
                "not fatal", e);
        }
    }

    /**
     * Icon paths are matched case-insensitively. An unknown path sets noMatch and leaves iconResId
     * at 0.
     */
    private void resolveIconResId() {
        // Example: order 2 with path "search/pool.svg" passes, while order 0 or path "" returns
        // here and iconResId stays 0.
        if (!isValid()) { return; }

        boolean noMatch = false;
        // The -1 start value is never stored: a match replaces it and no match skips setIconResId.
        int resId = -1;

        // Because of equalsIgnoreCase, "SEARCH/Pool.SVG" also matches, but a path with surrounding
        // whitespace or another folder prefix does not.
        if (getIconPath().equalsIgnoreCase("search/ac.svg")) {
            resId = R.drawable.nh_ic_search_ac;
        } else if (getIconPath().equalsIgnoreCase("search/bus.svg")) {
            resId = R.drawable.nh_ic_search_bus;
        } else if (getIconPath().equalsIgnoreCase("search/cable-included.svg")) {
            resId = R.drawable.nh_ic_search_cable_included;
        } else if (getIconPath().equalsIgnoreCase("search/car.svg")) {
            resId = R.drawable.nh_ic_search_car;
        } else if (getIconPath().equalsIgnoreCase("search/cats-allowed.svg")) {
            resId = R.drawable.nh_ic_search_cats_allowed;
        } else if (getIconPath().equalsIgnoreCase("search/dishwasher.svg")) {
            resId = R.drawable.nh_ic_search_dishwasher;
        } else if (getIconPath().equalsIgnoreCase("search/dogs-allowed.svg")) {
            resId = R.drawable.nh_ic_search_dogs_allowed;
        } else if (getIconPath().equalsIgnoreCase("search/electricity-included.svg")) {
            resId = R.drawable.nh_ic_search_electricity_included;
        } else if (getIconPath().equalsIgnoreCase("search/fireplace.svg")) {
            resId = R.drawable.nh_ic_search_fireplace;
        } else if (getIconPath().equalsIgnoreCase("search/furnished.svg")) {
            resId = R.drawable.nh_ic_search_furnished;
        } else if (getIconPath().equalsIgnoreCase("search/garbage.svg")) {
            resId = R.drawable.nh_ic_search_garbage;
        } else if (getIconPath().equalsIgnoreCase("search/gym.svg")) {
            resId = R.drawable.nh_ic_search_gym;
        } else if (getIconPath().equalsIgnoreCase("search/handicap.svg")) {
            resId = R.drawable.nh_ic_search_handicap;
        } else if (getIconPath().equalsIgnoreCase("search/hardwood-floors.svg")) {
            resId = R.drawable.nh_ic_search_hardwood_floors;
        } else if (getIconPath().equalsIgnoreCase("search/heat-included.svg")) {
            resId = R.drawable.nh_ic_search_heat_included;
        } else if (getIconPath().equalsIgnoreCase("search/internet.svg")) {
            resId = R.drawable.nh_ic_search_internet;
        } else if (getIconPath().equalsIgnoreCase("search/laundry.svg")) {
            resId = R.drawable.nh_ic_search_laundry;
        } else if (getIconPath().equalsIgnoreCase("search/patio-balcony-deck.svg")) {
            resId = R.drawable.nh_ic_search_patio_balcony_deck;
        } else if (getIconPath().equalsIgnoreCase("search/pool.svg")) {
            resId = R.drawable.nh_ic_search_pool;
        } else if (getIconPath().equalsIgnoreCase("search/public-transportation.svg")) {
            resId = R.drawable.nh_ic_search_public_transportation;
        } else if (getIconPath().equalsIgnoreCase("search/refrigerator.svg")) {
            resId = R.drawable.nh_ic_search_refrigerator;
        } else if (getIconPath().equalsIgnoreCase("search/security.svg")) {
            resId = R.drawable.nh_ic_search_security;
        } else if (getIconPath().equalsIgnoreCase("search/storage.svg")) {
            resId = R.drawable.nh_ic_search_storage;
        } else if (getIconPath().equalsIgnoreCase("search/walk-in-closets.svg")) {
            resId = R.drawable.nh_ic_search_walk_in_closets;
        } else if (getIconPath().equalsIgnoreCase("search/water-included.svg")) {
            resId = R.drawable.nh_ic_search_water_included;
        } else {
            noMatch = true;
        }

        if (!noMatch) {
            setIconResId(resId);
        }
    }

    /**
     * Orders of 1 or more compare by difference, so 3 against 7 gives -4. An order below 1 sorts
     * after any order of 1 or more, and two such orders compare equal.
     */
    @Override
    public int compareTo(Amenity amenity) {

        if (order >= 1 && amenity.order >= 1) {
            return order - amenity.order;
        } else if (order < 1) {
            if (amenity.order < 1) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return -1;
        }
    }

    public int getType() {

        return type;
    }

    public String getName() {

        return name;
    }

    public void setName(String name) {

        this.name = name;
    }

    public int getOrder() {

        return order;
    }

    public void setOrder(int order) {

        this.order = order;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public int getIconResId() {

        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    /**
     * Example: order 3 with icon path "" is invalid, and so is order 0 with any path.
     */
    public boolean isValid() {

        return (getOrder() >= 1) && (getIconPath().length() >= 1);
    }
}
