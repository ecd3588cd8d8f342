package app.nav;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

/**
 * Builds a back stack of intents from an activity's parent chain and starts them together.
 */
public final class BackStackBuilder implements Iterable<Intent> {

	/**
	 * Used both for PackageManager lookups while walking parents and for starting the finished
	 * stack.
	 */
	private final Context context;

	private final ArrayList<Intent> intents = new ArrayList<>();

	private BackStackBuilder (Context context) {
		this.context = context;
	}

	/**
	 * Lets an activity supply its own parent intent. Returning null falls back to NavUtils.
	 */
	public interface ParentIntentProvider {

		Intent getParentIntent();
	}

	/**
	 * Create a new builder
	 * @param context	Context
	 * @return	new BackStackBuilder
	 */
	public static BackStackBuilder obtain(Context context) {
		return new BackStackBuilder(context);
	}

	/**
	 * Add an intent
	 * @param intent	Intent
	 * @return BackStackBuilder
	 */
	public BackStackBuilder addIntent(Intent intent) {
		intents.add(intent);

		return this;
	}

	/**
	 * Add the backstack of an activity
	 * @param sourceActivity	Activity, optionally implementing BackStackBuilder.ParentIntentProvider
	 * @return	BackStackBuilder
	 */
	public BackStackBuilder addParentStack(Activity sourceActivity) {

		Intent parent = null;

		if (sourceActivity instanceof ParentIntentProvider) {
			parent = ((ParentIntentProvider) sourceActivity).getParentIntent();
		}

		if (parent == null) {
			parent = NavUtils.getParentActivityIntent(sourceActivity);
		}

		// The ancestors are added before the parent itself, so the list runs from root to nearest
		// parent.
		if (parent != null) {
			ComponentName target = parent.getComponent();

			if (target == null) {
				target = parent.resolveActivity(context.getPackageManager());
			}

			addParentChain(target);

			addIntent(parent);
		}

		return this;
	}

	/**
	 * Add the parent chain for a component
	 * @param sourceComponent	ComponentName
	 * @return	BackStackBuilder
	 */
	public BackStackBuilder addParentChain(ComponentName sourceComponent) {
		// Fixed at entry, so each newly found ancestor is inserted in front of its child. For C
		// with parent B and grandparent A, B goes in at insertAt, then A also goes in at insertAt,
		// giving [..., A, B].
		final int insertAt = intents.size();

		try {
			while (true) {
				Intent sourceIntent = NavUtils.getParentActivityIntent(context, sourceComponent);

				if (sourceIntent == null) {
					break;
				}

				intents.add(insertAt, sourceIntent);

				sourceComponent = sourceIntent.getComponent();
			}

		} catch (PackageManager.NameNotFoundException e) {
			Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
			// A bad name in the parent metadata surfaces as an unchecked IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}

		return this;
	}

	/**
	 * Return an Iterator of the contained intents
	 * @return	{@literal Iterator<Intent>}
	 */
	@Deprecated
	@Override
	public Iterator<Intent> iterator() {

		return intents.iterator();
	}

	/**
	 * Start the built backstack
	 */
	public void startActivities() {
		startActivitiesWithOptions(null);
	}

	public void startActivitiesWithOptions(Bundle options) {

		if (intents.isEmpty()) {
			throw new IllegalStateException(
				"No intents added to TaskStackBuilder; cannot startActivities");
		}

		final Intent[] intentArray;

		intentArray = intents.toArray(new Intent[intents.size()]);

		// A copy is flagged, so the stored intent stays unchanged. The root clears any existing
		// task and starts a new one above home; CLEAR_TASK only takes effect together with
		// NEW_TASK.
		intentArray[0] = new Intent(intentArray[0])
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME | Intent.FLAG_ACTIVITY_NEW_TASK);

		// If the batch start reports false, only the top intent is started, as a new task.
		if (!ContextCompat.startActivities(context, intentArray, options)) {
			final Intent topIntent = new Intent(intentArray[intentArray.length - 1]);

			topIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(topIntent);
		}
	}
}
