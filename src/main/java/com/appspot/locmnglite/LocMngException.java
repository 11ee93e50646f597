package com.appspot.locmnglite;

import android.os.Bundle;

/**
 * Location Manager specific exception
 */
public final class LocMngException extends Exception {

	final ServerRequest error;
	private final Bundle extras;

	/**
	 * Both values are stored as given; neither is checked for null.
	 */
	public LocMngException(ServerRequest error, final Bundle extras) {
		this.error = error;
		this.extras = extras;
	}

	public final Bundle getExtras() {
		return extras;
	}
}
