/*
 * Inflates layouts with the application context, outside any screen, and checks that their named
 * views exist with the expected widget classes. It then shows Talk's dialog on a bare Activity and
 * reads its text and OK button through Robolectric's record of the latest dialog.
 */
package jp.co.dorvalio.app.cydalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.Cydalin.Talk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The layouts the code names that no job's screen shows still inflate with their views. */
@RunWith(RobolectricTestRunner.class)
public class OtherLayoutsTest {

	@Test
	public void faceChoiceMemoEditAndCustomDialogInflate() {
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
		// The facechoice layout is only checked to inflate without throwing. None of its views are
		// inspected.
		inflater.inflate(R.layout.facechoice, null);
		View memoEdit = inflater.inflate(R.layout.memo_edit2_, null);
		assertTrue(memoEdit.findViewById(R.id.memo_edit_detail) instanceof EditText);
		assertTrue(memoEdit.findViewById(R.id.memo_title) instanceof TextView);
		assertTrue(memoEdit.findViewById(R.id.share) instanceof CheckBox);
		assertTrue(memoEdit.findViewById(R.id.barbtn) instanceof Button);

		// A plain Activity, built through setup to the resumed state, hosts the dialog. No app
		// screen is needed.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The listener does nothing, because the test never presses OK.
		Talk.showDialog(activity, "Saved.", (d, w) -> { });
		// The latest dialog is the one most recently shown, so this reads the dialog that
		// showDialog just opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Saved.", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
		assertTrue(dialog.findViewById(R.id.btnOK) instanceof Button);
	}
}
