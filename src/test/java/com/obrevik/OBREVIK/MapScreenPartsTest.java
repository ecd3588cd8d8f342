/*
 * Exercises two pieces of the map screen: the network error dialog raised when searches run with
 * no active network, and the property page's LockableScrollView, where a downward drag from the
 * top counts as back only while scrolling is enabled. mapScreen starts the app from the launcher
 * with StubServer running and the device at the default place. shown counts alert dialogs by title
 * or message, and drag feeds the scroll view a synthetic touch gesture.
 */
package com.obrevik.OBREVIK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;

/** Parts of the map screen: the no-network dialog and the property page's scroll view. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenPartsTest {

    private static MapSearchActivity mapScreen() throws Exception {
        AppTest.server();
        AppTest.deviceAt(StubServer.DEFAULT_LAT, StubServer.DEFAULT_LNG);
        MapSearchActivity activity = (MapSearchActivity) LauncherTest.startFromLauncher();
        AppTest.settle();
        return activity;
    }

    /** Alert dialogs shown so far (one entry a show) with this title or message. */
    private static List<Dialog> shown(String text) {
        // Counts every show recorded since the test began, so a dialog shown twice appears twice;
        // String.valueOf keeps a null title or message from throwing.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && (text.equals(String.valueOf(
                shadowOf((AlertDialog) d).getTitle())) || text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))))
                .collect(Collectors.toList());
    }

    @Test
    public void offlineSearchShowsTheNetworkDialogOnce() throws Exception {
        // Set before the activity starts, so its very first search already sees no active network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        MapSearchActivity activity = mapScreen();
        // Back from the filters screen, it searches again while the dialog is still up.
        shadowOf(activity).clickMenuItem(R.id.action_filters);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("filter string", "").putExtra("new city, state filter location", ""));
        AppTest.settle();

        // Two searches ran while offline, but only one dialog may have been shown.
        assertEquals(1, shown("Network Error").size());
        AlertDialog dialog = (AlertDialog) shown("Network Error").get(0);
        assertEquals("Try Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Pressing the positive button must dismiss the dialog and open the system settings
        // screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTest.settle();
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    static void drag(LockableScrollView view, float x0, float y0, float x1, float y1) {
        // Touch times run 0, then 10 to 50, then 60 ms; each of the five moves covers a fifth of
        // the way, so drag(page, 100, 20, 110, 300) passes y 76, 132, 188, 244 and 300 while x
        // steps by 2.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, x1, y1, 0));
        AppTest.settle();
    }

    @Test
    public void downwardDragFromTheTopOfThePageActsAsBack() throws Exception {
        MapSearchActivity activity = mapScreen();
        LockableScrollView page = ((PropertyPageFragment) activity.getFragmentManager().findFragmentById(R.id.property_page)).getScrollView();
        String exit = activity.getString(R.string.confirm_exit);

        // Scrolling is still disabled here, so a downward and an upward drag must change nothing.
        drag(page, 100, 20, 110, 300);
        drag(page, 100, 300, 105, 20);
        // Both counts go into one string so a failure shows them together.
        assertEquals("ignored while locked: no back, no scroll", "0 0", shown(exit).size() + " " + page.getScrollY());

        page.setScrollingEnabled(true); // as the map screen does when the page opens (MapSearchTest)
        // Neither this one-pixel drift nor the next drag, 200 px sideways against 100 px down, may
        // count as a back press.
        drag(page, 100, 20, 100, 21); // a tap that drifts a pixel down
        drag(page, 100, 20, 300, 120);
        // Up scrolls the page; down from there scrolls it back to the top but is no back press.
        drag(page, 100, 300, 105, 20);
        drag(page, 100, 20, 110, 300);
        assertEquals(0, page.getScrollY());
        assertEquals("a tap, sideways, or not from the top", 0, shown(exit).size());

        drag(page, 100, 20, 110, 300);
        // Exactly one exit question over the whole test: only this last drag, made with the page
        // at the top and scrolling enabled, asked it.
        assertEquals(1, shown(exit).size());
    }
}
