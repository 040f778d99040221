// Stand-in for the ad SDK (net.talterel.sdk): its log.
package net.talterel.sdk.util;

import android.util.Log;

public class AdcLog {

	public static void error(String message) {
		Log.e("[Talterel]", message);
	}
}
