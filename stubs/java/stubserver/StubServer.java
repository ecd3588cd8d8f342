// Stand-in for the app's server and the geocoding service, for runs on this machine.
// Plain JDK HTTP server (com.sun.net.httpserver) bound to 127.0.0.1, answering from StubData.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Serves an in-process imitation of the app's HTTP API and of a geocoding endpoint, with answers
 * built from StubData and a small city table. Every request is logged before anything else, and a
 * caller can force HTTP 500 replies or canned JSON for any path prefix.
 */
public final class StubServer {
    public static final int DEFAULT_PORT = 8642;
    public static final double DEFAULT_LAT = StubData.DEFAULT_LAT, DEFAULT_LNG = StubData.DEFAULT_LNG;
    /** Property ids with a known shape (see StubData): all near the default place. */
    public static final int ID_FULL = 1000, ID_NO_PHOTOS = 1001, ID_NO_PHONE_NO_EMAIL = 1002, ID_SINGLE_LISTING = 1003,
            ID_ALL_INACTIVE = 1004, ID_DEFAULT_LANDLORD_IMAGE = 1005, ID_NO_LANDLORD = 1006, ID_BILLING_ZERO = 1007,
            ID_EMPTY_NAME = 1008, ID_NULL_NAME = 1009;

    /** A POST received on ahoy/visits or ahoy/events, with its Ahoy headers and body (json is null if not JSON). */
    public record Posted(String path, String visitor, String visit, String body, Object json) {}

    private static final Pattern PROPERTY = Pattern.compile("properties/(\\d{1,9})/(search_overlay\\.json|send_email)");
    private static final Pattern IMAGE = Pattern.compile("images/(tile|slide|photos|related)/([A-Za-z0-9_-]+)\\.png");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    // city, state code, state name, lat, lng
    private static final Object[][] GAZETTEER = {
        {"Fairbanks", "AK", "Alaska", 64.8378, -147.7164}, {"North Pole", "AK", "Alaska", 64.7511, -147.3494},
        {"Anchorage", "AK", "Alaska", 61.2181, -149.9003}, {"Juneau", "AK", "Alaska", 58.3019, -134.4197},
        {"Wasilla", "AK", "Alaska", 61.5814, -149.4394}, {"Seattle", "WA", "Washington", 47.6062, -122.3321},
        {"Portland", "OR", "Oregon", 45.5152, -122.6784}, {"Boise", "ID", "Idaho", 43.6150, -116.2023},
        {"Spokane", "WA", "Washington", 47.6588, -117.4260}, {"Denver", "CO", "Colorado", 39.7392, -104.9903},
    };

    static { System.setProperty("java.awt.headless", "true"); }

    private final HttpServer server;
    private final ExecutorService pool;
    private final StubData data;
    private final int port;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<Posted> visits = Collections.synchronizedList(new ArrayList<>());
    private final List<Posted> events = Collections.synchronizedList(new ArrayList<>());
    private final Map<Integer, Map<String, String>> emails = new ConcurrentHashMap<>();
    private final Map<String, Integer> failing = new ConcurrentHashMap<>(); // prefix -> remaining, -1 = always
    private final Map<String, String> replies = new ConcurrentHashMap<>(); // prefix -> JSON for the next request

    private StubServer(HttpServer server, ExecutorService pool) {
        this.server = server;
        this.pool = pool;
        this.port = server.getAddress().getPort();
        this.data = new StubData(baseUrl());
    }

