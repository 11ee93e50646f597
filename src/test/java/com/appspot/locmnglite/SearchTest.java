/*
 * Robolectric tests for the activity's search field, the Map > address menu and voice search, with
 * Geocoder answered by a shadow that reads two static tables. search() types text and presses
 * Enter in the field. Lookups answer off the main thread, so waitFor polls a condition while
 * running the main looper. Results are checked through the list adapter, the map centre, the
 * address dialog's message and toast texts. setUp clears both tables so each test states its own
 * answers.
 */
package com.appspot.locmnglite;

import static com.appspot.locmnglite.AppTestSupport.centredAt;
import static com.appspot.locmnglite.AppTestSupport.idle;
import static com.appspot.locmnglite.AppTestSupport.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Search by place name, by "lat,lon", by the map centre and by voice. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SearchTest.HostGeocoder.class, ShadowManagedDialogActivity.class})
public class SearchTest {

	/**
	 * The host's geocoding server: every Geocoder the app makes answers from these tables
	 * (Robolectric's own ShadowGeocoder keeps its answers per instance, and the app makes a new
	 * Geocoder per lookup).
	 */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		/**
		 * Keyed by the exact place name passed to the lookup.
		 */
		static final Map<String, List<Address>> places = Collections.synchronizedMap(new HashMap<String, List<Address>>());
		/**
		 * Keyed by latitude + "," + longitude in Java's double-to-text form, so 35.0 and 139.5
		 * give "35.0,139.5" and -23.55, -46.6333 give "-23.55,-46.6333". Both maps are
		 * synchronized because lookups read them from another thread.
		 */
		static final Map<String, List<Address>> addresses = Collections.synchronizedMap(new HashMap<String, List<Address>>());

		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			return limit(places.get(name), maxResults);
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return limit(addresses.get(latitude + "," + longitude), maxResults);
		}

		private static List<Address> limit(List<Address> found, int maxResults) {
			List<Address> answer = new ArrayList<Address>();
			if (found != null) {
				// Answers are capped at maxResults; an unknown key gives an empty list, never
				// null.
				answer.addAll(found.subList(0, Math.min(maxResults, found.size())));
			}
			return answer;
		}
	}

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshProcess();
		HostGeocoder.places.clear();
		HostGeocoder.addresses.clear();
	}

	private static Address place(double latitude, double longitude, String... lines) {
		// Address lines are numbered from 0, in the order passed.
		Address address = new Address(Locale.getDefault());
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		for (int i = 0; i < lines.length; i++) {
			address.setAddressLine(i, lines[i]);
		}
		return address;
	}

	/** The lookup runs on a thread of its own: run the main looper until it has answered. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times, 10 ms apart (about 5 s), running the main looper each time.
		// Running out of tries does not fail here; the assertions that follow do.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		// A last pause and looper run, so work posted just after the condition turned true also
		// lands.
		Thread.sleep(50);
		idle();
	}

	/** Types the text into the search field and presses Enter there. */
	private static void search(LocMngActivity activity, String text) {
		EditText edit = (EditText) activity.findViewById(R.id.edit_text);
		// Focus first, so the key events reach this field, then the Enter down and up pair.
		edit.requestFocus();
		edit.setText(text);
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	private static String addressDialogText() {
		AlertDialog dialog = latestDialog();
		// null when no dialog is shown, including one dismissed with Back.
		return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
	}

	@Test
	public void placeNameFillsTheListAndMovesTheMapToTheFirstPoint() throws Exception {
		// Two places: the first is centred on, and both fill the list.
		HostGeocoder.places.put("Tokyo Tower", Arrays.asList(place(35.658581, 139.745433), place(35.6, 139.7)));
		LocMngActivity activity = AppTestSupport.startAgreed();

		search(activity, "Tokyo Tower");
		ListView list = (ListView) activity.findViewById(R.id.lst_sel);
		// The list switches to a GeoPointAdapter once results arrive.
		waitFor(() -> list.getAdapter() instanceof GeoPointAdapter && centredAt(activity, new GeoPoint(35658581, 139745433)));

		ListAdapter points = list.getAdapter();
		assertEquals(2, points.getCount());
		// 35.6 degrees is 35,600,000 in micro-degrees.
		assertEquals(35600000, ((GeoPoint) points.getItem(1)).getLatitudeE6());
		assertTrue(centredAt(activity, new GeoPoint(35658581, 139745433)));
		assertFalse(activity.progressShowing);

		// a tap on the second point moves the map there
		list.performItemClick(null, 1, 1);
		assertTrue(centredAt(activity, new GeoPoint(35600000, 139700000)));
	}

	@Test
	public void coordinatesAreReverseGeocodedIntoTheAddressDialog() throws Exception {
		HostGeocoder.addresses.put("35.0,139.5", Collections.singletonList(place(35.0, 139.5, "1-1 Chiyoda", "Tokyo")));
		LocMngActivity activity = AppTestSupport.startAgreed();

		search(activity, "35.0,139.5");
		waitFor(() -> addressDialogText() != null && centredAt(activity, new GeoPoint(35000000, 139500000)));

		// Each address line is followed by a space: "1-1 Chiyoda" + " " + "Tokyo" + " ".
		assertEquals("1-1 Chiyoda Tokyo ", addressDialogText());
		assertTrue(centredAt(activity, new GeoPoint(35000000, 139500000)));

		// left with Back, the next lookup shows its own address
		latestDialog().onBackPressed();
		idle();
		HostGeocoder.addresses.put("34.5,135.5", Collections.singletonList(place(34.5, 135.5, "Namba", "Osaka")));
		search(activity, "34.5,135.5");
		waitFor(() -> addressDialogText() != null && centredAt(activity, new GeoPoint(34500000, 135500000)));
		assertEquals("Namba Osaka ", addressDialogText());
	}

	// The rules the lookup rests on: coordinates out of range, no address, no place, no text.
	@Test
	public void failedLookupsToastAndEmptyTextDoesNothing() throws Exception {
		LocMngActivity activity = AppTestSupport.startAgreed();
		GeoPoint start = activity.mapView.getCenterPoint();

		// Latitude 95 lies beyond ±90; the test expects the same "can't get address:" toast the
		// next search gets.
		search(activity, "95,10");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("can't get address:95,10", ShadowToast.getTextOfLatestToast());

		// In range but absent from the table, so reverse lookup finds nothing.
		search(activity, "10.5,20.5");
		waitFor(() -> "can't get address:10.5,20.5".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("can't get address:10.5,20.5", ShadowToast.getTextOfLatestToast());

		// Not a coordinate pair and no known place: "can't get location:" with the text.
		search(activity, "Nowhere");
		waitFor(() -> "can't get location:Nowhere".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("can't get location:Nowhere", ShadowToast.getTextOfLatestToast());

		int toasts = ShadowToast.shownToastCount();
		// Whitespace only: no toast, no dialog, centre unchanged, and no progress left showing.
		search(activity, "   ");
		idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertNull(addressDialogText());
		assertEquals(start.getLatitudeE6(), activity.mapView.getCenterPoint().getLatitudeE6());
		assertEquals(start.getLongitudeE6(), activity.mapView.getCenterPoint().getLongitudeE6());
		assertFalse(activity.progressShowing);
	}

	// Menu Map > address, at a centre south and west of 0,0 as the menu formats it.
	@Test
	public void menuAddressReverseGeocodesTheMapCentre() throws Exception {
		HostGeocoder.addresses.put("-23.55,-46.6333", Collections.singletonList(place(-23.55, -46.6333, "Praca da Se", "Sao Paulo")));
		LocMngActivity activity = AppTestSupport.startAgreed();
		// -23,550,000 and -46,633,300 micro-degrees become -23.55 and -46.6333, matching the table
		// key.
		activity.mapView.getController().setCenter(new GeoPoint(-23550000, -46633300));

		activity.findViewById(R.id.btn_menu).performClick();
		idle();
		Dialog menu = ShadowDialog.getLatestDialog();
		ExpandableListView groups = (ExpandableListView) menu.findViewById(R.id.lst);
		groups.expandGroup(0);
		// Menu children are maps whose "NAME" entry is the label shown.
		String label = (String) ((Map<?, ?>) groups.getExpandableListAdapter().getChild(0, 0)).get("NAME");
		assertEquals(activity.getString(R.string.txt_address), label);
		// An expandable list clicks by flat position, so child 0 of group 0 is converted first.
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		waitFor(() -> addressDialogText() != null);

		assertEquals("Praca da Se Sao Paulo ", addressDialogText());
		assertTrue(centredAt(activity, new GeoPoint(-23550000, -46633300)));
	}

	@Test
	public void voiceMatchIsChosenAndSearched() throws Exception {
		// the device has a speech recognizer
		ResolveInfo recognizer = new ResolveInfo();
		// A resolvable speech-recognition activity is what enables the voice button.
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "com.example.recognizer";
		recognizer.activityInfo.name = "com.example.recognizer.Listen";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
			.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		HostGeocoder.places.put("Kyoto Station", Collections.singletonList(place(34.985458, 135.758771)));
		LocMngActivity activity = AppTestSupport.startAgreed();

		assertTrue(activity.findViewById(R.id.btn_voice).isEnabled());
		activity.findViewById(R.id.btn_voice).performClick();
		ShadowActivity.IntentForResult listen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.intent.getAction());
		Intent heard = new Intent();
		// Two matches give a choice dialog; item 1 puts "Kyoto Station" in the search field and
		// searches it.
		heard.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("Tokyo Station", "Kyoto Station")));
		shadowOf(activity).receiveResult(listen.intent, Activity.RESULT_OK, heard);
		idle();

		AlertDialog choice = latestDialog();
		assertNotNull(choice);
		shadowOf(choice).clickOnItem(1);
		ListView list = (ListView) activity.findViewById(R.id.lst_sel);
		waitFor(() -> list.getAdapter() instanceof GeoPointAdapter && centredAt(activity, new GeoPoint(34985458, 135758771)));

		assertEquals("Kyoto Station", ((TextView) activity.findViewById(R.id.edit_text)).getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(centredAt(activity, new GeoPoint(34985458, 135758771)));
	}
}
