// Stand-in for the app's server and the geocoding service, for runs on this machine:
// the stand-in's own rental data set, generated deterministically (seeded Random) in code.
package stubserver;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

/**
 * Builds a fixed data set of rental properties in memory, all from one Random seeded with a
 * constant, so the same data comes back on every run. The constructor first makes 40 landlord
 * maps, then calls add for 200 properties around DEFAULT_LAT/DEFAULT_LNG and 20 around
 * ANCHORAGE_LAT/ANCHORAGE_LNG. Of the first 200, 160 fall in a small box and the other 40 are
 * redrawn until they land outside a slightly larger box. Each add call draws that property's
 * traits, then overrides some of them for ids 1000 to 1009. It builds the units, amenities,
 * photos, videos, walk score, details and hours into an ordered overlay map, adds the property to
 * props and byId, and records in images each image key its URLs point to. Every value depends on
 * how many draws came before it, so adding, removing or reordering any call on r changes all later
 * properties.
 */
final class StubData {
    static final double DEFAULT_LAT = 64.75475, DEFAULT_LNG = -147.3421;
    static final double ANCHORAGE_LAT = 61.2181, ANCHORAGE_LNG = -149.9003;

    /** One rental unit of a property. beds 0 = Studio; prices null = "Ask". */
    static final class Unit {
        int id, beds, baths;
        boolean active;
        String date;
        Integer min, max;
    }

    /** One property: fields the search filters need, plus the detail JSON object. */
    static final class Prop {
        int id, type;
        double lat, lng;
        String displayName;
        Integer pin;
        Boolean verified;
        boolean hasGallery;
        List<Unit> units = new ArrayList<>();
        Set<Integer> amenityTypes = new HashSet<>();
        List<String> youtube = new ArrayList<>();
        Map<String, Object> overlay;
    }

    // name, icon_path, filter type (0 = not filterable); Den has no icon.
    private static final Object[][] AMENITIES = {
        {"Air Conditioning", "search/ac.svg", 3}, {"Balcony, Deck, Patio", "search/patio-balcony-deck.svg", 8},
        {"Cats Allowed", "search/cats-allowed.svg", 14}, {"Den", null, 1},
        {"Disability Access", "search/handicap.svg", 10}, {"Dishwasher", "search/dishwasher.svg", 7},
        {"Dogs Allowed", "search/dogs-allowed.svg", 13}, {"Fitness Center", "search/gym.svg", 2},
        {"Furnished", "search/furnished.svg", 12}, {"Heat Included", "search/heat-included.svg", 5},
        {"In-Unit Laundry", "search/laundry.svg", 20}, {"Parking Available", "search/car.svg", 16},
        {"Storage", "search/storage.svg", 4}, {"Bus Line", "search/bus.svg", 0},
        {"Cable Included", "search/cable-included.svg", 0}, {"Electricity Included", "search/electricity-included.svg", 0},
        {"Fireplace", "search/fireplace.svg", 0}, {"Garbage Removal", "search/garbage.svg", 0},
        {"Hardwood Floors", "search/hardwood-floors.svg", 0}, {"High-Speed Internet", "search/internet.svg", 0},
        {"Pool", "search/pool.svg", 0}, {"Public Transportation", "search/public-transportation.svg", 0},
        {"Refrigerator", "search/refrigerator.svg", 0}, {"Security System", "search/security.svg", 0},
        {"Walk-In Closets", "search/walk-in-closets.svg", 0}, {"Water Included", "search/water-included.svg", 0},
    };
    private static final String[] PREFIX = {"Aurora", "Chena", "Birch Hill", "Tanana", "Goldstream", "Denali",
        "Midnight Sun", "Northern Lights", "Spruce", "Caribou", "Polar", "Ridgeview", "Badger", "Moose Creek",
        "Willow", "Summit", "Riverbend", "Glacier", "Tamarack", "Kodiak"};
    private static final String[] SUFFIX = {"Apartments", "Terrace", "Court", "Townhomes", "Place", "Commons",
        "Manor", "Lofts", "Flats", "Village"};
    private static final String[] FAI_STREETS = {"Badger Rd", "Santa Claus Ln", "Richardson Hwy", "Hurst Rd",
        "Plack Rd", "Laurance Rd", "Airport Way", "College Rd", "Cushman St", "Peger Rd", "Geist Rd", "Steese Hwy",
        "Nordale Rd", "Dawson Rd", "Holmes Rd", "Mission Rd", "5th Ave", "Snowman Ln", "St Nicholas Dr", "Bradway Rd"};
    private static final String[] ANC_STREETS = {"Northern Lights Blvd", "Spenard Rd", "Tudor Rd", "Benson Blvd",
        "Debarr Rd", "Muldoon Rd", "C St", "Arctic Blvd", "Lake Otis Pkwy", "Boniface Pkwy"};
    private static final String[] ADJ = {"Cozy", "Bright", "Spacious", "Quiet", "Modern", "Charming", "Updated", "Roomy"};
    private static final String[] PEOPLE = {"Dana Whitaker", "Sam Okafor", "Lee Tanaka", "Ruth Nilsen", "Omar Haddad",
        "Kim Larsen", "Pat Gruber", "Ivy Chen"};
    private static final String[] COMPANIES = {"Northstar Property Management", "Aurora Rentals LLC", "Chena Realty",
        "Golden Heart Homes", "Interior Leasing Co", "Arctic Living", "Tanana Valley Properties", "Last Frontier Rentals"};
    private static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    private static final String YT = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_-";

