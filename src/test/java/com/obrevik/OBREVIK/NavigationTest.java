/*
 * Checks the app.nav helpers: BackStackBuilder, which assembles a screen's parent activities into
 * a task and starts them, and LifecycleActivity, whose lifecycle state must follow the activity's
 * callbacks and whose key handling must reach onKeyDown. Activities are only built, not created,
 * where the test needs just their intents.
 */
package com.obrevik.OBREVIK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import androidx.lifecycle.Lifecycle.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.nav.BackStackBuilder;
import app.nav.LifecycleActivity;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void stackForALinkedPageStartsTheMapThenThatPageAsANewTask() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.homefinder.example/apartments/1000"));
        Activity page = Robolectric.buildActivity(PropertyPageActivity.class, link).get();

        // The linked page's parent chain is added, then the link intent itself, and all are
        // started together.
        BackStackBuilder.obtain(page).addParentStack(page).addIntent(page.getIntent()).startActivities();

        // Newest first: the page is on top of the new task's root.
        List<Intent> started = new ArrayList<>();
        // Drains every started intent until none is left.
        for (Intent i; (i = shadowOf(page).getNextStartedActivity()) != null; ) {
            started.add(i);
        }
        Intent top = started.get(0), root = started.get(started.size() - 1);
        // The link keeps its data and gets no flags; only the root carries the flags that begin a
        // fresh task on top of home.
        assertEquals(link.getData() + " 0", top.getData() + " " + top.getFlags());
        assertEquals(".MapSearchActivity", root.getComponent().getShortClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME, root.getFlags());
    }

    public static class ProvidesParent extends Activity implements BackStackBuilder.ParentIntentProvider {
        @Override
        public Intent getParentIntent() {
            return new Intent(this, PropertyPageActivity.class);
        }
    }

    @Test
    public void providedParentComesFirstAndAnEmptyStackCannotStart() {
        Activity child = Robolectric.buildActivity(ProvidesParent.class).get();
        List<String> order = new ArrayList<>();
        // addParentStack also adds the provided parent's own parent ahead of it, so
        // MapSearchActivity precedes PropertyPageActivity; the child is not in the list because
        // addIntent is not called.
        BackStackBuilder.obtain(child).addParentStack(child).forEach(i -> order.add(i.getComponent().getShortClassName()));
        assertEquals(List.of(".MapSearchActivity", ".PropertyPageActivity"), order);

        // The e-mail screen has no parent (its Up goes back), so no page without a property is started.
        Activity email = Robolectric.buildActivity(EmailActivity.class).get();
        // With no intents at all, startActivities throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> BackStackBuilder.obtain(email).addParentStack(email).startActivities());
    }

    public static class KeyActivity extends LifecycleActivity {
        /**
         * Records each hook in the order it runs, for the key-dispatch assertion.
         */
        final List<String> seen = new ArrayList<>();

        @Override
        public boolean superDispatchKeyEvent(KeyEvent event) {
            seen.add("superDispatchKeyEvent");
            return super.superDispatchKeyEvent(event);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            seen.add("onKeyDown " + keyCode);
            // Claims every key, so dispatch reports it handled.
            return true;
        }
    }

    @Test
    public void lifecycleFollowsTheActivityAndKeysReachOnKeyDown() {
        ActivityController<KeyActivity> controller = Robolectric.buildActivity(KeyActivity.class);
        KeyActivity activity = controller.get();
        List<State> states = new ArrayList<>();
        Runnable note = () -> states.add(activity.getLifecycle().getCurrentState());
        controller.create();
        note.run();
        controller.start().resume().visible();
        note.run();
        controller.pause();
        note.run();
        controller.stop();
        note.run();
        controller.start().resume();
        // The window hands a key to the activity through its decor view, as the system does.
        assertTrue(activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        // superDispatchKeyEvent runs first, and then the key arrives in onKeyDown.
        assertEquals(List.of("superDispatchKeyEvent", "onKeyDown " + KeyEvent.KEYCODE_A), activity.seen);
        controller.pause().stop().destroy();
        note.run();
        // CREATED after create, RESUMED after resume, STARTED after pause, CREATED after stop,
        // DESTROYED after destroy.
        assertEquals(List.of(State.CREATED, State.RESUMED, State.STARTED, State.CREATED, State.DESTROYED), states);
    }
}
