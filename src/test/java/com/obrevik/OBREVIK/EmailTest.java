/*
 * Drives the email form that a property page's Email button opens, against the test server.
 * Helpers open the form as the page starts it, tap the send menu item and wait for the result
 * dialog by title; sendRequests counts the send posts in the server log. One test checks the
 * pre-filled fields and the posted body, and the other checks validation, that a tap while a send
 * is pending adds no request, a retry after a server error, and the network check before sending.
 */
package com.obrevik.OBREVIK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EmailTest {
    /**
     * AppTest.server() clears the request log, so each test's counts start at zero.
     */
    private final StubServer server = AppTest.server();

    /** The email form as the property page's Email button opens it. */
    static EmailActivity openFromPage(int propertyId) {
        PropertyPageTest.load(propertyId).findViewById(R.id.btn_email).performClick();
        // Builds the form from the intent the page just started, so it gets the same extras the
        // Email button sends.
        return Robolectric.buildActivity(EmailActivity.class, PropertyPageTest.started()).setup().get();
    }

    static void send(EmailActivity a) {
        shadowOf(a).clickMenuItem(R.id.action_send_email);
    }

    static void awaitDialog(String title) {
        // Waits on the title, since the progress dialog and other alerts may be the latest dialog
        // before the result arrives.
        AppTest.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && title.equals(PropertyPageTest.dialogTitle()));
    }

    long sendRequests() {
        // Counts by the literal id 1003, so these counts match only while ID_SINGLE_LISTING is
        // that id.
        return server.requests().stream().filter(r -> r.startsWith("POST /properties/1003/send_email")).count();
    }

    @Test
    public void formFilledFromPropertyAndSavedDetailsIsSentAndGoesBack() {
        // A phone number saved under EMAIL_INFO is expected to fill the phone field when the form
        // opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("EMAIL_INFO", Context.MODE_PRIVATE)
                .edit().putString("users_phone_number", "9070000001").commit();
        EmailActivity a = openFromPage(StubServer.ID_SINGLE_LISTING);
        // Name, address, saved phone and a message naming the property, in form order.
        assertEquals("Alex Renter|renter1003@example.com|9070000001|I am interested in Aurora Village. Please contact me.",
                PropertyPageTest.texts((View) a.findViewById(R.id.et_email_name_input).getParent()));

        send(a);
        awaitDialog("Email Sent");
        // The posted body carries the saved phone as from_phone_number and the form's address as
        // email.
        assertEquals("9070000001", server.lastEmail(StubServer.ID_SINGLE_LISTING).get("from_phone_number"));
        assertEquals("renter1003@example.com", server.lastEmail(StubServer.ID_SINGLE_LISTING).get("email"));
        // Confirming the Email Sent dialog closes the form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTest.idleUntil(a::isFinishing);
    }

    @Test
    public void sendChecksFieldsIgnoresPendingTapsRetriesAfterErrorAndNeedsNetwork() {
        EmailActivity a = openFromPage(StubServer.ID_SINGLE_LISTING);
        EditText name = a.findViewById(R.id.et_email_name_input);
        EditText address = a.findViewById(R.id.et_email_address_input);
        // A one-letter name and an address with no dot after the '@' both fail, each with its own
        // field error.
        name.setText("J");
        address.setText("renter@example");
        send(a);
        assertEquals("Please enter your name", String.valueOf(name.getError()));
        assertEquals("Please enter a valid email address", String.valueOf(address.getError()));

        name.setText("Jo");
        address.setText("jo@example.com");
        // Only the next matching send fails, so the retry after it succeeds.
        server.failNext("properties/1003/send_email");
        send(a);
        // The second tap comes while the first send is pending and is expected to add no request,
        // as the count of 1 below shows.
        send(a);
        awaitDialog("Error Sending Email");
        // Fixing the fields clears their errors.
        assertEquals(null, name.getError());
        assertEquals(1, sendRequests());
        send(a);
        awaitDialog("Email Sent");
        assertEquals(2, sendRequests());
        assertEquals("Jo", server.lastEmail(StubServer.ID_SINGLE_LISTING).get("name"));

        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network puts the device offline for the next form.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        EmailActivity offline = Robolectric.buildActivity(EmailActivity.class, a.getIntent()).setup().get();
        send(offline);
        // Offline, send stops at the Network Error dialog: no progress dialog is showing and no
        // request is made, so the count stays at 2.
        assertEquals("Network Error", PropertyPageTest.dialogTitle());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertEquals(2, sendRequests());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, the same form sends normally, for 3 requests in all.
        send(offline);
        awaitDialog("Email Sent");
        assertEquals(3, sendRequests());
    }
}
