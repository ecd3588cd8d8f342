package app.nav;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;

import androidx.collection.SimpleArrayMap;
import androidx.core.view.KeyEventDispatcher;

/**
 * Activity that serves as its own LifecycleOwner and sends key events through KeyEventDispatcher
 * before normal dispatch.
 */
public class LifecycleActivity extends Activity implements LifecycleOwner, KeyEventDispatcher.Component {

    private SimpleArrayMap<Class<Object>, Object> classValues = new SimpleArrayMap<>();

    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {

        return lifecycleRegistry;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        View rootView = getWindow().getDecorView();

        // The decor view gets the first pass, and a true result consumes the event. If there is no
        // decor view, this pass is skipped.
        if (rootView != null && KeyEventDispatcher.dispatchBeforeHierarchy(rootView, event)) { return true; }

        return KeyEventDispatcher.dispatchKeyEvent(this, rootView, this, event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {

        View rootView = getWindow().getDecorView();

        if (rootView != null && KeyEventDispatcher.dispatchBeforeHierarchy(rootView, event)) { return true; }

        // Shortcut events get only the early pass and then go to Activity's default handling, not
        // KeyEventDispatcher.dispatchKeyEvent.
        return super.dispatchKeyShortcutEvent(event);
    }

    /**
     * Goes straight to Activity's dispatch. Calling dispatchKeyEvent here would re-enter the
     * override above.
     */
    @Override
    public boolean superDispatchKeyEvent(KeyEvent event) {

        return super.dispatchKeyEvent(event);
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hooks this activity up so its lifecycle events are reported
        ReportFragment.injectIfNeededIn(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
        super.onSaveInstanceState(outState);
    }
}
