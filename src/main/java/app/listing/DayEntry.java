/*
 * Pairs a weekday name with a text value, and sorts entries from Sunday through Saturday.
 */
package app.listing;

public class DayEntry implements Comparable<DayEntry> {

    private String day;

    private String value;

    public DayEntry(String day, String value) {

        setDay(day);
        setValue(value);
    }

    /**
     * Maps day names case-insensitively from 7 for Sunday down to 1 for Saturday, and any other
     * text to 0.
     */
    private int dayOrder() {

        if (getDay().equalsIgnoreCase("Sunday")) {
            return 7;
        } else if (getDay().equalsIgnoreCase("Monday")) {
            return 6;
        } else if (getDay().equalsIgnoreCase("Tuesday")) {
            return 5;
        } else if (getDay().equalsIgnoreCase("Wednesday")) {
            return 4;
        } else if (getDay().equalsIgnoreCase("Thursday")) {
            return 3;
        } else if (getDay().equalsIgnoreCase("Friday")) {
            return 2;
        } else if (getDay().equalsIgnoreCase("Saturday")) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int compareTo(DayEntry another) {
        // Reversed subtraction puts higher ranks first: Monday (6) against Friday (2) gives 2 - 6
        // = -4, so Monday sorts before Friday, and unknown days (0) sort last.
        return another.dayOrder() - dayOrder();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }
}
