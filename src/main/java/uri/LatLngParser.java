package uri;

import android.net.Uri;
import android.net.UrlQuerySanitizer;

import com.google.android.gms.maps.model.LatLng;

/**
 * Reads a map location from a launching link.
 */
public final class LatLngParser {

    private LatLngParser() {
    }

    /**
     * Returns the LatLng of the query's lat and lng values, or null when either is missing or not
     * a number.
     */
    public static LatLng parseQuery(UrlQuerySanitizer sanitizer) {
        String lat = sanitizer.getValue("lat");
        String lng = sanitizer.getValue("lng");
        if (lat == null || lng == null) {
            return null;
        }
        try {
            return new LatLng(Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Returns the address words of the link: its path after the host and the "/search" prefix that
     * opens the map, with '-', '_', '+' and '/' read as spaces. For example
     * "http://host/search/Fairbanks-AK/North_Pole" gives "Fairbanks AK North Pole".
     */
    public static String buildAddressQuery(String url) {
        if (url == null) {
            return "";
        }
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return "";
        }
        if (path.startsWith("/search")) {
            path = path.substring("/search".length());
        }
        return path.replaceAll("[-_+/]+", " ").trim();
    }
}
