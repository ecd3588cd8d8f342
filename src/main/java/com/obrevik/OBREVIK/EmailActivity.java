/*
 * Collects a sender's name, email address, phone and message for one property, and posts them to
 * the server as a JSON request. onCreate fills the fields from intent extras and lets any
 * non-empty values saved in preferences override them, then copies the fields into an
 * EmailFormView. Tapping the send action reads the form back and validates the name and address.
 * It calls sendEmail only when the sendAttempts counter is 0. sendEmail stores the values for
 * later sessions and queues the request only when the network is up. The response listeners close
 * the progress dialog, show the outcome and record analytics.
 */
package com.obrevik.OBREVIK;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.AhoyObjectRequest;
import app.ui.AnalyticsWrapper;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import app.ui2.EmailFormView;
import app.listing.NetworkHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EmailActivity extends AppCompatActivity {
    /**
     * These form values are shared by onCreate, readUserInfo, writeUserInfo and sendEmail, and
     * each stays null until an extra or a saved preference supplies it.
     */
    private String email;
    private String comment;
    private String name;
    private String phone;
    /**
     * This is 0 when there are no extras or PROPERTY_ID is absent, because Bundle.getInt defaults
     * to 0, and it then goes into the request path as 0.
     */
    private int propertyId;
    private EmailFormView userInfo;
    /**
     * This is set only when a request is queued, so both listeners check for null and for showing
     * before they dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Counts valid send taps. sendEmail runs only while this is 0, and the error listener or a
     * send without network resets it.
     */
    private int sendAttempts ;
    private NetworkHelper requestHelper = null;
    /**
     * This comes from the extras only, and the success tracking prefixes it with "" so a null
     * value is passed as the text "null".
     */
    private String adwordsCategory;

    /**
     * Copies whatever the user typed into the fields, so validateInputs and sendEmail work on the
     * form's current contents.
     */
    private void readUserInfo() {
        email = userInfo.getAddress();
        comment = userInfo.getBody();
        name = userInfo.getName();
        phone = userInfo.getPhone();
    }

    /**
     * A null or empty target returns false before the pattern check, so the matcher never receives
     * null.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * A name needs at least two characters: "A" fails and "Al" passes, and null counts as empty,
     * so it fails.
     */
    public final static boolean isValidName(CharSequence name) {
        return !TextUtils.isEmpty(name) && name.length() >= 2;
    }

    private void sendEmail(){
        // For propertyId 42 the URL is the host string resource followed by
        // "properties/42/send_email".
        String url = getString(R.string.obrevik_server_host) + "properties/" + propertyId + "/send_email";

        Map<String, String> nvPairs = new HashMap<>();
        nvPairs.put("comment", comment);
        nvPairs.put("name", name);
        nvPairs.put("email", email);
        nvPairs.put("cc_me", "");
        nvPairs.put("cc_others", "");
        nvPairs.put("from_phone_number", phone);
        nvPairs.put("platform", "native_android");

        // save info between sessions
        SharedPreferences sp = getSharedPreferences("EMAIL_INFO", Context.MODE_PRIVATE);
        // The values are written before the network check, so they persist even when nothing is
        // sent, and the next onCreate prefers them over the intent extras.
        SharedPreferences.Editor oEditor = sp.edit();
        oEditor.putString("users_comment", comment);
        oEditor.putString("users_name", name);
        oEditor.putString("users_email", email);
        oEditor.putString("users_phone_number", phone);
        oEditor.apply();

        // Both listeners are built here but only take effect if the request is queued in the
        // network branch below.
        AhoyObjectRequest req = new AhoyObjectRequest(url, new JSONObject(nvPairs), new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EmailActivity.this);
                alertDialogBuilder
                        .setTitle("Email Sent")
                        .setCancelable(false)
                        .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.dismiss();
                                // The screen closes only after the user confirms, and sendAttempts
                                // is not reset on success, so send taps made before then do
                                // nothing.
                                EmailActivity.this.onBackPressed();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

                AnalyticsWrapper.trackEvent("Email to landlord", "Email - Native", "" + adwordsCategory);
                AnalyticsWrapper.trackLeadWithPurchase(adwordsCategory);
            }

        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EmailActivity.this);
                alertDialogBuilder
                        .setTitle("Error Sending Email")
                        .setMessage("Please try again later.")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                // Resetting the counter lets the next valid send tap retry.
                sendAttempts = 0;

                AnalyticsWrapper.reportError("Sending Email Error", "not fatal", error);
            }
        });

        if(getRequestHelper().isNetworkAvailable()){
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.sending_email_dialog_message));
            GlobalState.getInstance().addRequest(req);
        }else{
            getRequestHelper().showNoNetworkDialog();
            // Nothing was sent, so the next valid tap tries again.
            sendAttempts = 0;
        }
    }

    /**
     * This is the reverse of readUserInfo. It must run after userInfo exists and after the fields
     * hold their final values.
     */
    private void writeUserInfo() {
        userInfo.setAddress(email);
        userInfo.setBody(comment);
        userInfo.setName(name);
        userInfo.setPhone(phone);
    }

    /**
     * Both fields are checked rather than stopping at the first failure, so each one shows or
     * clears its own error. Phone and comment are not validated.
     */
    private boolean validateInputs() {
        boolean result = true;
        if (!isValidName(name)) {
            userInfo.showNameError();
            result = false;
        } else {
            userInfo.clearNameError();
        }

        if (!isValidEmail(email)) {
            userInfo.showAddressError();
            result = false;
        } else {
            userInfo.clearAddressError();
        }

        return result;
    }

    /**
     * The helper is created on first use and then reused. onDestroy also goes through here, so a
     * helper can be created just to dismiss its dialog.
     */
    public NetworkHelper getRequestHelper(){
        if(requestHelper == null)
            requestHelper = new NetworkHelper(this);
        return requestHelper;
    }

    protected void onCreate(Bundle savedInstanceState) {
        AnalyticsWrapper.trackScreen("Email Activity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_email_toolbar);
        setSupportActionBar(myToolbar);
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sendAttempts = 0;

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            email = extras.getString("EMAIL_ADDRESS");
            comment = extras.getString("EMAIL_BODY");
            name = extras.getString("EMAIL_NAME");
            phone = extras.getString("EMAIL_PHONE");
            propertyId = extras.getInt("PROPERTY_ID");
            adwordsCategory = extras.getString("ADWORDS_CATEGORY");
        }

        // check to see if details previously entered
        SharedPreferences savedInfo = getSharedPreferences("EMAIL_INFO", Context.MODE_PRIVATE);
        String saved;
        saved = savedInfo.getString("users_email", "");
        // An empty saved value keeps whatever the extras supplied, and a non-empty saved value
        // replaces the extra.
        if ((saved != null) && (!saved.equalsIgnoreCase(""))){
            email = saved;
        }

        saved = savedInfo.getString("users_name", "");
        if ((saved != null) && (!saved.equalsIgnoreCase(""))){
            name = saved;
        }

        saved = savedInfo.getString("users_comment", "");
        if ((saved != null) && (!saved.equalsIgnoreCase(""))){
            comment = saved;
        }

        saved = savedInfo.getString("users_phone_number", "");
        if ((saved != null) && (!saved.equalsIgnoreCase(""))){
            phone = saved;
        }
        // Created after all fields are settled. writeUserInfo copies them into the form, the
        // reverse of readUserInfo.
        userInfo = new EmailFormView(this);
        writeUserInfo();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.email_form, menu);
        return true;
    }


    @Override
    protected void onDestroy() {
        getRequestHelper().dismissDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_send_email:
                readUserInfo();
                if (validateInputs()) {
                    // The post-increment compares the old value. From 0, the first valid tap sends
                    // and leaves the counter at 1. Later taps see 1, 2 and so on, and only raise
                    // the count until the error listener or a missing network resets it to 0.
                    if (sendAttempts++ < 1){
                        sendEmail();
                    }
                 }
                break;
            // Any other item, including the Up button, goes back and reports the event as handled.
            default:
                onBackPressed();
                return true;
        }
        // Only the send case reaches here, after its work, and it passes the item on to the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

}
