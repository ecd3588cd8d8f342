/*
 * Each call looks the activity's support action bar up again instead of keeping it, so it acts on
 * whatever bar the activity has at that moment, such as a Toolbar set after this helper was made.
 */
package base;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows, hides and configures an activity's support action bar. Calls do nothing while the
 * activity has no action bar.
 */
public class ActionBarHelper {
    private final AppCompatActivity activity;

    public ActionBarHelper(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void setHomeAsUpEnabled(boolean enabled) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    public void hide() {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public void show() {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * With no action bar this reports false, the same as a hidden bar.
     */
    public boolean isShowing() {
        ActionBar actionBar = activity.getSupportActionBar();
        return actionBar != null && actionBar.isShowing();
    }
}