    final String base;
    final List<Prop> props = new ArrayList<>();
    final Map<Integer, Prop> byId = new TreeMap<>();
    /** Image keys that exist, as "kind/name" without ".png", e.g. "tile/1000", "photos/1000_2". */
    final Set<String> images = new HashSet<>();
    private final List<Map<String, Object>> landlords = new ArrayList<>();
    private final Random r = new Random(64754750L);

    StubData(String base) {
        this.base = base;
        images.add("related/default-landlord-profile");
        for (int i = 0; i < 40; i++) {
            int lid = 500 + i;
            Map<String, Object> l = new LinkedHashMap<>();
            l.put("name", i == 7 ? "null" : i % 2 == 0 ? COMPANIES[(i / 2) % COMPANIES.length] : PEOPLE[(i / 2) % PEOPLE.length]);
            boolean dflt = i % 4 == 1;
            l.put("profile_image_path", base + "images/related/" + (dflt ? "default-landlord-profile.png" : "landlord_" + lid + ".png"));
            l.put("billing_level", i % 5 == 3 ? "0" : String.valueOf(1 + i % 3));
            if (!dflt) { images.add("related/landlord_" + lid); images.add("slide/landlord_" + lid); }
            landlords.add(l);
        }
        for (int i = 0; i < 200; i++) {
            double dlat, dlng;
            if (i < 160) {
                dlat = (r.nextDouble() * 2 - 1) * 0.028;
                dlng = (r.nextDouble() * 2 - 1) * 0.048;
            } else {
                do {
                    dlat = (r.nextDouble() * 2 - 1) * 0.35;
                    dlng = (r.nextDouble() * 2 - 1) * 0.35;
                } while (Math.abs(dlat) <= 0.03 && Math.abs(dlng) <= 0.05);
            }
            add(1000 + i, DEFAULT_LAT + dlat, DEFAULT_LNG + dlng, false);
        }
        for (int i = 0; i < 20; i++)
            add(1200 + i, ANCHORAGE_LAT + (r.nextDouble() * 2 - 1) * 0.05, ANCHORAGE_LNG + (r.nextDouble() * 2 - 1) * 0.08, true);
    }

    private <T> T pick(T[] a) { return a[r.nextInt(a.length)]; }

    private static double round6(double d) { return Math.round(d * 1e6) / 1e6; }

    private static String bedsName(int beds) { return beds == 0 ? "Studio" : beds == 1 ? "1 Bed" : beds + " Beds"; }

