/*
 * Backs the list of accounts whose markers can be shown, built once from LocationProvider's
 * accounts. The entry named '自分' comes first, followed by every other account in query order. Each
 * row's checkbox edits that item's display flag through one shared MarkerCheckListener, and
 * toMapList returns those flags keyed by id. refreshEntryFlags marks which accounts have history
 * and which row to highlight. getView then draws names in bold white or normal gray and colors the
 * selected row.
 */
package com.appspot.locmnglite;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MarkerListAdapter extends BaseAdapter {
	private List               items;
	private Context            context;
	/**
	 * Index of the row to highlight. -1 means no highlight until refreshEntryFlags finds a
	 * matching account.
	 */
	private int                selectedIndex      = -1;
	private LayoutInflater     inflater;
	/**
	 * One listener serves every row. It finds the item through the checkbox tag, so it keeps no
	 * per-row state.
	 */
	private CompoundButton.OnCheckedChangeListener checkListener
		= new MarkerCheckListener(this);

	MarkerListAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.items = new ArrayList();
		// 自分
		Map<String, String> map = LocationProvider.getAccountMapByName(
				this.context, "自分");
		// When no map comes back, the list simply starts with the other accounts.
		if (map != null) {
			addItem(Integer.parseInt(map.get("_id")),
						map.get("name"),
						map.get("account"), map.get("status"),
						map.get("display"));
		}
		// 他の人
		for (Map<String, String> item : (List<Map<String, String>>)
				LocationProvider.getAccounts(this.context)) {
			// Skips the '自分' entry so it is never listed twice and, when present, stays at index
			// 0.
			if (!item.get("name").equals("自分")) {
				addItem(Integer.parseInt(item.get("_id")),
						item.get("name"),
						item.get("account"), item.get("status"),
						item.get("display"));
			}
		}
	}

	private void addItem(int id, String name, String account, String status,
			String display) {
		MarkerItem item = new MarkerItem(this,
				id, name, account, status, display);
		this.items.add(item);
	}

	final String getAccount(int index) {
		return ((MarkerItem) items.get(index)).getAccount();
	}

	/**
	 * Builds one map per item in list order, holding only _id as a string and display; the other
	 * fields are left out.
	 */
	final List toMapList() {
		List mapList = new ArrayList();
		for (MarkerItem item :(List<MarkerItem>)items ){
			Map map = new HashMap();
			map.put("_id", String.valueOf(item.getId()));
			map.put("display", item.getDisplay());
			mapList.add(map);
		}
		return mapList;
	}

	final void refreshEntryFlags(String selectedAccount, String selectedDate) {
		for (int i = 0; i < items.size(); i++) {
			MarkerItem item = (MarkerItem) items.get(i);
			// If several items match selectedAccount, the last one wins. If none matches,
			// selectedIndex keeps its previous value.
			if (item.getAccount().equals(selectedAccount)) {
				selectedIndex = i;
			}
			String entry = item.getAccount();
			String where;
			String[] params;
			// With a date, a history row must match both the date and the account. With 'none',
			// any row for the account counts.
			if (!selectedDate.equals("none")) {
				where = "date = ? and entry = ?";
				params = new String[] {selectedDate, entry};
			} else {
				where = "entry = ?";
				params = new String[] {entry};
			}
			Cursor cursor = LocationProvider.queryLocationHistory(this.context,
					new String[] {"distinct _id"}, where, params, null);
			// Only whether a row exists matters; the count itself is not kept.
			if (cursor.getCount() > 0) {
				item.setHasEntries(true);
			} else {
				item.setHasEntries(false);
			}
			// Closed inside the loop, so at most one cursor is open at a time.
			cursor.close();
		}
	}

	/* ------------------------------------------------------------
	 * Override methods.
	 * ------------------------------------------------------------
	 */

	public final int getCount() {
		return this.items.size();
	}

	/**
	 * Returns the account id as a string, not the MarkerItem.
	 */
	public final Object getItem(int position) {
		MarkerItem item = (MarkerItem) items.get(position);
		return String.valueOf(item.getId());
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView,
			ViewGroup parent) {
		MarkerRowHolder holder;
		MarkerItem item;

		// Inflates and caches a holder only for new rows. Recycled rows reuse the holder stored in
		// their tag.
		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.disp_marker_row, parent, false);
			holder = new MarkerRowHolder();
			holder.nicknameView = (TextView)
				convertView.findViewById(R.id.nickname);
			holder.checkBox = (CheckBox)
				convertView.findViewById(R.id.checkbox);
			holder.checkBox.setOnCheckedChangeListener(checkListener);
			convertView.setTag(holder);
		} else {
			holder = (MarkerRowHolder) convertView.getTag();
		}

		item = (MarkerItem) items.get(position);
		holder.nicknameView.setText(item.getName());
		// The tag is set before setChecked because setChecked can fire the shared listener, which
		// reads the tag. Otherwise a recycled row's old item would receive this row's state.
		holder.checkBox.setTag(item);
		if (item.getDisplay().equals("enable")) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		if (item.getHasEntries()) {
			holder.nicknameView.setTypeface(null, Typeface.BOLD);
			holder.nicknameView.setTextColor(Color.WHITE);
		} else {
			holder.nicknameView.setTypeface(null, Typeface.NORMAL);
			holder.nicknameView.setTextColor(Color.GRAY);
		}
		// The selected row gets a fixed opaque background. Other rows are reset to transparent
		// because recycled views keep their previous color.
		if (position == selectedIndex) {
			convertView.setBackgroundColor(0xff485091);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}
}
