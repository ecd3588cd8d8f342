/*
 * Builds an opening-hours block in its constructor: it inflates a section with the title, adds one
 * open_hour row per entry with the day and its time, and attaches the block to parent last. Unlike
 * DetailSectionBuilder it takes entries from getSortedItems, so rows follow that order.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevik.OBREVIK.R;

import app.listing.DayEntry;
import app.listing.DetailSection;

public class OpenHoursSectionBuilder {
    public OpenHoursSectionBuilder(DetailSection section, LinearLayout parent, LayoutInflater inflater) {
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.detail_section, parent, false);
        TextView t;
        t = (TextView) v.findViewById(R.id.tv_detail_section_title);
        t.setText(section.getTitle());
        for (DayEntry entry : section.getSortedItems()) {
            View detail = inflater.inflate(R.layout.open_hour, v, false);
            t = (TextView) detail.findViewById(R.id.tv_open_hour_day);
            t.setText(entry.getDay());
            t = (TextView) detail.findViewById(R.id.tv_open_hour_time);
            t.setText(entry.getValue());
            v.addView(detail);
        }
        parent.addView(v);
    }

}
