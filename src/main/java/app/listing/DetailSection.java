/*
 * Groups DayEntry items under a title, optionally filling them from a JSON object whose keys are
 * day names and whose string values become the entries. getSortedItems sorts the same list it
 * returns, so getItems reflects that order afterwards.
 */
package app.listing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.AnalyticsWrapper;

public class DetailSection {

	private ArrayList<DayEntry> items;
	private String title;

	public DetailSection() {
		setTitle("");
		setItems(new ArrayList<DayEntry>());
	}

	public DetailSection(String title) {
		this();
		setTitle(title);
	}

	public DetailSection(String title, JSONObject json) {
		this();
		setTitle(title);
		try {
			for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
				String key = iter.next();
				// Null values and non-string values such as numbers or nested objects are skipped;
				// entries keep the order json.keys() yields until they are sorted.
				if (!json.isNull(key) && (json.get(key) instanceof String)) {
					addItem(new DayEntry(key, json.getString(key)));
				}
			}
		} catch (JSONException e) {
			AnalyticsWrapper.reportError(
					"Property Detail Section constructor JSONException",
					"not fatal",
					e);
		}
	}

	public void addItem(DayEntry item) {
		items.add(item);
	}

	public ArrayList<DayEntry> getItems() {
		return items;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<DayEntry> getSortedItems() {
		Collections.sort(items);
		return items;
	}

	public void setItems(ArrayList<DayEntry> items) {
		this.items = items;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
