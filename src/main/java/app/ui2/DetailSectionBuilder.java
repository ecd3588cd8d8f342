package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevik.OBREVIK.R;

import app.listing.DayEntry;
import app.listing.DetailSection;

/**
 * All work happens in the constructor, and the instance keeps no state. Rows appear in the order
 * getItems() returns, unsorted.
 */
public class DetailSectionBuilder {
    /**
     * Generates the content for a DetailSection object. Essentially this represents a header
     * explaining what information the content contains followed by a number of
     * title-description pairs similar to a definition dictionary.
     *
     * @param section DetailSection instance containing information to display in the view
     * @param parent Parent LinearLayout that will contain the new view
     * @param inflater Layout inflater from the context
     */
    public DetailSectionBuilder(DetailSection section, LinearLayout parent, LayoutInflater inflater) {
        // Inflated without attaching so the parent's layout params apply. The section is added to
        // the parent only after all its rows are filled.
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.detail_section, parent, false);
        TextView t;
        t = (TextView) v.findViewById(R.id.tv_detail_section_title);
        t.setText(section.getTitle());
        for (DayEntry entry : section.getItems()) {
            View detail = inflater.inflate(R.layout.detail, v, false);
            t = (TextView) detail.findViewById(R.id.tv_detail_title);
            t.setText(entry.getDay());
            t = (TextView) detail.findViewById(R.id.tv_detail_description);
            t.setText(entry.getValue());
            v.addView(detail);
        }
        parent.addView(v);
    }

}
