/*
 * Shows a fixed list of three extra apps and opens a market page when a row is tapped. onCreate
 * fills the adapter with three title, description and status rows, and onListItemClick matches the
 * tapped title against those same titles to choose the URI for an ACTION_VIEW intent.
 */
package com.appspot.locmnglite;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.appspot.logging.Logger;

public class ExtAppActivity extends ListActivity {
	private static final Boolean DEBUG = false;
	private String tag = "ExtAppActivity";
	private Context context = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		if (DEBUG) {
			StringBuilder buf = new StringBuilder();
			buf.append(tag).append(": onCreate");
			buf.toString();
			Logger.init();
		}
		context = this;
		// Each row is title, description, status. The titles here must stay identical to the
		// literals compared in onListItemClick, or a tap on that row opens nothing.
		ExtAppListAdapter adapter = new ExtAppListAdapter(this);
		adapter.addItem("招待状", "友達に招待状を送ります", "近日公開");
		adapter.addItem("距離測定", "地図上で距離を測ります", "準備中");
		adapter.addItem("ジョギング", "ジョギング用ロガー", "準備中");
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView listview, View r, int position,
			long id) {
		super.onListItemClick(listview, r, position, id);
		// The cast assumes the adapter returns the row's title string for a position. A title
		// matching none of the three literals starts no activity.
		String title = (String) listview.getItemAtPosition(position);
		if (title.equals("招待状")) {
			String uri = "market://details?id=com.appspot.locmnglite";
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			startActivity(intent);
		}
		if (title.equals("距離測定")) {
			String uri = "market://search?q=pname:com.appspot.locmnglite";
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			startActivity(intent);
		}
		if (title.equals("ジョギング")) {
			String uri = "market://search?q=pub:sample_publisher";
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			startActivity(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