    /** "Studio", "2 Beds", "Studio - 2 Beds", "1 - 3 Beds" for the given units. */
    static String bedsRange(List<Unit> units) {
        int lo = units.stream().mapToInt(u -> u.beds).min().orElse(0);
        int hi = units.stream().mapToInt(u -> u.beds).max().orElse(0);
        if (lo == hi) return bedsName(lo);
        return (lo == 0 ? "Studio" : String.valueOf(lo)) + " - " + bedsName(hi);
    }

    private Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private void add(int id, double lat, double lng, boolean anchorage) {
        Prop p = new Prop();
        p.id = id;
        p.lat = round6(lat);
        p.lng = round6(lng);
        p.type = r.nextInt(4) == 0 ? 2 : 3;
        String city = anchorage ? "Anchorage" : lng < -147.55 ? "Fairbanks" : "North Pole";
        String street = (100 + r.nextInt(4900)) + " " + pick(anchorage ? ANC_STREETS : FAI_STREETS);

        // --- traits, drawn at random, then forced for the documented ids 1000..1009 ---
        int nameRoll = r.nextInt(100);
        String name = pick(PREFIX) + " " + (p.type == 2 ? "House" : pick(SUFFIX));
        boolean nameMissing = p.type == 2 ? nameRoll < 50 : nameRoll < 8;
        Object nameValue = !nameMissing ? name : nameRoll % 3 == 0 ? "" : nameRoll % 3 == 1 ? "null" : null;
        int phoneRoll = r.nextInt(100);
        String phone = "907555" + String.format("%04d", r.nextInt(10000));
        Object phoneValue = phoneRoll < 70 ? phone : phoneRoll < 78 ? null : phoneRoll < 83 ? ""
                : phoneRoll < 88 ? "call the office" : phoneRoll < 93 ? phone + ",,12" : "907-555-" + phone.substring(6);
        boolean hasEmail = r.nextInt(100) < 80;
        int nGallery = r.nextInt(100) < 15 ? 0 : 1 + r.nextInt(4);
        int nUnits = p.type == 2 ? 1 + r.nextInt(2) : 1 + r.nextInt(6);
        boolean allInactive = r.nextInt(10) == 0;
        int nVideos = r.nextInt(100) < 20 ? 1 + r.nextInt(2) : 0;
        Map<String, Object> landlord = r.nextInt(100) < 15 ? null : landlords.get(r.nextInt(landlords.size()));
        p.pin = r.nextInt(100) < 40 ? null : r.nextInt(4);
        int vr = r.nextInt(10);
        p.verified = vr < 3 ? Boolean.TRUE : vr < 9 ? Boolean.FALSE : null;
        int baseBeds = p.type == 2 ? 2 + r.nextInt(3) : r.nextInt(3);
        int[] forcedBeds = null;
        boolean[] forcedActive = null;
        switch (id) {
            case 1000 -> { p.type = 3; nameValue = "Aurora Heights Apartments"; phoneValue = "9075550100"; hasEmail = true;
                nGallery = 4; nVideos = 2; landlord = landlords.get(0); p.pin = 3; p.verified = true;
                forcedBeds = new int[]{1, 1, 2, 0, 3}; forcedActive = new boolean[]{true, false, true, true, false}; }
            case 1001 -> { nGallery = 0; nameValue = "Birch Hill Flats"; }
            case 1002 -> { phoneValue = null; hasEmail = false; }
            case 1003 -> { forcedBeds = new int[]{2}; forcedActive = new boolean[]{true}; nGallery = 2; }
            case 1004 -> { forcedBeds = new int[]{1, 2, 2}; forcedActive = new boolean[]{false, false, false}; }
            case 1005 -> landlord = landlords.get(1);
            case 1006 -> landlord = null;
            case 1007 -> landlord = landlords.get(3);
            case 1008 -> nameValue = "";
            case 1009 -> nameValue = "null";
            default -> { }
        }
        if (forcedBeds != null) nUnits = forcedBeds.length;
        if (id <= 1009) allInactive = false; // the documented ids keep an active listing (1004 forces its own)

        // --- units ---
        LocalDate start = LocalDate.of(2025, 3, 1);
        for (int k = 0; k < nUnits; k++) {
            Unit u = new Unit();
            u.id = id * 10 + k;
            u.beds = forcedBeds != null ? forcedBeds[k] : Math.max(0, Math.min(5, baseBeds + r.nextInt(3) - (p.type == 2 ? 0 : 1)));
            u.baths = u.beds <= 1 ? 1 : u.beds == 2 ? 1 + r.nextInt(2) : 2 + r.nextInt(2);
            u.active = forcedActive != null ? forcedActive[k] : !allInactive && r.nextInt(4) != 0;
            u.date = start.plusDays(r.nextInt(540)).format(DateTimeFormatter.ISO_LOCAL_DATE);
            if (r.nextInt(25) != 0 || id == 1000) {
                u.min = new int[]{700, 900, 1200, 1550, 1900, 2300}[u.beds] + r.nextInt(20) * 25;
                u.max = u.min + (r.nextInt(3) == 0 ? 0 : (1 + r.nextInt(8)) * 25);
            }
            p.units.add(u);
        }
        if (forcedActive == null && !allInactive && p.units.stream().noneMatch(u -> u.active)) p.units.get(0).active = true;

        // --- amenities ---
        List<Integer> idx = new ArrayList<>();
        for (int a = 0; a < AMENITIES.length; a++) idx.add(a);
        Collections.shuffle(idx, r);
        int nAmen = id == 1000 ? 12 : r.nextInt(9);
        List<Object> amenities = new ArrayList<>();
        for (int a : idx.subList(0, nAmen)) {
            Object[] am = AMENITIES[a];
            amenities.add(obj("name", am[0], "order", r.nextInt(5) == 0 ? 0 : 1 + r.nextInt(10), "icon_path", am[1]));
            if ((Integer) am[2] != 0) p.amenityTypes.add((Integer) am[2]);
        }

        // --- photos and units JSON ---
        p.hasGallery = nGallery > 0;
        if (p.hasGallery) { images.add("tile/" + id); images.add("slide/" + id); }
        List<Object> photos = new ArrayList<>();
        for (int n = 1; n <= nGallery; n++) photos.add(photo(id + "_" + n));
        List<Object> listings = new ArrayList<>();
        for (Unit u : p.units) {
            List<Object> lp = new ArrayList<>();
            int nlp = p.hasGallery ? r.nextInt(4) : 0;
            for (int n = 1; n <= nlp; n++) lp.add(photo(u.id + "_" + n));
            listings.add(obj("id", u.id, "display_date_available", u.date, "long_beds_name", bedsName(u.beds),
                    "short_baths_name", u.baths + "BA", "active", u.active, "min_price", u.min, "max_price", u.max, "photos", lp));
        }

        // --- videos ---
        List<Object> videos = new ArrayList<>();
        for (int v = 0; v < nVideos; v++) {
            StringBuilder yt = new StringBuilder();
            for (int c = 0; c < 11; c++) yt.append(YT.charAt(r.nextInt(YT.length())));
            p.youtube.add(yt.toString());
            videos.add(obj("you_tube_id", yt.toString()));
        }
        if (nVideos > 0 && r.nextInt(3) == 0) videos.add(obj("you_tube_id", null));

        // --- walkscore ---
        Map<String, Object> walk = null;
        if (r.nextInt(10) < 7 || id == 1000) {
            int ws = r.nextInt(101);
            String wsd = ws < 50 ? "Car-Dependent" : ws < 70 ? "Somewhat Walkable" : ws < 90 ? "Very Walkable" : "Walker's Paradise";
            boolean transit = r.nextBoolean() || id == 1000;
            int ts = r.nextInt(60);
            walk = obj("ws_score", ws, "ws_description", wsd, "ts_score", transit ? ts : null,
                    "ts_description", transit ? (ts < 25 ? "Minimal Transit" : "Some Transit") : null);
        }

        // --- details, open hours ---
        Map<String, Object> details = null;
        if (r.nextInt(10) < 8 || id == 1000) {
            details = new LinkedHashMap<>();
            details.put("Lease Terms", obj("Lease Length", pick(new String[]{"6 months", "12 months", "Month-to-month"}),
                    "Deposit", "$" + (300 + r.nextInt(8) * 50), "Application Fee", "$" + (25 + r.nextInt(3) * 10)));
            if (r.nextBoolean() || id == 1000)
                details.put("Pet Policy", obj("Cats", p.amenityTypes.contains(14) ? "Allowed" : "Not allowed",
                        "Dogs", p.amenityTypes.contains(13) ? "Up to 50 lbs" : "Not allowed"));
            if (r.nextBoolean()) details.put("Utilities", obj("Heat", p.amenityTypes.contains(5) ? "Included" : "Tenant pays",
                    "Electricity", "Tenant pays", "Snow Removal", "Included"));
            if (r.nextInt(10) < 4 || id == 1000)
                details.put("Additional Info", obj("Year Built", String.valueOf(1965 + r.nextInt(58)),
                        "Heating", pick(new String[]{"Oil", "Natural gas", "Electric baseboard"})));
        }
        Map<String, Object> hours = null;
        if (r.nextInt(10) < 7 || id == 1000) {
            List<String> days = new ArrayList<>(Arrays.asList(DAYS));
            Collections.shuffle(days, r);
            Map<String, Object> office = new LinkedHashMap<>();
            String weekday = pick(new String[]{"9am - 5pm", "8am - 6pm", "10am - 4pm"});
            for (String d : days)
                office.put(d, d.equals("Sunday") ? "Closed" : d.equals("Saturday") ? pick(new String[]{"10am - 2pm", "Closed"}) : weekday);
            hours = new LinkedHashMap<>();
            hours.put("Office Hours", office);
        }

        // --- contact prefill, misc ---
        int er = r.nextInt(3);
        String validName = nameValue instanceof String s && !s.isEmpty() && !s.equalsIgnoreCase("null") ? s : null;
        String address = street;
        p.displayName = validName != null ? validName : address;
        String adj = pick(ADJ);
        String description = "<b>" + adj + "</b> " + (p.type == 2 ? "house" : "apartments") + " in " + city
                + ".<br/>Close to shops &amp; trails. <i>\"Ask about move-in specials!\"</i>";
        String updated = r.nextInt(100) < 85 ? LocalDate.of(2025, 1, 1).plusDays(r.nextInt(300))
                .format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US)) : null;
        Integer units = r.nextInt(10) == 0 ? null : p.type == 2 ? 1 : 4 + r.nextInt(117);
        List<Integer> prices = new ArrayList<>();
        for (Unit u : p.units) { if (u.min != null) prices.add(u.min); if (u.max != null) prices.add(u.max); }

        p.overlay = obj("id", id, "market_id", anchorage ? 3 : 7, "name", nameValue, "lat", p.lat, "lng", p.lng,
                "description", description, "address", address, "city", city, "state", "AK",
                "leads_phone_number", phoneValue, "has_email", hasEmail, "photos", photos, "listings", listings,
                "min_price", prices.isEmpty() ? null : Collections.min(prices),
                "max_price", prices.isEmpty() ? null : Collections.max(prices),
                "amenities", amenities, "videos", nVideos == 0 && r.nextBoolean() ? null : videos, "walkscore", walk,
                "email_my_email", er == 0 ? "" : er == 1 ? "null" : "renter" + id + "@example.com",
                "email_body", er == 1 ? "" : "I am interested in " + p.displayName + ". Please contact me.",
                "email_my_name", er == 0 ? "" : er == 1 ? "null" : "Alex Renter",
                "email_my_phone", er == 2 ? "9075550199" : er == 0 ? "" : "null",
                "property_url", "/apartments/" + id,
                "adwords_category", pick(new String[]{"paidProperty", "paidAccount", "free"}),
                "metro_name", anchorage ? "Anchorage" : "Fairbanks", "landlord", landlord, "verified_badge", p.verified,
                "property_details_hash", details, "last_updated_formatted", updated, "number_units", units,
                "open_hours_hash", hours);
        props.add(p);
        byId.put(id, p);
    }

    private Map<String, Object> photo(String name) {
        images.add("photos/" + name);
        return obj("url", base + "images/photos/" + name + ".png");
    }
}
