/*
 * Runnable that makes one sendRequest call on a MessageSender with a fixed context and bundle, so
 * the send can run wherever a Runnable is accepted.
 */
package com.appspot.locmnglite;

import android.content.Context;
import android.os.Bundle;

final class SendMessageTask implements Runnable {
	final MessageSender sender;
	private final Context context;
	private final Bundle bundle;

	SendMessageTask(MessageSender sender,
			Context context, Bundle bundle) {
		this.sender = sender;
		this.context = context;
		this.bundle = bundle;
	}

	public final void run() {
		sender.sendRequest(this.context, this.bundle);
	}
}
