// Stand-in for the ad SDK (net.talterel.sdk): string helpers.
package net.talterel.sdk.util;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
