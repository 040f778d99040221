// Stand-in for the analytics library's session (com.localytics.android), which can't be had here.
// It only logs the calls; nothing is recorded or sent.
package com.localytics.android;

import android.content.Context;
import android.util.Log;

public class LocalyticsSession {

	public LocalyticsSession(Context context, String applicationKey) {
	}

	public void open() {
		Log.d("LocalyticsSession", "open");
	}

	public void close() {
		Log.d("LocalyticsSession", "close");
	}

	public void upload() {
		Log.d("LocalyticsSession", "upload");
	}
}
