/*
 * Launches the map activity through AppTestSupport, then builds the activity it started for a
 * result as an InitialActivity from that intent, and prints each screen's visible view tree to
 * standard output.
 */
package com.appspot.locmnglite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as the host does (README: mvn -q test -Dtest=StartApp) and prints what its screens show. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		LocMngActivity map = AppTestSupport.launch().get();
		print(map);
		// The map activity must have started an activity for a result during launch, since its
		// intent is what the second screen is built from.
		Activity next = Robolectric.buildActivity(InitialActivity.class,
				shadowOf(map).getNextStartedActivityForResult().intent).setup().get();
		print(next);
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), activity.getResources(), "");
	}

	private static void print(View view, Resources res, String indent) {
		// A view that is not visible is skipped along with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Only positive ids whose top byte is 0x7f, the app's own resource package (such as
		// 0x7f0a0012), get a resource entry name; other ids get none.
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? "#" + res.getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// Views with neither an app id nor text print nothing, but their children are still walked
		// two spaces deeper.
		if (!id.isEmpty() || !text.isEmpty())
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), res, indent + "  ");
	}
}
