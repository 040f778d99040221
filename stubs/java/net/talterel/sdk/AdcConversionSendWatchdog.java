// Stand-in for the ad SDK (net.talterel.sdk): the conversion sender, which sends nothing here.
package net.talterel.sdk;

public class AdcConversionSendWatchdog {

	public static void start() {
	}

	public static void stop() {
	}
}
