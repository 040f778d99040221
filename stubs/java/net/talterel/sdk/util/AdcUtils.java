// Stand-in for the ad SDK (net.talterel.sdk): the detail screen's settings. The title bar is plain
// text and points are shown.
package net.talterel.sdk.util;

import android.app.Activity;

public class AdcUtils {
	public enum ADC_TITLEBAR_TYPE {
		STRING(0), STRING_WITH_ICON(1);

		private final int value;

		ADC_TITLEBAR_TYPE(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	public static void setWindowTitle(Activity activity) {
	}

	public static int getWindowTitleBarType(Activity activity) {
		return ADC_TITLEBAR_TYPE.STRING.value();
	}

	public static boolean usePointDisplayItem() {
		return true;
	}
}
