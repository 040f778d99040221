package jp.co.dorvalio.app.cydalin;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the stub server (stubs/java/stubserver) in its own JVM once per test JVM, and reads the
 * mails it prints.
 */
public final class StubServerProcess {
	static final File DIR = new File("target/stub-server");
	static final File LOG = new File(DIR, "server.log");

	public static synchronized void ensureStarted() throws Exception {
		if (listening())
			return;
		ProcessBuilder pb = new ProcessBuilder(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", "target/classes",
				"-Dstub.keystore=" + new File(DIR, "server.p12"),
				"-Dstub.places=stubs/places.tsv",
				"stubserver.StubServer");
		pb.redirectErrorStream(true);
		// Appending keeps output from earlier runs in the same file. This is why mailedPassword
		// takes the last match.
		pb.redirectOutput(ProcessBuilder.Redirect.appendTo(LOG));
		final Process process = pb.start();
		// The shutdown hook destroys the child when the test JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		// Polls at most 200 times, 50 ms apart, which is about 10 s plus each probe's time. If the
		// port is still closed after that, the method returns without an error.
		for (int i = 0; i < 200 && !listening(); i++) {
			// A child that has already exited causes an exception carrying the whole log.
			if (!process.isAlive())
				throw new IllegalStateException("stub server ended: " + log());
			Thread.sleep(50);
		}
	}

	static boolean listening() {
		try (Socket s = new Socket()) {
			// Any failure to connect, such as a refused connection or the 500 ms timeout, counts
			// as not listening.
			s.connect(new InetSocketAddress("127.0.0.1", 443), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static String log() throws Exception {
		return LOG.exists() ? new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** The last password the stub server mailed to this address, or null. */
	public static String mailedPassword(String email) throws Exception {
		// Matches a "MAIL To: <address>" line, then one or more line breaks, then "MAIL Password:
		// " followed by the password up to the next whitespace. Quoting makes dots and plus signs
		// in the address match literally. For example, "MAIL To: a@x" followed by "MAIL Password:
		// abc" gives abc.
		Matcher m = Pattern.compile("MAIL To: " + Pattern.quote(email) + "\\R+MAIL Password: (\\S+)").matcher(log());
		String password = null;
		// Keeps the last match, so the newest mail to the address wins.
		while (m.find())
			password = m.group(1);
		return password;
	}
}
