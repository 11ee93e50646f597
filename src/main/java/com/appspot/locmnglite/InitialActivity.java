/*
 * Runs a small set of screens inside one activity by swapping layouts instead of starting
 * activities. showLayout records the chosen layout in currentLayout, sets it as the content view
 * and wires that layout's buttons to listener objects that hold this activity. onKeyUp reads
 * currentLayout so Back returns to the intro screen, and onResume reads the stored intent to jump
 * to the sharp_android screen when asked.
 */
package com.appspot.locmnglite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public class InitialActivity extends Activity {
	/**
	 * Holds the layout id last passed to showLayout; -1 only before onCreate runs.
	 */
	private int currentLayout = -1;
	/**
	 * Read in onResume; onNewIntent replaces it, so a relaunch with new extras is acted on when
	 * the activity resumes next.
	 */
	private Intent intent;

	// Called when the activity is first created.
	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			showLayout(R.layout.intro);
			intent = getIntent();
		}

	@Override
		public void onDestroy() {
			super.onDestroy();
		}

	@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			boolean ret = false;
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// On any layout other than intro, Back returns to intro and consumes the
					// event; on intro it falls through to super, which handles Back normally.
					if (currentLayout != R.layout.intro) {
						showLayout(R.layout.intro);
						ret = true;
					}
				}
			}
			if (!ret) {
				ret = super.onKeyUp(keyCode, event);
			}
			return ret;
		}

	/* (non-Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
		public void onNewIntent(Intent intentParam) {
			// store for later use
			intent = intentParam;
		}


	/**
	 * Populates layout-specific fields and setup listeners.
	 */
	final void showLayout(int layoutResId) {
		// Recorded before the views change so onKeyUp always checks against the layout actually on
		// screen.
		currentLayout = layoutResId;
		setContentView(layoutResId);

		switch (layoutResId) {
			case R.layout.intro:
				((Button)findViewById(R.id.btn_account_setting)).
					setOnClickListener(new OpenAccountSettingListener(this));
				((Button)findViewById(R.id.btn_find_myself)).
					setOnClickListener(new OpenFindMyselfListener(this));
				((Button)findViewById(R.id.btn_find_friend)).
					setOnClickListener(new OpenFriendSearchListener(this));
				((Button)findViewById(R.id.btn_sharp_android)).
					setOnClickListener(new OpenSharpAndroidListener(this));

				Button yes = (Button)findViewById(R.id.yes);
				yes.setOnClickListener(new FinishOkListener(this));

				Button no = (Button)findViewById(R.id.no);
				no.setOnClickListener(new FinishCancelListener(this));
				// The "no" button is always hidden on the intro screen, so only "yes" can be
				// shown.
				no.setVisibility(View.INVISIBLE);

				String uselicense = LocationProvider.getSetting(this, "license");
				// Once the "license" setting equals "agree", "yes" is hidden too; a missing
				// setting leaves it visible.
				if (uselicense != null && uselicense.equals("agree")) {
					yes.setVisibility(View.INVISIBLE);
				}
				break;
			case R.layout.account_setting:
				((Button)findViewById(R.id.btn_create_account)).
					setOnClickListener(new OpenAddAccountSettingsListener(this));
				Button prev0 = (Button)findViewById(R.id.prev);
				prev0.setText(getResources().getString(R.string.txt_prev));
				prev0.setOnClickListener(new IntroClickListener(this));
				Button next0 = (Button)findViewById(R.id.next);
				next0.setText(getResources().getString(R.string.txt_next));
				next0.setOnClickListener(new FindMyselfClickListener(this));
				break;
			case R.layout.find_myself:
				Button prev1 = (Button)findViewById(R.id.prev);
				prev1.setText(getResources().getString(R.string.txt_prev));
				prev1.setOnClickListener(new OpenIntroListener(this));
				Button next1 = (Button)findViewById(R.id.next);
				next1.setText(getResources().getString(R.string.txt_next));
				next1.setOnClickListener(new OpenFindFriendListener(this));
				break;
			case R.layout.sharp_android:
				Button prev2 = (Button)findViewById(R.id.prev);
				prev2.setText(getResources().getString(R.string.txt_prev));
				prev2.setOnClickListener(new IntroLinkListener(this));
				Button next2 = (Button)findViewById(R.id.next);
				// This screen is the last step, so only the previous button is shown.
				next2.setVisibility(View.INVISIBLE);
				break;
			case R.layout.find_friend:
				Button prev3 = (Button)findViewById(R.id.prev);
				prev3.setText(getResources().getString(R.string.txt_prev));
				prev3.setOnClickListener(new ShowIntroListener(this));
				Button next3 = (Button)findViewById(R.id.next);
				next3.setText(getResources().getString(R.string.txt_next));
				next3.setOnClickListener(new ShowIntroAgainListener(this));
				break;
			default:
				break;
		}
	}

	@Override
		protected void onResume() {
			super.onResume();
			// Assumes onCreate has already set intent. Only an "information" extra equal to
			// "enable" switches screens; any other value keeps the current layout.
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String val = bundle.getString("information");
				if (val != null && val.equals("enable")) {
					showLayout(R.layout.sharp_android);
				}
			}

		}
}
