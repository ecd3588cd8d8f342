package location;

/**
 * The place the map falls back to when no other location is known.
 */
public final class DefaultLocation {
    public static final Double LAT = 64.75475;
    public static final Double LNG = -147.3421;

    private DefaultLocation() {
    }
}