    /** Binds 127.0.0.1:port (0 = any free port), starts serving and returns the running server. */
    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 16);
            ExecutorService pool = Executors.newFixedThreadPool(4, run -> {
                Thread t = new Thread(run, "stub-server");
                t.setDaemon(true);
                return t;
            });
            StubServer stub = new StubServer(http, pool);
            http.createContext("/", stub::handle);
            http.setExecutor(pool);
            http.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public int port() { return port; }

    /** "http://127.0.0.1:<port>/" */
    public String baseUrl() { return "http://127.0.0.1:" + port + "/"; }

    /** Log lines "METHOD /path?query [Ahoy-Visitor=..] [Ahoy-Visit=..] [body]", oldest first. */
    public List<String> requests() { synchronized (requests) { return new ArrayList<>(requests); } }

    public List<Posted> visits() { synchronized (visits) { return new ArrayList<>(visits); } }

    public List<Posted> events() { synchronized (events) { return new ArrayList<>(events); } }

    /** Fields of the last accepted e-mail for the property (JSON null kept as null), or null. */
    public Map<String, String> lastEmail(int propertyId) { return emails.get(propertyId); }

    /** The next request whose path (leading "/" optional) starts with the prefix gets HTTP 500. */
    public void failNext(String pathPrefix) { failing.merge(strip(pathPrefix), 1, (a, b) -> a < 0 ? a : a + b); }

    /** Every request whose path starts with the prefix gets HTTP 500 until clearFailures(). */
    public void failAlways(String pathPrefix) { failing.put(strip(pathPrefix), -1); }

    public void clearFailures() { failing.clear(); }

    /** The next request whose path starts with the prefix gets HTTP 200 with this JSON text as its body. */
    public void answerNext(String pathPrefix, String json) { replies.put(strip(pathPrefix), json); }

    /** Forgets logged requests, visits, events, e-mails, failure switches and next answers. */
    public void reset() {
        requests.clear();
        visits.clear();
        events.clear();
        emails.clear();
        failing.clear();
        replies.clear();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer s = start(port);
        System.out.println("StubServer listening on " + s.baseUrl());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ dispatch

    private static String strip(String p) { return p.startsWith("/") ? p.substring(1) : p; }

    private boolean shouldFail(String path) {
        boolean[] hit = {false};
        for (String prefix : failing.keySet()) {
            if (!path.startsWith(prefix)) continue;
            failing.computeIfPresent(prefix, (k, n) -> { hit[0] = true; return n < 0 ? n : n > 1 ? n - 1 : null; });
            if (hit[0]) return true;
        }
        return false;
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = strip(ex.getRequestURI().getRawPath());
            String rawQuery = ex.getRequestURI().getRawQuery();
            String body;
            try (InputStream in = ex.getRequestBody()) { body = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
            String visitor = ex.getRequestHeaders().getFirst("Ahoy-Visitor");
            String visit = ex.getRequestHeaders().getFirst("Ahoy-Visit");
            StringBuilder line = new StringBuilder(method).append(" /").append(path);
            if (rawQuery != null) line.append('?').append(rawQuery);
            if (visitor != null) line.append(" Ahoy-Visitor=").append(visitor);
            if (visit != null) line.append(" Ahoy-Visit=").append(visit);
            if (!body.isEmpty()) line.append(' ').append(body);
            requests.add(line.toString());
            if (shouldFail(path)) { json(ex, 500, Map.of("error", "forced failure")); return; }
            for (String prefix : replies.keySet()) {
                String reply = path.startsWith(prefix) ? replies.remove(prefix) : null;
                if (reply != null) { json(ex, 200, Json.parse(reply)); return; }
            }
            try {
                route(ex, method, path, rawQuery, body, visitor, visit);
            } catch (RuntimeException e) {
                json(ex, 500, Map.of("error", String.valueOf(e)));
            }
        }
    }

    private void route(HttpExchange ex, String method, String path, String rawQuery, String body,
                       String visitor, String visit) throws IOException {
        Matcher m;
        boolean get = method.equals("GET"), post = method.equals("POST");
        if (path.equals("search/get_property_results.json")) {
            if (!get) { json(ex, 405, Map.of("error", "use GET")); return; }
            search(ex, query(rawQuery));
        } else if ((m = PROPERTY.matcher(path)).matches()) {
            StubData.Prop p = data.byId.get(Integer.parseInt(m.group(1)));
            boolean overlay = m.group(2).startsWith("search");
            if (overlay ? !get : !post) { json(ex, 405, Map.of("error", "method not allowed")); return; }
            if (p == null) { json(ex, 404, Map.of("error", "no such property")); return; }
            if (overlay) json(ex, 200, p.overlay);
            else sendEmail(ex, p, body);
        } else if (path.equals("ahoy/visits") || path.equals("ahoy/events")) {
            if (!post) { json(ex, 405, Map.of("error", "use POST")); return; }
            Object parsed;
            try { parsed = body.isBlank() ? null : Json.parse(body); } catch (IllegalArgumentException e) { parsed = null; }
            (path.endsWith("visits") ? visits : events).add(new Posted(path, visitor, visit, body, parsed));
            json(ex, 200, Map.of());
        } else if ((m = IMAGE.matcher(path)).matches() && get && data.images.contains(m.group(1) + "/" + m.group(2))) {
            byte[] png = png(m.group(2));
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
        } else if (path.equals("maps/api/geocode/json") && get) {
            // Geocoding requests are answered without looking at a key parameter. Google's
            // Geocoding API needs a valid API key and answers REQUEST_DENIED without one.
            geocode(ex, query(rawQuery).getOrDefault("address", List.of()));
        } else {
            json(ex, 404, Map.of("error", "not found"));
        }
    }

    private static void json(HttpExchange ex, int status, Object value) throws IOException {
        byte[] bytes = Json.write(value).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    // ------------------------------------------------------------------ query strings

    /** Raw query -> key -> values. Percent-escapes are decoded; '+' stays a literal '+'. */
    static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = decode(eq < 0 ? part : part.substring(0, eq)), v = eq < 0 ? "" : decode(part.substring(eq + 1));
            q.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return q;
    }

    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '%' && i + 2 < b.length && hex(b[i + 1]) >= 0 && hex(b[i + 2]) >= 0) {
                out.write(hex(b[i + 1]) * 16 + hex(b[i + 2]));
                i += 2;
            } else out.write(b[i]);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static int hex(byte c) { return Character.digit((char) c, 16); }

    private static String first(Map<String, List<String>> q, String key) {
        List<String> v = q.get(key);
        return v == null || v.isEmpty() ? null : v.get(v.size() - 1).trim();
    }

    private static Double num(String s) {
        try { return s == null ? null : Double.valueOf(s); } catch (NumberFormatException e) { return null; }
    }

    private static Integer intOrNull(String s) {
        try { return s == null || s.isEmpty() ? null : Integer.valueOf(s); } catch (NumberFormatException e) { return null; }
    }

    // ------------------------------------------------------------------ search

    /** "3" matches exactly 3, "5+" matches 5 or more; unparsable values match nothing. */
    private static boolean countMatches(List<String> wanted, int have) {
        for (String w : wanted) {
            boolean plus = w.endsWith("+");
            Integer n = intOrNull(plus ? w.substring(0, w.length() - 1) : w);
            if (n != null && (plus ? have >= n : have == n)) return true;
        }
        return false;
    }

    private void search(HttpExchange ex, Map<String, List<String>> q) throws IOException {
        Double lat = num(first(q, "lat")), lng = num(first(q, "lng")), radius = num(first(q, "radius"));
        if (radius == null || radius.isNaN() || radius < 0) {
            json(ex, 400, Map.of("error", "radius must be a number"));
            return;
        }
        if (lat == null || lng == null || lat.isNaN() || lng.isNaN()) { // no place to search around: nothing found
            json(ex, 200, List.of());
            return;
        }
        Integer minRent = intOrNull(first(q, "min_rent")), maxRent = intOrNull(first(q, "max_rent"));
        Integer type = intOrNull(first(q, "propertytype"));
        List<String> beds = q.getOrDefault("bedrooms[]", List.of()), baths = q.getOrDefault("bathrooms[]", List.of());
        String maxDate = first(q, "max_available_date");
        try { if (maxDate != null) maxDate = LocalDate.parse(maxDate).toString(); } catch (RuntimeException e) { maxDate = null; }
        Set<Integer> attrs = new HashSet<>();
        for (String a : q.getOrDefault("selected_attr[]", List.of())) if (intOrNull(a) != null) attrs.add(intOrNull(a));
        if ("true".equalsIgnoreCase(first(q, "has_parking"))) attrs.add(16);
        boolean onlyActive = "false".equalsIgnoreCase(first(q, "include_inactive"));

        List<StubData.Prop> hits = new ArrayList<>();
        Map<StubData.Prop, List<StubData.Unit>> considered = new LinkedHashMap<>();
        for (StubData.Prop p : data.props) {
            if (Math.abs(p.lat - lat) > radius || Math.abs(p.lng - lng) > radius) continue;
            if (type != null && p.type != type) continue;
            if (!p.amenityTypes.containsAll(attrs)) continue;
            List<StubData.Unit> units = new ArrayList<>();
            for (StubData.Unit u : p.units) if (u.active || !onlyActive) units.add(u);
            if (units.isEmpty()) continue;
            boolean any = false;
            for (StubData.Unit u : units) {
                if (!beds.isEmpty() && !countMatches(beds, u.beds)) continue;
                if (!baths.isEmpty() && !countMatches(baths, u.baths)) continue;
                if (maxDate != null && u.date.compareTo(maxDate) > 0) continue;
                if (minRent != null && (u.min == null || (u.max != null ? u.max : u.min) < minRent)) continue;
                if (maxRent != null && (u.min == null || u.min > maxRent)) continue;
                any = true;
                break;
            }
            if (!any) continue;
            hits.add(p);
            considered.put(p, units);
        }
        double cos = Math.cos(Math.toRadians(lat));
        hits.sort(Comparator.comparingDouble((StubData.Prop p) -> Math.hypot(p.lat - lat, (p.lng - lng) * cos))
                .thenComparingInt(p -> p.id));
        List<Object> out = new ArrayList<>();
        for (StubData.Prop p : hits) {
            List<StubData.Unit> units = considered.get(p);
            Integer min = null, max = null;
            for (StubData.Unit u : units) {
                if (u.min != null) min = min == null ? u.min : Math.min(min, u.min);
                Integer top = u.max != null ? u.max : u.min;
                if (top != null) max = max == null ? top : Math.max(max, top);
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("property_id", p.id);
            item.put("pin_id", p.pin);
            item.put("beds_range", StubData.bedsRange(units));
            item.put("prop_display_name", p.displayName);
            item.put("lat", p.lat);
            item.put("lng", p.lng);
            item.put("tile_url", p.hasGallery ? baseUrl() + "images/tile/" + p.id + ".png" : "");
            item.put("min_price", min);
            item.put("max_price", max);
            item.put("verified_badge", p.verified);
            item.put("video_info", p.youtube.isEmpty() ? null : Map.of("youtube", p.youtube));
            out.add(item);
        }
        json(ex, 200, out);
    }

    // ------------------------------------------------------------------ e-mail

    private void sendEmail(HttpExchange ex, StubData.Prop p, String body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (body.trim().startsWith("{")) {
            Object parsed;
            try { parsed = Json.parse(body); } catch (IllegalArgumentException e) { parsed = null; }
            if (!(parsed instanceof Map<?, ?> map)) { json(ex, 400, Map.of("error", "body is not a JSON object")); return; }
            map.forEach((k, v) -> fields.put(String.valueOf(k), v == null ? null : String.valueOf(v)));
        } else {
            query(body.replace('+', ' ')).forEach((k, v) -> fields.put(k, v.get(v.size() - 1)));
        }
        String name = fields.get("name"), email = fields.get("email");
        List<String> errors = new ArrayList<>();
        if (name == null || name.trim().length() < 2) errors.add("name must have at least 2 characters");
        if (email == null || !EMAIL.matcher(email.trim()).matches()) errors.add("email is not a valid address");
        if (!errors.isEmpty()) { json(ex, 422, Map.of("status", "error", "errors", errors)); return; }
        emails.put(p.id, Collections.unmodifiableMap(fields));
        json(ex, 200, Map.of("status", "sent"));
    }

    // ------------------------------------------------------------------ images

    /** A 64x48 PNG in a solid colour derived from the name. */
    static byte[] png(String name) throws IOException {
        int h = name.hashCode() * 0x9E3779B1;
        int rgb = ((h >>> 8) & 0xFFFFFF) | 0x303030;
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ geocoding

    private static String norm(String s) {
        return s.toLowerCase().replaceAll("[^a-z0-9]+", " ").trim();
    }

    private void geocode(HttpExchange ex, List<String> addresses) throws IOException {
        if (addresses.isEmpty() || addresses.get(0).isBlank()) {
            json(ex, 200, Map.of("results", List.of(), "status", "INVALID_REQUEST"));
            return;
        }
        String a = norm(addresses.get(0)).replaceAll("\\b\\d{5}\\b", " ").replaceAll("\\s+", " ")
                .replaceAll(" (usa|us|united states)$", "").trim();
        // Only the ten places in GAZETTEER can be found, and only by an exact match on the
        // normalised text: the city alone, or the city followed by its state code or state name,
        // after five-digit numbers and a trailing country name are dropped. Google's geocoder
        // resolves arbitrary addresses and partial matches, while here anything else, such as a
        // street address, ends in ZERO_RESULTS.
        for (Object[] g : GAZETTEER) {
            String city = norm((String) g[0]), st = norm((String) g[1]), state = norm((String) g[2]);
            if (a.equals(city) || a.equals(city + " " + st) || a.equals(city + " " + state)) {
                Map<String, Object> loc = new LinkedHashMap<>();
                loc.put("lat", g[3]);
                loc.put("lng", g[4]);
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("formatted_address", g[0] + ", " + g[1] + ", USA");
                // Each result holds only formatted_address, a geometry with location and a fixed
                // APPROXIMATE location_type, and types. Google's results also carry
                // address_components, place_id and a viewport in geometry, and their location_type
                // depends on the address.
                result.put("geometry", Map.of("location", loc, "location_type", "APPROXIMATE"));
                result.put("types", List.of("locality", "political"));
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("results", List.of(result));
                reply.put("status", "OK");
                json(ex, 200, reply);
                return;
            }
        }
        json(ex, 200, Map.of("results", List.of(), "status", "ZERO_RESULTS"));
    }
}
