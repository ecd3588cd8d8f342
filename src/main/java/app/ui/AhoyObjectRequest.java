/*
 * A Volley JSON object request whose headers are always the Ahoy visitor and visit ids from
 * AnalyticsWrapper, in place of Volley's default headers.
 */
package app.ui;

import java.util.Map;

import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

public class AhoyObjectRequest extends JsonObjectRequest {

    public AhoyObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    /**
     * Without a method argument, Volley sends POST when jsonRequest is non-null and GET when it is
     * null.
     */
    public AhoyObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return AnalyticsWrapper.getAhoyHeaders();
    }
}
