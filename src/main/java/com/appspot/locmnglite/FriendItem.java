/*
 * Value object for one friend row, built by FriendAdapter from a stored account: numeric id, name,
 * account, and the location and message permissions decoded from its status.
 */
package com.appspot.locmnglite;

final class FriendItem {
	private int friendId;
	private String name;
	private String account;
	private Boolean locAllowed;
	private Boolean msgAllowed;
	final FriendAdapter owner;

	FriendItem(final FriendAdapter owner, final int friendId, final String name, final String account,
		final Boolean locAllowed, final Boolean msgAllowed) {
		this.owner = owner;
		this.friendId = friendId;
		this.name = name;
		this.account = account;
		this.locAllowed = locAllowed;
		this.msgAllowed = msgAllowed;
	}
	
	final int getId() {
		return friendId;
	}

	final String getName() {
		return name;
	}
	
	final Boolean getLocAllowed() {
		return locAllowed;
	}
	
	final Boolean getMsgAllowed() {
		return msgAllowed;
	}
}
