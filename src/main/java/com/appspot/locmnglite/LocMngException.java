/*
 * Checked exception that pairs the failing ServerRequest with a Bundle of extras; both references
 * are stored as passed and never reassigned.
 */
package com.appspot.locmnglite;

import android.os.Bundle;

/**
 * Location Manager specific exception
 */
public final class LocMngException extends Exception {

	final ServerRequest request;
	private final Bundle extras;

	public LocMngException(ServerRequest request, final Bundle extras) {
		this.request = request;
		this.extras = extras;
	}

	public final Bundle getExtras() {
		return extras;
	}
}
