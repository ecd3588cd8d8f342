/*
 * Exercises the photo features through Robolectric against the StubServer. It covers the property
 * page's photo pager and its "k / n" counter, the slideshow opened at a chosen photo, the
 * floorplan grid that lays photos out three to a row under section headers, and the no_photos
 * fallback with an error toast. The static helpers openSlideShow and photos build the same two
 * extras, "photoUrls" and "selected_photo_index", that every tap-started Intent is checked for.
 * Each test first takes the server from AppTest.server(), whose base URL and request log the
 * assertions read.
 */
package com.obrevik.OBREVIK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /** Opens the property page for the id and waits until its photo pager is bound. */
    @Test
    public void galleryPagesThroughEveryPhotoAndTapOpensSlideshowThere() {
        // The server is kept so later checks can read its request log and base URL.
        StubServer server = AppTest.server();
        PropertyPageActivity page = PropertyPageTest.load(StubServer.ID_FULL);
        ViewPager pager = page.findViewById(R.id.pager);
        TextView counter = page.findViewById(R.id.image_slider_current_number);
        // The expected total comes from GlobalState's listing cache, the same list the counter and
        // the slideshow intent must reflect.
        ArrayList<String> urls = GlobalState.getInstance().getListingCache().getPhotoUrls();
        int n = urls.size();
        // More than four photos are required so that the paging loop and the later jump to n - 2
        // reach beyond the opening pages.
        assertTrue(n > 4);
        // The counter is one-based: page 0 reads "1 / n".
        assertEquals("1 / " + n, counter.getText().toString());

        // Each setCurrentItem must update the counter at once to "(k + 1) / n"; with n = 6, k = 5
        // gives "6 / 6".
        for (int k = 1; k < n; k++) {
            pager.setCurrentItem(k);
            assertEquals((k + 1) + " / " + n, counter.getText().toString());
        }
        // Waits until every photo was requested: stripping the base URL leaves the request path,
        // so base + "images/photos/1000_1.png" matches a log line starting "GET
        // /images/photos/1000_1.png".
        AppTest.idleUntil(() -> urls.stream().allMatch(url -> server.requests().stream()
                .anyMatch(r -> r.startsWith("GET /" + url.substring(server.baseUrl().length())))));

        // The second-to-last photo gives a selected index that is neither the first nor the last.
        int at = n - 2;
        pager.setCurrentItem(at);
        // Pager pages are looked up by an id equal to their position.
        ImageView photo = pager.findViewById(at);
        AppTest.idleUntil(() -> photo.getDrawable() != null);
        // A loaded drawable that is not the no_photos resource shows the real image arrived.
        assertNotEquals(R.drawable.no_photos, shadowOf(photo.getDrawable()).getCreatedFromResId());
        photo.performClick();
        // The tap must start SlideShowActivity with the full URL list and the tapped index.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SlideShowActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(urls, started.getStringArrayListExtra("photoUrls"));
        assertEquals(at, started.getIntExtra("selected_photo_index", -1));
    }

    /**
     * Builds the slideshow through its full lifecycle with the same extras the app's own slideshow
     * intents carry.
     */
    static SlideShowActivity openSlideShow(ArrayList<String> urls, int selected) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlideShowActivity.class)
                .putStringArrayListExtra("photoUrls", urls).putExtra("selected_photo_index", selected);
        return Robolectric.buildActivity(SlideShowActivity.class, intent).setup().get();
    }

    /**
     * Joins the base URL and path with no separator, so the base URL is expected to end with "/",
     * as the "GET /" prefix match also relies on.
     */
    static ArrayList<String> photos(StubServer server, String... names) {
        ArrayList<String> urls = new ArrayList<>();
        for (String name : names) {
            urls.add(server.baseUrl() + "images/photos/" + name + ".png");
        }
        return urls;
    }

    @Test
    public void slideShowPagesFromSelectedPhotoTogglesBarAndMenu() {
        StubServer server = AppTest.server();
        // Opening at index 2 of four photos means the counter starts at "3 / 4".
        SlideShowActivity show = openSlideShow(photos(server, "1000_1", "1000_2", "1000_3", "1000_4"), 2);
        ViewPager pager = show.findViewById(R.id.pager);
        TextView counter = show.findViewById(R.id.slide_show_counter);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3 / 4", counter.getText().toString());
        pager.setCurrentItem(3);
        assertEquals("4 / 4", counter.getText().toString());
        pager.setCurrentItem(0);
        assertEquals("1 / 4", counter.getText().toString());

        ImageView photo = pager.getChildAt(0).findViewById(R.id.image_slider_text);
        AppTest.idleUntil(() -> photo.getDrawable() != null);
        assertNotEquals(R.drawable.no_photos, shadowOf(photo.getDrawable()).getCreatedFromResId());
        // The action bar starts hidden and each tap on the photo flips it.
        assertFalse(show.getSupportActionBar().isShowing());
        photo.performClick();
        assertTrue(show.getSupportActionBar().isShowing());
        photo.performClick();
        assertFalse(show.getSupportActionBar().isShowing());

        // "Show all images" starts GridViewActivity while the slideshow stays open; only the home
        // item finishes it.
        shadowOf(show).clickMenuItem(R.id.action_show_all_images);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GridViewActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(show.isFinishing());
        shadowOf(show).clickMenuItem(android.R.id.home);
        assertTrue(show.isFinishing());
    }

    /**
     * The 360dp width fixes the three-column cell width, and the 4000dp height lets the whole page
     * and grid lay out so every child exists.
     */
    @Test
    @Config(qualifiers = "w360dp-h4000dp")
    public void floorplanRowOpensGridOfSelectedPlanThenGalleryThenOthersThreeToARow() {
        StubServer server = AppTest.server();
        PropertyPageActivity page = PropertyPageTest.load(StubServer.ID_FULL);
        ViewGroup container = page.findViewById(R.id.ll_property_page_main_container);
        int at = 0;
        // The loop has no bound, so a header starting with "2 Beds" must be on the page.
        while (!(container.getChildAt(at) instanceof TextView
                && ((TextView) container.getChildAt(at)).getText().toString().startsWith("2 Beds"))) {
            at++;
        }
        // The header's click opens its table, the next child; that table's child 1 is the first
        // listing row, whose click starts the grid.
        container.getChildAt(at).performClick();
        ((ViewGroup) container.getChildAt(at + 1)).getChildAt(1).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GridViewActivity.class.getName(), intent.getComponent().getClassName());

        GridViewActivity grid = Robolectric.buildActivity(GridViewActivity.class, intent).setup().get();
        RecyclerView recycler = grid.findViewById(R.id.recycler);
        // The grid must be laid out before its children and their positions are read.
        AppTest.settle();
        List<String> headers = new ArrayList<>();
        List<Integer> sizes = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        int item = 0, rowTop = 0;
        View galleryCell = null;
        // A child holding a label is a section header and starts a new count at 0; any other child
        // is a photo cell counted in the current section.
        for (int c = 0; c < recycler.getChildCount(); c++) {
            View child = recycler.getChildAt(c);
            TextView label = child.findViewById(R.id.label);
            if (label != null) {
                headers.add(label.getText().toString());
                sizes.add(0);
                continue;
            }
            int inSection = sizes.get(sizes.size() - 1);
            // The column is inSection % 3 and its left edge must be that third of the width within
            // 1 px; the fifth cell (inSection 4) sits in column 1 at width / 3.
            assertEquals(inSection % 3 * recycler.getWidth() / 3, child.getLeft(), 1);
            // Cells in columns 1 and 2 must share the previous cell's top; column 0 begins a new
            // row.
            if (inSection % 3 != 0) {
                assertEquals(rowTop, child.getTop());
            }
            rowTop = child.getTop();
            // Keeps the gallery section's second cell, the fifth photo overall: three photos in
            // the first section plus index 1.
            if (headers.size() == 2 && inSection == 1) {
                galleryCell = child.findViewById(item);
            }
            // The cell's image view has an id equal to the running item index; its private mUrl
            // field holds the URL it shows.
            shown.add(ReflectionHelpers.getField(child.findViewById(item), "mUrl"));
            sizes.set(sizes.size() - 1, inSection + 1);
            item++;
        }
        // Sections come in this order: the chosen plan, the property gallery, then the other
        // plans. Their sizes, 3+4+3+1+1+1 = 13, match the URL list.
        assertEquals(List.of("2 Beds - 2 Bathrooms", "Aurora Heights Apartments", "1 Bed - 1 Bathroom",
                "1 Bed - 1 Bathroom", "Studio - 1 Bathroom", "3 Beds - 2 Bathrooms"), headers);
        assertEquals(List.of(3, 4, 3, 1, 1, 1), sizes);
        List<String> all = photos(server, "10002_1", "10002_2", "10002_3", "1000_1", "1000_2", "1000_3", "1000_4",
                "10000_1", "10000_2", "10000_3", "10001_1", "10003_1", "10004_1");
        assertEquals(all, shown);

        galleryCell.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SlideShowActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(all, started.getStringArrayListExtra("photoUrls"));
        // Index 4 is the three photos of the first section plus the gallery's second cell.
        assertEquals(4, started.getIntExtra("selected_photo_index", -1));
    }

    @Test
    public void photoThatFailsToLoadShowsNoPhotosAndToast() {
        StubServer server = AppTest.server();
        // Every request under images/ fails, so the first pager photo must fall back to no_photos
        // and raise the error toast.
        server.failAlways("images/");
        PropertyPageActivity page = PropertyPageTest.load(StubServer.ID_FULL);
        ImageView first = page.findViewById(R.id.pager).findViewById(0);
        AppTest.idleUntil(() -> first.getDrawable() != null);
        assertEquals(R.drawable.no_photos, shadowOf(first.getDrawable()).getCreatedFromResId());
        String error = page.getString(R.string.error_message_loading_images);
        assertEquals(error, ShadowToast.getTextOfLatestToast());

        // Clearing the toast and the failures means the next toast can only come from the missing
        // file.
        ShadowToast.reset();
        server.clearFailures();
        // A URL the server has no file for must give the same fallback image and toast as a failed
        // request.
        SlideShowActivity show = openSlideShow(photos(server, "no_such_photo"), 0);
        ImageView missing = show.findViewById(R.id.image_slider_text);
        AppTest.idleUntil(() -> missing.getDrawable() != null);
        assertEquals(R.drawable.no_photos, shadowOf(missing.getDrawable()).getCreatedFromResId());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }
}
