/*
 * Creates test accounts by posting form fields through the app's network class to the stub server,
 * then reading back the password the server mails by scanning its log. The create method runs the
 * server actions in a fixed order: action 1 with the email, then a login with action 31 that uses
 * the mailed password and returns the uid, then action 2 to set the nickname and sex on that uid.
 * The couple method builds on create and call. The signIn method writes the result into the app's
 * preferences so that a screen launched afterwards sees a stored login.
 */
package jp.co.dorvalio.app.cydalin;

import android.content.Context;
import android.content.SharedPreferences;

import app.Rennomex.network.network;

import java.util.HashMap;

/**
 * Test accounts made on the stub server through the app's own network class: signed up with the
 * mailed password, logged in, named, and paired when asked.
 */
public final class Accounts {
	public static final String URL = "https://service.example/api/index.php/ServiceController/getServiceName";
	/**
	 * Counter shared by every caller of newEmail. Because newEmail is synchronized, it is only
	 * changed under the class lock.
	 */
	private static int seq;

	public final String email;
	public final String password;
	public final String uid;
	public final String nick;

	private Accounts(String email, String password, String uid, String nick) {
		this.email = email;
		this.password = password;
		this.uid = uid;
		this.nick = nick;
	}

	public static synchronized String newEmail(String name) {
		return name + "." + System.currentTimeMillis() + "." + (++seq) + "@mail.example";
	}

	/** A new account with a nickname (sex "1" unless given "0"). */
	public static Accounts create(String nick, String sex) throws Exception {
		StubServerProcess.ensureStarted();
		String email = newEmail(nick);
		post("action", "1", "email", email);
		// Must come after the action 1 post, because it finds only mails already in the server
		// log. If no mail to this address has been logged, it gives null.
		String password = StubServerProcess.mailedPassword(email);
		// The uid is read from the "uid" field of the reply to the action 31 post.
		String uid = network.JsonParse(post("action", "31", "email", email, "pwd", password), "uid");
		post("action", "2", "uid", uid, "nick", nick, "sex", sex);
		return new Accounts(email, password, uid, nick);
	}

	/** Two named accounts paired with each other. */
	public static Accounts[] couple() throws Exception {
		Accounts a = create("Aki", "0");
		Accounts b = create("Ben", "1");
		// Each account posts action 4 naming the other's email, a first and then b.
		a.call("action", "4", "email", b.email);
		b.call("action", "4", "email", a.email);
		return new Accounts[] { a, b };
	}

	/** Stores this account in the app's preferences as login and the start leave it. */
	public Accounts signIn(Context context, String pid) {
		SharedPreferences.Editor e = context.getSharedPreferences("Cydalin", Context.MODE_PRIVATE).edit();
		// Clearing first removes keys left by an earlier login, such as a pid, so that only the
		// three keys below remain.
		e.clear();
		e.putString("url", URL);
		e.putString("uid", uid);
		// A null pid is stored as an empty string, not left out.
		e.putString("pid", pid == null ? "" : pid);
		// The commit writes synchronously, so an activity built right after this reads the new
		// values.
		e.commit();
		return this;
	}

	/** Posts as this account: uid is added to the fields. */
	public String call(String... fields) {
		// The uid pair is added after the caller's fields. For example, call("action", "41") posts
		// action=41 and uid=<this uid>.
		String[] all = new String[fields.length + 2];
		System.arraycopy(fields, 0, all, 0, fields.length);
		all[fields.length] = "uid";
		all[fields.length + 1] = uid;
		return post(all);
	}

	/** The partner (or library) uid the server's pair state (41) gives this account. */
	public String pearid() {
		return network.JsonParse(call("action", "41"), "pearid");
	}

	public static String post(String... fields) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Fields are read as name/value pairs. An odd count throws ArrayIndexOutOfBoundsException
		// on the last name. For a repeated name, the later value replaces the earlier one in the
		// map.
		for (int i = 0; i < fields.length; i += 2)
			map.put(fields[i], fields[i + 1]);
		return network.doPost(URL, map);
	}
}
