/*
 * Gives the map screens the same close-everything chain as BaseActivity by handing each activity
 * result to passOnAllFinish. It also answers MapActivity's route question with false.
 */
package activity.spot;

import android.content.Intent;

import app.Cydalin.BaseActivity;

import com.google.android.maps.MapActivity;

/**
 * Base of the map screens; it passes the IS_ALL_FINISH signal on as BaseActivity does and shows no
 * routes.
 */
public class MapBaseActivity extends MapActivity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs after the superclass so normal result handling happens first; it finishes this
		// screen only when the result carries the signal.
		BaseActivity.passOnAllFinish(this, resultCode, data);
	}

	/**
	 * MapActivity requires this answer; these screens draw no routes.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
