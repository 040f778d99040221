// Stand-in for the ad SDK (net.talterel.sdk), which can't be had here: no ads are served and
// nothing is sent. A tapped install link is only logged.
package net.talterel.sdk;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;

import net.talterel.sdk.data.AdcAdData;
import net.talterel.sdk.exception.AdcSecurityException;
import net.talterel.sdk.util.AdcLog;

public class AdcController {
	private static boolean initialized;

	public static void initialize(Context context) throws AdcSecurityException {
		initialized = true;
	}

	public static boolean isInstance() {
		return initialized;
	}

	/** The ads being served: none here. */
	public static ArrayList<AdcAdData> requestDataList() {
		return new ArrayList<AdcAdData>();
	}

	public static ArrayList<AdcAdData> getAdDataList() {
		return requestDataList();
	}

	/** No icon is fetched; the view keeps its layout's image. */
	public static void setAppIcon(ImageView view, String iconUrl) {
	}

	public static void onClick(String linkUrl) {
		AdcLog.error("ad link not opened here: " + linkUrl);
	}
}
