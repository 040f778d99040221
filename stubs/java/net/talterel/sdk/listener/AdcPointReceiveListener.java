// Stand-in for the ad SDK (net.talterel.sdk): told when points are assigned.
package net.talterel.sdk.listener;

public interface AdcPointReceiveListener {
	void onAdcPointAssignment(String articleId, float amount, int resAgain);
}
