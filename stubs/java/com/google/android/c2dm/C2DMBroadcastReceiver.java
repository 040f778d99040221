// Stand-in for the C2DM push client library's broadcast receiver (com.google.android.c2dm), which
// can't be had here. It hands each push (RECEIVE) or registration result (REGISTRATION) broadcast to
// the app's service <package>.C2DMReceiver, which runs onMessage, onRegistered or onError.
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2DMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClassName(context, context.getPackageName() + ".C2DMReceiver"));
	}
}
