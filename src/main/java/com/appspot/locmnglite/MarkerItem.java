/*
 * In-memory row model for one account in the marker list. It holds the account's id, name,
 * account, status and display flag, plus whether the account has location history. hasEntries
 * starts false until refreshEntryFlags sets it, and the row checkbox changes display.
 */
package com.appspot.locmnglite;

final class MarkerItem {
	private int     id;
	private String  name;
	private String  account;
	private String  display;
	private String  status;
	private Boolean hasEntries;
	final MarkerListAdapter adapter;

	MarkerItem(MarkerListAdapter adapter,
			int id, String name, String account, String status,
			String display) {
		this.adapter = adapter;
		this.id = id;
		this.name = name;
		this.account = account;
		this.status = status;
		this.display = display;
		this.hasEntries = false;
	}

	final int getId() {
		return id;
	}

	final void setHasEntries(Boolean hasEntries) {
		this.hasEntries = hasEntries;
	}

	final void setDisplay(String display) {
		this.display = display;
	}

	final Boolean getHasEntries() {
		return hasEntries;
	}

	final String getName() {
		return name;
	}

	final String getAccount() {
		return account;
	}

	final String getDisplay() {
		return display;
	}
}
