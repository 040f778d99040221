/*
 * Lets the user pick one of sixteen face buttons and returns the pick to the caller. The position
 * in FACE_BUTTONS alone sets the number sent back, so reordering the array changes which face each
 * number means.
 */
package app.Cydalin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import jp.co.dorvalio.app.cydalin.R;

/**
 * Face picker opened by Talk. A tapped face returns RESULT_OK with its number, 1 to 16, in the int
 * extra "face".
 */
public class Talk2 extends BaseActivity implements View.OnClickListener {
	/**
	 * Index plus one is the returned face number; for example, faceBtn5 sits at index 4 and gives
	 * 5.
	 */
	static final int[] FACE_BUTTONS = { R.id.faceBtn1, R.id.faceBtn2, R.id.faceBtn3, R.id.faceBtn4,
			R.id.faceBtn5, R.id.faceBtn6, R.id.faceBtn7, R.id.faceBtn8, R.id.faceBtn9, R.id.faceBtn10,
			R.id.faceBtn11, R.id.faceBtn12, R.id.faceBtn13, R.id.faceBtn14, R.id.faceBtn15, R.id.faceBtn16 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.talk2);
		for (int id : FACE_BUTTONS)
			findViewById(id).setOnClickListener(this);
	}

	public void onClick(View v) {
		for (int i = 0; i < FACE_BUTTONS.length; i++) {
			if (v.getId() == FACE_BUTTONS[i]) {
				Intent intent = new Intent();
				// Makes the value 1-based, so 0 never means a face.
				intent.putExtra("face", i + 1);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
}
