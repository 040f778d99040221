/*
 * Closes a whole stack of screens at once by passing a result signal upward. Every base class
 * routes onActivityResult through passOnAllFinish, so each caller in turn re-sends the signal and
 * finishes.
 */
package app.Cydalin;

import android.app.Activity;
import android.content.Intent;

/**
 * Base of every screen. A screen that ends with RESULT_OK and IS_ALL_FINISH=YES_ALL_FINISH leaves
 * that signal for the calling activity, which passes it on the same way and closes too.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		passOnAllFinish(this, resultCode, data);
	}

	/**
	 * Acts only when all three hold: the result is RESULT_OK, data is not null, and IS_ALL_FINISH
	 * equals YES_ALL_FINISH. With A→B→C, when C finishes with the signal, B gets it here, sets the
	 * same result and finishes, and then A does the same. A cancelled result or a missing extra
	 * leaves the activity open.
	 */
	public static void passOnAllFinish(Activity activity, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null
				&& "YES_ALL_FINISH".equals(data.getStringExtra("IS_ALL_FINISH"))) {
			// A fresh intent carries only the signal upward, so no other extras from the child are
			// passed on.
			Intent intent = new Intent();
			intent.putExtra("IS_ALL_FINISH", "YES_ALL_FINISH");
			activity.setResult(RESULT_OK, intent);
			activity.finish();
		}
	}
}
