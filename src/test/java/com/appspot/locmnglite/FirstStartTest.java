package com.appspot.locmnglite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

	@Test
	public void agreeingStoresTheLicenceAndKeepsTheMap() {
		ActivityController<LocMngActivity> controller = AppTestSupport.launch();
		LocMngActivity activity = AppTestSupport.agree(controller);
		assertEquals("agree", LocationProvider.getSetting(activity, "license"));
		assertFalse(activity.isFinishing());
	}
}
