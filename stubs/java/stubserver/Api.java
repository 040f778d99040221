// A stand-in for the app's API server, for running the app here: the one endpoint whose "action"
// field picks the operation. Users, pairs, talk, check-ins, memos, events and pictures are kept in
// memory. The caller is known by its uid alone; tokens are not checked.
package stubserver;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Api {

	static final String FAIL = "{\"resault\":\"-1\"}";
	static final String OK = "{\"resault\":\"0\"}";
	static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static class User {
		String uid, email, pwd, userkey, nick = "", sex = "", bird = "";
		/** The current partner, the past partner whose data is being viewed, the uid asked for. */
		String partner, library, want;
		/** Past partners, the latest first. */
		final List<String> past = new ArrayList<String>();
	}

	/** Something written into a pair's data; mod "1" keeps it to its writer. */
	static class Item {
		int id;
		String pair, uid, mod = "0";
		LocalDateTime time = LocalDateTime.now().withNano(0);
		boolean pic;
	}

	static class Msg extends Item {
		String face, text;
	}

	static class Chk extends Item {
		String title, text, lat, lng;
	}

	static class Memo extends Item {
		String title, text;
	}

	static class Event extends Item {
		String allday, stime = "", etime = "", title, local, memo, icon;
		LocalDate start, end;
	}

	private final String picBase;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final List<Msg> msgs = new ArrayList<Msg>();
	private final List<Chk> chks = new ArrayList<Chk>();
	private final List<Memo> memos = new ArrayList<Memo>();
	private final List<Event> events = new ArrayList<Event>();
	private final Map<String, byte[]> pics = new HashMap<String, byte[]>();
	private int nextUid = 100001;
	private int nextId = 1;

	Api(String picBase) {
		this.picBase = picBase;
	}

	byte[] picture(String name) {
		return pics.get(name);
	}

	/** Answers one request: the form fields and, for a picture upload, the file by its name. */
	String handle(Map<String, String> f, Map<String, byte[]> files) {
		String action = p(f, "action");
		switch (action) {
		case "1": return signUp(p(f, "email").trim());
		case "28": return reset(p(f, "email").trim());
		case "31": return login(p(f, "email").trim(), p(f, "pwd"));
		}
		User u = users.get(p(f, "uid"));
		if (u == null)
			return FAIL;
		String pair = pairOf(u);
		switch (action) {
		case "2": return setNick(u, f);
		case "21": return editProfile(u, f);
		case "23": return profile(users.get(p(f, "targetid")));
		case "4": return ask(u, byEmail(p(f, "email").trim()));
		case "26": return u.past.contains(p(f, "pid")) ? ask(u, users.get(p(f, "pid"))) : FAIL;
		case "27": return library(u, p(f, "pid"));
		case "22": return unpair(u);
		case "25": return pastPartners(u);
		case "41": return pairState(u);
		case "200": return withdraw(u);
		case "5": return sendMsg(u, pair, f);
		case "6": return upload(u, files, "msg", msgs);
		case "7": return msgList(u, pair, null, max(f));
		case "81": return msgList(u, pair, date(p(f, "date")), Integer.MAX_VALUE);
		case "11": return checkIn(u, pair, f);
		case "12": return upload(u, files, "chk", chks);
		case "9": return chkList(u, pair, null, max(f));
		case "91": return chkList(u, pair, date(p(f, "date")), Integer.MAX_VALUE);
		case "13": return memoList(u, pair, max(f));
		case "15": return writeMemo(u, pair, f);
		case "16": return delete(u, pair, memos, p(f, "memid"));
		case "19": return writeEvent(u, pair, f);
		case "20": return delete(u, pair, events, p(f, "tskid"));
		case "17": return dayEvents(u, pair, date(p(f, "date")), max(f));
		case "18": return dayMarks(u, pair, date(p(f, "date")));
		default: return FAIL;
		}
	}

	// ---- accounts ----

	private String signUp(String email) {
		if (!email.matches(EMAIL))
			return FAIL;
		if (byEmail(email) != null)
			return reply("resault", "-1", "error_code", "10");
		User u = new User();
		u.uid = Integer.toString(nextUid++);
		u.email = email;
		u.userkey = randomText("0123456789abcdef", 32);
		users.put(u.uid, u);
		newPassword(u);
		return reply("resault", "0", "uid", u.uid, "userkey", u.userkey);
	}

	private String login(String email, String pwd) {
		User u = byEmail(email);
		if (u == null || !u.pwd.equals(pwd))
			return FAIL;
		return reply("resault", "0", "uid", u.uid, "userkey", u.userkey);
	}

	private String reset(String email) {
		User u = byEmail(email);
		if (u == null)
			return FAIL;
		newPassword(u);
		return OK;
	}

	private String setNick(User u, Map<String, String> f) {
		u.nick = p(f, "nick");
		if (f.containsKey("sex"))
			u.sex = p(f, "sex");
		return OK;
	}

	private String editProfile(User u, Map<String, String> f) {
		String email = p(f, "email").trim();
		User other = byEmail(email);
		if (!email.matches(EMAIL) || (other != null && other != u) || p(f, "pwd").isEmpty())
			return FAIL;
		u.email = email;
		u.pwd = p(f, "pwd");
		u.nick = p(f, "nick");
		u.bird = p(f, "bird");
		if (f.containsKey("sex"))
			u.sex = p(f, "sex");
		return OK;
	}

	private String profile(User t) {
		if (t == null)
			return FAIL;
		return reply("resault", "0", "nick", t.nick, "email", t.email, "pwd", t.pwd, "bird", t.bird, "sex", t.sex);
	}

	private String withdraw(User u) {
		users.remove(u.uid);
		for (User o : users.values()) {
			if (u.uid.equals(o.partner))
				o.partner = null;
			if (u.uid.equals(o.library))
				o.library = null;
			if (u.uid.equals(o.want))
				o.want = null;
			o.past.remove(u.uid);
		}
		return OK;
	}

	// ---- pairs ----

	/** u asks for t; when t has asked for u too, the two become partners. */
	private String ask(User u, User t) {
		if (t == null || t == u || u.partner != null)
			return FAIL;
		u.want = t.uid;
		if (u.uid.equals(t.want) && t.partner == null) {
			u.partner = t.uid;
			t.partner = u.uid;
			u.want = t.want = u.library = t.library = null;
			u.past.remove(t.uid);
			t.past.remove(u.uid);
		}
		return OK;
	}

	private String library(User u, String pid) {
		if (u.partner != null || !u.past.contains(pid) || !users.containsKey(pid))
			return FAIL;
		u.library = pid;
		return OK;
	}

	/** Ends the library view, or else the pair, each then being the other's past partner. */
	private String unpair(User u) {
		if (u.library != null) {
			u.library = null;
			return OK;
		}
		User t = u.partner == null ? null : users.get(u.partner);
		if (t == null)
			return FAIL;
		u.partner = t.partner = null;
		u.past.remove(t.uid);
		u.past.add(0, t.uid);
		t.past.remove(u.uid);
		t.past.add(0, u.uid);
		return OK;
	}

	private String pastPartners(User u) {
		Map<String, Object> list = new LinkedHashMap<String, Object>();
		for (String pid : u.past)
			if (users.containsKey(pid))
				list.put(Integer.toString(list.size()), map("nick", users.get(pid).nick, "pid", pid));
		return StubServer.json(list);
	}

	private String pairState(User u) {
		if (u.partner != null)
			return reply("resault", "0", "pearid", u.partner, "bind", "0");
		if (u.library != null)
			return reply("resault", "0", "pearid", u.library, "bind", "-1");
		return reply("resault", "-1", "pearid", "");
	}

	/** The key of the data u sees: that of the pair, or of the library being viewed; else null. */
	private static String pairOf(User u) {
		String other = u.partner != null ? u.partner : u.library;
		if (other == null)
			return null;
		return u.uid.compareTo(other) < 0 ? u.uid + "/" + other : other + "/" + u.uid;
	}

	private static boolean visible(Item it, User u, String pair) {
		return pair != null && it.pair.equals(pair) && (!it.mod.equals("1") || it.uid.equals(u.uid));
	}

	// ---- talk and check-ins ----

	private String sendMsg(User u, String pair, Map<String, String> f) {
		if (pair == null)
			return FAIL;
		String face = Integer.toString(Integer.parseInt(p(f, "face")));
		Msg m = newItem(new Msg(), u, pair);
		m.face = face;
		m.text = p(f, "msg");
		msgs.add(m);
		return reply("resault", "0", "msgid", Integer.toString(m.id));
	}

	private String checkIn(User u, String pair, Map<String, String> f) {
		if (pair == null)
			return FAIL;
		Double.parseDouble(p(f, "chklat"));
		Double.parseDouble(p(f, "chklng"));
		Chk c = newItem(new Chk(), u, pair);
		c.title = p(f, "chktitle");
		c.text = p(f, "chktext");
		c.lat = p(f, "chklat");
		c.lng = p(f, "chklng");
		chks.add(c);
		return reply("resault", "0", "chkid", Integer.toString(c.id));
	}

	/** Stores the picture "<id>_<kind>" of the writer's message or check-in. */
	private String upload(User u, Map<String, byte[]> files, String kind, List<? extends Item> list) {
		if (files.size() != 1)
			return FAIL;
		Map.Entry<String, byte[]> file = files.entrySet().iterator().next();
		String name = file.getKey();
		if (!name.endsWith("_" + kind))
			return FAIL;
		Item it = find(list, name.substring(0, name.length() - kind.length() - 1));
		if (it == null || !it.uid.equals(u.uid))
			return FAIL;
		pics.put(name + ".jpg", file.getValue());
		pics.put(name + "_big.jpg", file.getValue());
		it.pic = true;
		return OK;
	}

	private String picUrl(Item it, String kind, boolean big) {
		return it.pic ? picBase + it.id + "_" + kind + (big ? "_big" : "") + ".jpg" : "";
	}

	/** The pair's talk, newest first; only that day's when day is given. */
	private String msgList(User u, String pair, LocalDate day, int max) {
		Map<String, Object> list = new LinkedHashMap<String, Object>();
		for (int i = msgs.size() - 1; i >= 0 && list.size() < max; i--) {
			Msg m = msgs.get(i);
			if (visible(m, u, pair) && (day == null || m.time.toLocalDate().equals(day)))
				list.put(Integer.toString(list.size()), map("msgid", Integer.toString(m.id), "msgtime", TIME.format(m.time),
						"msgtext", m.text, "face", m.face, "msgpic", picUrl(m, "msg", false), "msgpic_big", picUrl(m, "msg", true),
						"form", m.uid.equals(u.uid) ? "0" : "1"));
		}
		return StubServer.json(list);
	}

	/** The pair's check-ins, newest first; only that day's when day is given. */
	private String chkList(User u, String pair, LocalDate day, int max) {
		Map<String, Object> list = new LinkedHashMap<String, Object>();
		for (int i = chks.size() - 1; i >= 0 && list.size() < max; i--) {
			Chk c = chks.get(i);
			if (visible(c, u, pair) && (day == null || c.time.toLocalDate().equals(day)))
				list.put(Integer.toString(list.size()), map("chkid", Integer.toString(c.id), "chktime", TIME.format(c.time),
						"chktitle", c.title, "chktext", c.text, "chkpic", picUrl(c, "chk", false), "chkpic_big", picUrl(c, "chk", true),
						"chklat", c.lat, "chklng", c.lng));
		}
		return StubServer.json(list);
	}

	// ---- memos ----

	private String memoList(User u, String pair, int max) {
		Map<String, Object> list = new LinkedHashMap<String, Object>();
		for (int i = memos.size() - 1; i >= 0 && list.size() < max; i--) {
			Memo m = memos.get(i);
			if (visible(m, u, pair))
				list.put(Integer.toString(list.size()), map("memid", Integer.toString(m.id), "memtitle", m.title,
						"memtime", TIME.format(m.time), "memmod", m.mod, "memtext", m.text, "uid", m.uid));
		}
		return StubServer.json(list);
	}

	/** memid "" writes a new memo; otherwise edits one the caller can see, keeping its writer. */
	private String writeMemo(User u, String pair, Map<String, String> f) {
		if (pair == null)
			return FAIL;
		Memo m;
		if (p(f, "memid").isEmpty()) {
			m = newItem(new Memo(), u, pair);
			memos.add(m);
		} else {
			m = find(memos, p(f, "memid"));
			if (m == null || !visible(m, u, pair))
				return FAIL;
			m.time = LocalDateTime.now().withNano(0);
		}
		m.title = p(f, "memtitle");
		m.text = p(f, "memtext");
		m.mod = p(f, "memmod").equals("1") ? "1" : "0";
		return OK;
	}

	/** Deletes a memo or event of the pair; only its writer may. */
	private String delete(User u, String pair, List<? extends Item> list, String id) {
		Item it = find(list, id);
		if (it == null || !visible(it, u, pair) || !it.uid.equals(u.uid))
			return FAIL;
		list.remove(it);
		return OK;
	}

	// ---- events ----

	/**
	 * tskid "" writes a new event; otherwise edits one the caller can see, keeping its writer. A
	 * timed event edited without new times keeps its old ones (the edit screen sends them empty).
	 */
	private String writeEvent(User u, String pair, Map<String, String> f) {
		if (pair == null)
			return FAIL;
		Event e = null;
		if (!p(f, "tskid").isEmpty()) {
			e = find(events, p(f, "tskid"));
			if (e == null || !visible(e, u, pair))
				return FAIL;
		}
		LocalDate start = date(p(f, "tskdate"));
		LocalDate end = p(f, "enddate").isEmpty() ? null : date(p(f, "enddate"));
		String allday = p(f, "tskallday").equals("0") ? "0" : "1";
		String stime = clock(p(f, "tskstime"));
		String etime = clock(p(f, "tsketime"));
		String icon = Integer.toString(Integer.parseInt(p(f, "tskicon")));
		if (allday.equals("0")) {
			stime = etime = "";
		} else if (e != null) {
			stime = stime.isEmpty() ? e.stime : stime;
			etime = etime.isEmpty() ? e.etime : etime;
		}
		if (e == null) {
			e = newItem(new Event(), u, pair);
			events.add(e);
		}
		e.start = start;
		e.end = end;
		e.allday = allday;
		e.stime = stime;
		e.etime = etime;
		e.icon = icon;
		e.title = p(f, "tsktitle");
		e.local = p(f, "tsklocal");
		e.memo = p(f, "tskmemo");
		e.mod = p(f, "tskmod").equals("1") ? "1" : "0";
		return OK;
	}

	/** The events the caller sees whose span [start, end] covers day, newest first. */
	private List<Event> covering(User u, String pair, LocalDate day) {
		List<Event> list = new ArrayList<Event>();
		for (int i = events.size() - 1; i >= 0; i--) {
			Event e = events.get(i);
			LocalDate end = e.end == null ? e.start : e.end;
			if (visible(e, u, pair) && !day.isBefore(e.start) && !day.isAfter(end))
				list.add(e);
		}
		return list;
	}

	/**
	 * Dates go out as yyyy-MM-dd (no end date: 0000-00-00), times as H:mm ("" all day), and
	 * stateDayDate as "yyyy-MM-dd H:mm", the start date and time (0:00 when there is none).
	 */
	private String dayEvents(User u, String pair, LocalDate day, int max) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("resault", "0");
		int n = 0;
		for (Event e : covering(u, pair, day)) {
			if (n >= max)
				break;
			reply.put(Integer.toString(n++), map("tskid", Integer.toString(e.id), "tskdate", e.start.toString(),
					"tskstime", e.stime, "tsketime", e.etime, "tskallday", e.allday, "tsktitle", e.title,
					"tsklocal", e.local, "tskmemo", e.memo, "tskicon", e.icon, "tskmod", e.mod,
					"tskedate", e.end == null ? "0000-00-00" : e.end.toString(),
					"stateDayDate", e.start + " " + (e.stime.isEmpty() ? "0:00" : e.stime), "tskuid", e.uid));
		}
		return n == 0 ? FAIL : StubServer.json(reply);
	}

	private String dayMarks(User u, String pair, LocalDate day) {
		List<Event> es = covering(u, pair, day);
		boolean chat = false, spot = false;
		for (Msg m : msgs)
			chat |= visible(m, u, pair) && m.time.toLocalDate().equals(day);
		for (Chk c : chks)
			spot |= visible(c, u, pair) && c.time.toLocalDate().equals(day);
		if (es.isEmpty() && !chat && !spot)
			return FAIL;
		return reply("resault", "0", "icon1", es.size() > 0 ? es.get(0).icon : "0", "icon2", es.size() > 1 ? es.get(1).icon : "0",
				"chat", chat ? "0" : "1", "spot", spot ? "0" : "1");
	}

	// ---- helpers ----

	private <T extends Item> T newItem(T it, User u, String pair) {
		it.id = nextId++;
		it.uid = u.uid;
		it.pair = pair;
		return it;
	}

	private static <T extends Item> T find(List<T> list, String id) {
		for (T it : list)
			if (Integer.toString(it.id).equals(id))
				return it;
		return null;
	}

	private User byEmail(String email) {
		for (User u : users.values())
			if (u.email.equalsIgnoreCase(email))
				return u;
		return null;
	}

	/** A date sent unpadded ("2026-3-5") or padded. */
	static LocalDate date(String s) {
		String[] p = s.trim().split("-");
		if (p.length != 3)
			throw new IllegalArgumentException("date " + s);
		return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
	}

	/** A time sent as H:m, given back as H:mm; "" stays "". */
	static String clock(String s) {
		if (s.isEmpty())
			return "";
		String[] p = s.trim().split(":");
		if (p.length != 2)
			throw new IllegalArgumentException("time " + s);
		int h = Integer.parseInt(p[0]), m = Integer.parseInt(p[1]);
		if (h < 0 || h > 23 || m < 0 || m > 59)
			throw new IllegalArgumentException("time " + s);
		return h + ":" + (m < 10 ? "0" : "") + m;
	}

	private static int max(Map<String, String> f) {
		return p(f, "max").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(p(f, "max"));
	}

	private static String p(Map<String, String> f, String key) {
		String v = f.get(key);
		return v == null ? "" : v;
	}

	private String randomText(String chars, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++)
			sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}

	/** Gives u a new password and "mails" it: two lines on standard output. */
	private void newPassword(User u) {
		u.pwd = randomText("abcdefghijkmnpqrstuvwxyz23456789", 8);
		System.out.println("MAIL To: " + u.email);
		System.out.println("MAIL Password: " + u.pwd);
		System.out.flush();
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put(kv[i].toString(), kv[i + 1]);
		return m;
	}

	private static String reply(Object... kv) {
		return StubServer.json(map(kv));
	}
}
