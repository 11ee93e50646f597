package com.appspot.locmnglite;

/**
 * Read-only data for one extension row. owner is the adapter that created it.
 */
final class ExtAppItem {
	private String name;
	private String summary;
	private String status;
	final ExtAppListAdapter owner;

	ExtAppItem(final ExtAppListAdapter owner, final String name, final String summary, final String status) {
		this.owner = owner;
		this.name = name;
		this.summary = summary;
		this.status = status;
	}

	final String getName() {
		return name;
	}

	final String getSummary() {
		return summary;
	}

	final String getStatus() {
		return status;
	}
}
