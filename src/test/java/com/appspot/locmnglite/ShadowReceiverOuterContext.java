package com.appspot.locmnglite;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part for registered receivers, as a device has it: a receiver that an Activity
 * registers gets that Activity as onReceive's context (ContextImpl registers it with
 * getOuterContext()). Robolectric's ShadowContextImpl hands over the bare ContextImpl, on which
 * startActivity without FLAG_ACTIVITY_NEW_TASK throws. Use with
 * {@code @Config(shadows = ShadowReceiverOuterContext.class)}.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowReceiverOuterContext extends ShadowContextImpl {

	@RealObject
	private Context contextImpl;

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		return registerReceiver(receiver, filter, null, null, 0);
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
		return registerReceiver(receiver, filter, null, null, flags);
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler handler) {
		return registerReceiver(receiver, filter, permission, handler, 0);
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler handler,
			int flags) {
		Context outer = ReflectionHelpers.callInstanceMethod(contextImpl, "getOuterContext");
		ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
		return reflector(Registrar.class, instrumentation).registerReceiver(receiver, filter, permission, handler, flags, outer);
	}

	@ForType(ShadowInstrumentation.class)
	interface Registrar {
		Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler handler,
				int flags, Context context);
	}
}
