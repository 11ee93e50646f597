/*
 * One row of the preferences list. A null listener marks a plain text row; a non-null one makes
 * the adapter show a checkbox wired to it. summary is package-visible so the adapter can rewrite
 * it in place.
 */
package com.appspot.locmnglite;

import android.view.View;

final class PrefItem {
	String   title;
	String   summary;
	private View.OnClickListener     listener;
	final PrefListAdapter            adapter;

	PrefItem(PrefListAdapter adapter,
			String title, String summary) {
		this.adapter = adapter;
		this.title = title;
		this.summary = summary;
		this.listener = null;
	}

	PrefItem(PrefListAdapter adapter,
			String title, String summary,
			View.OnClickListener listener) {
		this.adapter = adapter;
		this.title = title;
		this.summary = summary;
		this.listener = listener;
	}

	final String getTitle() {
		return title;
	}

	final String getSummary() {
		return summary;
	}

	final View.OnClickListener getListener() {
		return listener;
	}
}
