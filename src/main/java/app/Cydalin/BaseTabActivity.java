/*
 * Gives the tab host screen the same close-everything chain as BaseActivity, because it cannot
 * extend BaseActivity and reuses the static passOnAllFinish instead.
 */
package app.Cydalin;

import android.app.TabActivity;
import android.content.Intent;

/**
 * Base of the tab screen; it passes the IS_ALL_FINISH signal on as BaseActivity does.
 */
@SuppressWarnings("deprecation")
public class BaseTabActivity extends TabActivity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BaseActivity.passOnAllFinish(this, resultCode, data);
	}
}
