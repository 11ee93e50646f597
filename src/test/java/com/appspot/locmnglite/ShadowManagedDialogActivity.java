package com.appspot.locmnglite;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part for managed dialogs, as a device has it. Robolectric's ShadowActivity keeps
 * its own dialog map and builds dialogs with onCreateDialog(int) only, so an activity that
 * overrides onCreateDialog(int, Bundle) (as LocMngActivity does) never gets a dialog. This
 * shadow lets Activity's own showDialog / dismissDialog / removeDialog run.
 * Use with @Config(shadows = ShadowManagedDialogActivity.class).
 */
@Implements(Activity.class)
public class ShadowManagedDialogActivity extends ShadowActivity {

	@RealObject
	private Activity activity;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ManagedDialogs.class, activity).showDialog(id, args);
	}

	@Implementation
	protected void dismissDialog(int id) {
		reflector(ManagedDialogs.class, activity).dismissDialog(id);
	}

	@Implementation
	protected void removeDialog(int id) {
		reflector(ManagedDialogs.class, activity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface ManagedDialogs {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
