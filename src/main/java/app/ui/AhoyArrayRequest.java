/*
 * A Volley JSON array request that always sends the Ahoy visitor and visit ids stored by
 * AnalyticsWrapper as its only headers.
 */
package app.ui;

import java.util.Map;

import org.json.JSONArray;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

public class AhoyArrayRequest extends JsonArrayRequest {

    public AhoyArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return AnalyticsWrapper.getAhoyHeaders();
    }
}
