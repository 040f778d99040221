/*
 * Robolectric tests of the launch path. The splash activity stores the service URL, then, after
 * two seconds of main-looper time, starts the next screen and finishes. The first test covers a
 * fresh install, with no stored account, and checks that the splash hands on to the top screen
 * with its registration views. The second test stores accounts made on the stub server before
 * launching, and uses Ui.started to check which screen the splash chose for an unpaired and for a
 * paired account.
 */
package jp.co.dorvalio.app.cydalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import app.Cydalin.CydalinActivity;
import app.Cydalin.main;
import app.Cydalin.pairRegist;
import app.Cydalin.top;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void freshInstallOpensTop() {
		CydalinActivity splash = Robolectric.buildActivity(CydalinActivity.class).setup().get();
		// Checks the static launch flag right after create, start and resume.
		assertTrue(CydalinActivity.launch);
		assertEquals("https://service.example/api/index.php/ServiceController/getServiceName",
				splash.getSharedPreferences("Cydalin", 0).getString("url", null));

		// Advancing the looper clock two seconds runs the splash's delayed handover. Without it,
		// no next activity would be recorded yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(top.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Passing the same intent gives the top screen whatever extras the splash set.
		top screen = Robolectric.buildActivity(top.class, next).setup().get();
		Button regist = screen.findViewById(R.id.registBtn);
		assertNotNull(regist);
		assertNotNull(screen.findViewById(R.id.mailAddressEdit));
	}

	/** Launches the app and returns the splash once it has handed on. */
	private static CydalinActivity launch() {
		CydalinActivity splash = Robolectric.buildActivity(CydalinActivity.class).setup().get();
		// Uses the same two-second advance as the first test, so the handover has happened by the
		// time the caller reads the started intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return splash;
	}

	@Test
	public void storedAccountOpensWhatLoginWouldOpen() throws Exception {
		StubServerProcess.ensureStarted();
		// A single account that is named but unpaired, with an empty pid, is expected to lead to
		// pairRegist.
		Accounts.create("Uta", "1").signIn(RuntimeEnvironment.getApplication(), null);
		Ui.started(launch(), pairRegist.class);

		Accounts[] couple = Accounts.couple();
		couple[0].signIn(RuntimeEnvironment.getApplication(), null);
		// After the couple has paired, the splash is expected to open main and to store the
		// partner's uid as pid. The assertion below reads it back.
		Ui.started(launch(), main.class);
		assertEquals(couple[1].uid, RuntimeEnvironment.getApplication().getSharedPreferences("Cydalin", 0).getString("pid", null));
	}
}
