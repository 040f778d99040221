// Stand-in for the ad SDK (net.talterel.sdk), which can't be had here: no ads are served and
// nothing is sent. A tapped install link is only logged.
package net.talterel.sdk;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;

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

	private static final ArrayList<AdcAdData> served = new ArrayList<AdcAdData>();

	/** The ads being served: none here unless a test serves some. */
	public static ArrayList<AdcAdData> requestDataList() {
		return new ArrayList<AdcAdData>(served);
	}

	/** Serves these ads from now on, in place of the ones the SDK's server would send. */
	public static void serve(AdcAdData... ads) {
		served.clear();
		served.addAll(Arrays.asList(ads));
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
