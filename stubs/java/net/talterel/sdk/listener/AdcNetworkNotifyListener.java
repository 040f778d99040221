// Stand-in for the ad SDK (net.talterel.sdk): told when there is no network.
package net.talterel.sdk.listener;

public interface AdcNetworkNotifyListener {
	void onAdcRequestNotReachableStatusError();
}
