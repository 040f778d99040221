/*
 * Shows a pushed message in a title-less dialog-style screen. Its OK button starts CydalinActivity
 * unless the launch extra says the app is already running, and then closes.
 */
package app.Cydalin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jp.co.dorvalio.app.cydalin.R;

/**
 * Shows a pushed message (the "alert" extra). Its button closes it, opening the app first unless
 * the "launch" extra is 1, which says the app is already running.
 */
public class DialogActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialogactivity);

		TextView message = (TextView) findViewById(R.id.dialog_message);
		// A missing "alert" extra gives null, so the text view shows nothing.
		message.setText(getIntent().getStringExtra("alert"));
		findViewById(R.id.OKBtn).setOnClickListener(this);
	}

	public void onClick(View v) {
		// A missing "launch" extra counts as 0, so by default the app is started behind the
		// dialog.
		if (getIntent().getIntExtra("launch", 0) != 1) {
			startActivity(new Intent(this, CydalinActivity.class));
		}
		finish();
	}
}
