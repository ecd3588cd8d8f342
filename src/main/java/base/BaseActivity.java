package base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Activity whose action bar is either the window's or a Toolbar from its layout.
 */
public class BaseActivity extends AppCompatActivity {
    private ActionBarHelper actionBarHelper;

    /**
     * Makes the toolbar this activity's action bar.
     */
    protected void setActionBarToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public ActionBarHelper getActionBarHelper() {
        if (actionBarHelper == null) {
            actionBarHelper = new ActionBarHelper(this);
        }
        return actionBarHelper;
    }
}
