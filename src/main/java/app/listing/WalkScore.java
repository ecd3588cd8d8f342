/*
 * Holds walk and transit scores as display text. The no-argument constructor sets "N/A" scores and
 * empty descriptions. The JSON constructor starts from those defaults and overwrites only the
 * parts present in the JSON, so any field left unset keeps its placeholder.
 */
package app.listing;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.AnalyticsWrapper;

public class WalkScore
{
    private String walkScore;
    private String walkDescription;
    private String transitScore;
    private String transitDescription;

    public WalkScore () {
        setWalkScore("N/A");
        setWalkDescription("");
        setTransitScore("N/A");
        setTransitDescription("");
    }

    public WalkScore (JSONObject json)
    {
        this();
        try {

            if (!json.isNull("ws_score")){
                // The int becomes text, so 87 is stored as "87".
                setWalkScore(json.getInt("ws_score") + "");

                // A walk description is read only when a walk score is present.
                if (!json.isNull("ws_description")){
                    setWalkDescription(json.getString("ws_description"));
                }
            }

            // A transit score is set only when both the score and its description are non-null.
            if (!json.isNull("ts_score") && !json.isNull("ts_description"))
            {
                setTransitScore(json.getInt("ts_score") + "");

                if (!json.isNull("ts_description"))
                    setTransitDescription(json.getString("ts_description"));
            }
        }
        catch (JSONException e) {
            // Fields set before the failing key keep their values, and the rest keep their
            // defaults.
            AnalyticsWrapper.reportError( "Walkscore constructor JSONException", "not fatal", e);
        }
    }

    public String getTransitDescription() {
        return transitDescription;
    }

    public String getTransitScore() {
        return transitScore;
    }

    public String getWalkDescription() {
        return walkDescription;
    }

    public String getWalkScore() {
        return walkScore;
    }

    public void setTransitDescription(String transitDescription) {
        this.transitDescription = transitDescription;
    }

    public void setTransitScore(String transitScore) {
        this.transitScore = transitScore;
    }

    public void setWalkDescription(String walkDescription) {
        this.walkDescription = walkDescription;
    }

    public void setWalkScore(String walkScore) { this.walkScore = walkScore; }
}
