package com.obrevik.OBREVIK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
    public void upFromEmailStartsTheParentChainAsANewTask() {
        Activity email = Robolectric.buildActivity(EmailActivity.class).get();

        BackStackBuilder.obtain(email).addParentStack(email).startActivities();

        // Newest first: the nearest parent is on top of the new task's root.
        Intent top = shadowOf(email).getNextStartedActivity(), root = shadowOf(email).getNextStartedActivity();
        assertEquals(".PropertyPageActivity 0", top.getComponent().getShortClassName() + " " + top.getFlags());
        assertEquals(".MapSearchActivity", root.getComponent().getShortClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME, root.getFlags());
    }

    public static class ProvidesParent extends Activity implements BackStackBuilder.ParentIntentProvider {
        @Override
        public Intent getParentIntent() {
            return new Intent(this, EmailActivity.class);
        }
    }

    @Test
    public void providedParentComesFirstAndAnEmptyStackCannotStart() {
        Activity child = Robolectric.buildActivity(ProvidesParent.class).get();
        List<String> order = new ArrayList<>();
        BackStackBuilder.obtain(child).addParentStack(child).forEach(i -> order.add(i.getComponent().getShortClassName()));
        assertEquals(List.of(".MapSearchActivity", ".PropertyPageActivity", ".EmailActivity"), order);

        // The launcher screen has no parent.
        Activity root = Robolectric.buildActivity(MapSearchActivity.class).get();
        assertThrows(IllegalStateException.class, () -> BackStackBuilder.obtain(root).addParentStack(root).startActivities());
    }

    public static class KeyActivity extends LifecycleActivity {
        final List<String> seen = new ArrayList<>();

        @Override
        public boolean superDispatchKeyEvent(KeyEvent event) {
            seen.add("superDispatchKeyEvent");
            return super.superDispatchKeyEvent(event);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            seen.add("onKeyDown " + keyCode);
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
        assertEquals(List.of("superDispatchKeyEvent", "onKeyDown " + KeyEvent.KEYCODE_A), activity.seen);
        controller.pause().stop().destroy();
        note.run();
        assertEquals(List.of(State.CREATED, State.RESUMED, State.STARTED, State.CREATED, State.DESTROYED), states);
    }
}
