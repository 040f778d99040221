/*
 * Helpers that let tests act on the app through Robolectric's main looper. After each tap, menu
 * choice or dialog press, they idle the looper so that work the app posted runs before the test
 * reads the screen. The waitFor method repeats this until a condition holds, giving the app's
 * threads time to post back. The started and follow methods take the next started intent from the
 * activity's shadow and can open it. The shown, screenText and dialogText methods read what views
 * and the latest alert dialog display.
 */
package jp.co.dorvalio.app.cydalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the app as a user does: waits for its worker threads, reads and answers its dialogs. */
public final class Ui {

	/** Runs the main looper until the condition holds (the app's own threads post back to it). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 15 s of wall-clock time from the call.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling before the check lets a condition satisfied by already-queued work pass
			// without sleeping.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			// The short sleep gives the app's worker threads time to post to the looper before the
			// next idle.
			Thread.sleep(20);
		}
	}

	/** Starts a screen as the system does (created, started, resumed, shown). */
	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// The setup call drives the activity through create, start, post-create and resume, and
		// makes it visible.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The intent of the screen that from started last, checked to be of the expected class. */
	public static Intent started(Activity from, Class<?> expected) {
		// Robolectric removes the intent it returns, so a second call gives the following started
		// intent, or null.
		Intent next = shadowOf(from).getNextStartedActivity();
		Assert.assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
		Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Opens the screen that from started last, checked to be of the expected class. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// Takes the started intent, checks its class, then builds the screen with it.
		return start(expected, started(from, expected));
	}

	/** The text the view of that id shows. */
	public static String shown(View root, int id) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if no
		// view has that id.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String shown(Activity screen, int id) {
		// Searches the whole window from its decor view, not only the content view.
		return shown(screen.getWindow().getDecorView(), id);
	}

	/** Taps the view of that id and lets the screen answer. */
	public static void click(Activity screen, int id) {
		// Throws NullPointerException if the screen has no view with that id.
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the screen's options menu as the system builds it (created, then prepared) and chooses the item of that id. */
	public static void menu(Activity screen, int itemId) {
		// The RoboMenu collects the items that the screen's menu code adds.
		Menu menu = new RoboMenu(screen);
		// Both calls must return true, meaning the screen agrees to show the menu.
		Assert.assertTrue(screen.onCreateOptionsMenu(menu));
		Assert.assertTrue(screen.onPrepareOptionsMenu(menu));
		MenuItem item = menu.findItem(itemId);
		Assert.assertNotNull("no menu item " + itemId, item);
		// For the options panel feature, Activity routes this call to onOptionsItemSelected, as
		// the framework does on a tap.
		screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app's "Cydalin" preferences. */
	public static SharedPreferences pref() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Cydalin", Context.MODE_PRIVATE);
	}

	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	public static AlertDialog dialog() {
		// Gives the latest alert dialog created in the test, even if it has been dismissed, or
		// null if none has been created.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String dialogText(AlertDialog dialog) {
		// For example, a dialog titled T with message M gives "T|M". A missing title or message
		// prints as "null".
		return shadowOf(dialog).getTitle() + "|" + shadowOf(dialog).getMessage();
	}

	public static void press(AlertDialog dialog, int which) {
		// The which argument is a DialogInterface button constant, such as BUTTON_POSITIVE.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of a screen, one view a line: class, id name and text. */
	public static String screenText(View view) {
		StringBuilder sb = new StringBuilder();
		appendTexts(view, sb);
		return sb.toString();
	}

	private static void appendTexts(View view, StringBuilder sb) {
		// A view that is invisible or gone is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			// Views without an id (NO_ID is -1) get an empty name. For example, a TextView with id
			// title showing Hi gives the line "TextView title: Hi".
			String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
			sb.append(view.getClass().getSimpleName()).append(' ').append(id).append(": ")
					.append(((TextView) view).getText()).append('\n');
		}
		// Children are walked depth-first in child order. TextView subclasses such as Button and
		// EditText are printed too.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				appendTexts(((ViewGroup) view).getChildAt(i), sb);
	}
}
