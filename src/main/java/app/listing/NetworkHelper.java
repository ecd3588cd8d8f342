/*
 * Gives an activity three network tools: a connectivity check, a no-network dialog, and error text
 * made from an exception. formatPriceRange is static and needs no activity. The dialog is built on
 * the first showNoNetworkDialog call and kept in a field, so showNoNetworkDialog and dismissDialog
 * always act on that same dialog.
 */
package app.listing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.text.NumberFormat;

import com.google.android.gms.analytics.StandardExceptionParser;

public class NetworkHelper {
    private Activity activity;

    private AlertDialog dialog = null;

    public NetworkHelper(Activity activity) { this.activity = activity;}

    /**
     * Joins at most the first ten frames, each followed by a space. An empty trace gives an empty
     * string.
     */
    private String formatStackTrace(StackTraceElement[] stackTrace) {
        String format = "";
        for (int i = 0; i < stackTrace.length && i < 10; i++) {
            format += stackTrace[i] + " ";
        }
        return format;
    }

    /**
     * Prices below 1 read as "Ask", and the upper bound is added only when it is larger. With
     * US-style grouping, (0, 1500) gives "$ Ask - 1,500", (0, 0) gives "Ask", (1200, 1200) gives
     * "$ 1,200" and (1200, 1500) gives "$ 1,200 - 1,500".
     */
    public static String formatPriceRange(int minPrice, int maxPrice) {
        String priceText;

        if (minPrice < 1) {
            priceText = "Ask";
            if (maxPrice > minPrice)
                priceText = "$ " + priceText + " - " + NumberFormat.getIntegerInstance().format(maxPrice);
        } else {
            priceText = "$ " + NumberFormat.getIntegerInstance().format(minPrice);
            if (maxPrice > minPrice)
                priceText += " - " + NumberFormat.getIntegerInstance().format(maxPrice);
        }

        return priceText;
    }

    /**
     * Does nothing when the dialog was never built or is already hidden.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Appends the first ten stack frames to the analytics library's short description of the
     * exception, labelled with the current thread's name.
     */
    public String describeError(Exception e) {
        StandardExceptionParser formatter = new StandardExceptionParser(activity, null);
        return formatter.getDescription(Thread.currentThread().getName(), e) + " - stack: "
                + formatStackTrace(e.getStackTrace());
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public void showNoNetworkDialog() {
        // The dialog is built once and reused. A call made while it is showing returns early, so
        // it is never shown twice. It is not cancelable, so one of its two buttons has to close
        // it.
        if (dialog == null)
            dialog = new AlertDialog.Builder(activity)
                    .setTitle("Network Error")
                    .setMessage("We couldn't find a network connection.  Please check your network settings or try again later.")
                    .setCancelable(false)
                    .setNegativeButton("Try Later", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                        }
                    })
                    .create();
        else if (dialog.isShowing())
            return;

        dialog.show();
    }
}
