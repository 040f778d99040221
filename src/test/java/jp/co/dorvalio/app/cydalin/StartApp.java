/*
 * Starts the app as the launcher would, by resolving the launcher activity from the package
 * manager's launch intent. It builds that activity through setup and prints its visible texts. It
 * then advances two seconds of main-looper time and, if another screen was started, builds and
 * prints that one as well. Only that first handover is followed.
 */
package jp.co.dorvalio.app.cydalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the app's launcher activity under Robolectric against the
 * stub server and prints each screen it reaches, with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServerProcess.ensureStarted();
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest's launcher entry, so this follows whatever
		// activity the manifest names, without naming a class here.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		print(activity);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The next intent is null when nothing was started within the two seconds; then only the
		// first screen is printed.
		if (next != null) {
			Activity screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			// Idling runs work the new screen posted during setup, so that the printed texts
			// include it.
			shadowOf(Looper.getMainLooper()).idle();
			print(screen);
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getName());
		// The content root holds the activity's own views. Views that are not visible, and their
		// children, are left out.
		System.out.print(Ui.screenText(activity.findViewById(android.R.id.content)));
		// The latest alert dialog may come from an earlier screen in the run. The isShowing check
		// prints it only while it is still open.
		if (Ui.dialog() != null && Ui.dialog().isShowing())
			System.out.println("-- dialog: " + Ui.dialogText(Ui.dialog()));
	}
}
