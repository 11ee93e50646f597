/*
 * List adapter for the friends screen. The constructor reads the stored accounts once, skips the
 * _self entry, and turns each remaining one into a FriendItem with its numeric id, name and the
 * location and message permissions decoded from its status. getView fills a recycled friend_row
 * through a FriendViewHolder, showing the registration notice and allow or deny text for each
 * permission. The message columns appear only when LocMngFlags.forceSendTo is set.
 */
package com.appspot.locmnglite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FriendAdapter extends BaseAdapter {
	/**
	 * FriendItem entries in account order, filled only in the constructor; nothing here reloads
	 * them.
	 */
	private List friends;
	private LayoutInflater inflater;
	private Context context;

	FriendAdapter(final Context context) {
		this.context = context;

		friends = new ArrayList();
		List<Map> users = (List<Map>)LocationProvider.getAccounts(context);
		for (Map user : users) {
			final String account = (String)user.get("account");
			if (!account.equals("_self")) {
				// The _id value must be a numeric string; anything else throws
				// NumberFormatException out of the constructor.
				final int friendId = Integer.parseInt((String)user.get("_id"));
				final String name = (String)user.get("name");
				final String status = (String)user.get("status");
				// Both flags come from the same status: its first character decides location and
				// its second decides messaging, so ed allows location only while enable allows
				// both.
				final Boolean locAllowed = AppUtil.parseLocationFlag(status);
				final Boolean msgAllowed = AppUtil.parseMessageFlag(status);
				friends.add(new FriendItem(this, friendId, name, account, locAllowed, msgAllowed));
			}
		}
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public final int getCount() {
		return friends.size();
	}
	
	public final Object getItem(final int position) {
		// Returns the friend's id as a String rather than the FriendItem, while getItemId returns
		// the position.
		return String.valueOf(((FriendItem)friends.get(position)).getId());
	}

	public final long getItemId(final int position) {
		return position;
	}

	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		View view = convertView;
		final FriendItem friend = (FriendItem)friends.get(position);
		FriendViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.friend_row, parent, false);
			holder = new FriendViewHolder();
			holder.nickname = (TextView)view.findViewById(R.id.nickname);
			holder.registerStatus = (TextView)view.findViewById(R.id.register_status);
			holder.locFind = (TextView)view.findViewById(R.id.loc_find);
			holder.locFindStatus = (TextView)view.findViewById(R.id.loc_find_status);
			holder.msgSend = (TextView)view.findViewById(R.id.msg_send);
			holder.msgSendStatus = (TextView)view.findViewById(R.id.msg_send_status);
			// Visibility is set only when a row is inflated; recycled rows keep what was decided
			// then.
			if (!LocMngFlags.forceSendTo) {
				holder.msgSend.setVisibility(View.GONE);
				holder.msgSendStatus.setVisibility(View.GONE);
			}
			
			view.setTag(holder);
		} else {
			holder = (FriendViewHolder)view.getTag();
		}
		
		// The registration check below reads the stored setting on every getView call, so each row
		// reflects it when drawn.
		holder.nickname.setText(friend.getName());
		
		// 登録状態
		if (AppUtil.isDeviceRegistered(context)) {
			holder.registerStatus.setText("");
		} else {
			holder.registerStatus.setText(context.getResources().getString(R.string.txt_register_disabled));
		}
		
		// 位置情報取得可否状態
		final String sLoc;
		if (friend.getLocAllowed().booleanValue()) {
			sLoc = String.format("%s", context.getResources().getString(R.string.txt_allow));
		} else {
			sLoc = String.format("%s", context.getResources().getString(R.string.txt_deny));
		}
		holder.locFind.setText(context.getResources().getString(R.string.txt_find_loc));
		holder.locFindStatus.setText(sLoc);
		
		// メッセージ送信可否状態
		final String sMsg;
		if (friend.getMsgAllowed().booleanValue()) {
			sMsg = String.format("%s", context.getResources().getString(R.string.txt_allow));
		} else {
			sMsg = String.format("%s", context.getResources().getString(R.string.txt_deny));
		}
		// Message texts are written only when the columns were left visible at inflation.
		if (LocMngFlags.forceSendTo) {
			holder.msgSend.setText(context.getResources().getString(R.string.txt_send_message));
			holder.msgSendStatus.setText(sMsg);
		}
		return view;
	}
}
