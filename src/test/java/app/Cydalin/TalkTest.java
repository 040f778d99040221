/*
 * Exercises the Talk screen against the stub server, with two accounts writing messages straight
 * to it. Rows are built through the chat list's adapter; each helper reads a row's text, face
 * resource or picture size. Sending runs through the composer: typed keys enable the send button,
 * and a face from Talk2 and a picture from the gallery or camera are fed back as activity results.
 * A send is then awaited until the next poll returns the message. Other tests point the app at a
 * server URL that cannot be reached, to cover loads, polls and sends that fail.
 */
package app.Cydalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import jp.co.dorvalio.app.cydalin.Accounts;
import jp.co.dorvalio.app.cydalin.R;
import jp.co.dorvalio.app.cydalin.StubServerProcess;
import jp.co.dorvalio.app.cydalin.Ui;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Talk against the stub server: the pair's messages, polling, more, sending with face and picture. */
@RunWith(RobolectricTestRunner.class)
public class TalkTest {

	/** The gallery's row for a picked picture: MediaStore's columns, the file name in column 3. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data", "_size", "_display_name" });
			c.addRow(new Object[] { 1, "/sdcard/DCIM/beach.jpg", 1000, "beach.jpg" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Kept so close can stop the screen, whose polling would otherwise keep running into the next
	 * test.
	 */
	private ActivityController<Talk> controller;

	@BeforeClass
	public static void server() throws Exception {
		StubServerProcess.ensureStarted();
	}

	@After
	public void close() {
		if (controller != null)
			controller.pause().stop().destroy();
	}

	private Talk open(Accounts who, Accounts partner) {
		who.signIn(RuntimeEnvironment.getApplication(), partner.uid);
		controller = Robolectric.buildActivity(Talk.class).setup();
		return controller.get();
	}

	/**
	 * Footer views are left out, so only message rows count; before the first load the adapter is
	 * null and the list is empty.
	 */
	private static List<View> rows(Talk talk) {
		ListView list = talk.findViewById(R.id.chat_list);
		Adapter adapter = list.getAdapter();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++)
			rows.add(adapter.getView(i, null, list));
		return rows;
	}

	private static String text(View row, int id) {
		TextView view = row.findViewById(id);
		// null when the row has no such view, since own and partner rows use different ids.
		return view == null ? null : view.getText().toString();
	}

	private static int face(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static Bitmap picture(View view, int id) {
		Drawable d = ((ImageView) view.findViewById(id)).getDrawable();
		// null for anything other than a bitmap, such as an empty picture view.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	private static String size(Bitmap bmp) {
		return bmp == null ? null : bmp.getWidth() + "x" + bmp.getHeight();
	}

	/** Types on the keyboard; '\b' deletes. */
	private static void type(EditText edit, String text) {
		for (char ch : text.toCharArray()) {
			// Letters map to their key code by name, so 'o' becomes KEYCODE_O; only '\b' is
			// special and sends KEYCODE_DEL.
			int code = ch == '\b' ? KeyEvent.KEYCODE_DEL : KeyEvent.keyCodeFromString("KEYCODE_" + Character.toUpperCase(ch));
			edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
	}

	private static byte[] jpeg(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A plain JPEG of the given size, so the tests can check how the screen scales it.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	private static EditText compose(Talk talk) {
		// The first field opens the composer; text is typed into the second.
		talk.findViewById(R.id.editText1).performClick();
		return talk.findViewById(R.id.editText2);
	}

	/** Picks "Choose from gallery" (0) or "Take a photo" (1) and returns what the screen started. */
	private static Intent photo(Talk talk, int item) {
		talk.findViewById(R.id.cameraBtn).performClick();
		// The camera button opens a list dialog, and the chosen item starts the picker or the
		// camera.
		shadowOf(Ui.dialog()).clickOnItem(item);
		return shadowOf(talk).getNextStartedActivity();
	}

	/** Sends and waits for the next poll to bring the message back, its picture loaded. */
	private static View sendAndPoll(Talk talk, int rowsAfter) throws InterruptedException {
		talk.findViewById(R.id.sendBtn).performClick();
		// The send shows first with the loading bitmap; the wait lasts until the poll replaced it,
		// so size checks see the real picture.
		Ui.waitFor(() -> rows(talk).size() == rowsAfter && picture(rows(talk).get(0), R.id.self_pict) != talk.loadbmp);
		return rows(talk).get(0);
	}

	@Test
	public void talkShowsThePairsMessagesAndSendsOneWithFaceAndPicture() throws Exception {
		Accounts[] pair = Accounts.couple();
		pair[1].call("action", "5", "face", "3", "msg", "Hello from Ben");
		pair[0].call("action", "5", "face", "2", "msg", "Hi Ben");

		Talk talk = open(pair[0], pair[1]);
		// Two messages, newest on top: a's own row 0, then b's row 1.
		Ui.waitFor(() -> rows(talk).size() == 2);
		View mine = rows(talk).get(0), his = rows(talk).get(1);
		assertEquals("Hi Ben", text(mine, R.id.self_detail));
		// A message sent with face "2" shows face_icon_2.
		assertEquals(R.drawable.face_icon_2, face(mine, R.id.self_face));
		assertEquals("Hello from Ben", text(his, R.id.partner_detail));
		assertEquals(R.drawable.face_icon_3, face(his, R.id.partner_face));

		EditText edit = compose(talk);
		Button send = talk.findViewById(R.id.sendBtn);
		// Send is disabled while the composer is empty, enabled with text and disabled again once
		// both letters are deleted.
		assertFalse(send.isEnabled());
		type(edit, "ok");
		assertTrue(send.isEnabled());
		type(edit, "\b\b");
		assertFalse(send.isEnabled());
		type(edit, "look");

		talk.findViewById(R.id.faceBtn).performClick();
		Intent choose = Ui.started(talk, Talk2.class);
		Talk2 faces = Ui.start(Talk2.class, choose);
		faces.findViewById(R.id.faceBtn5).performClick();
		assertTrue(faces.isFinishing());
		// The face screen's result is handed back by hand, as Robolectric does not deliver it.
		shadowOf(talk).receiveResult(choose, shadowOf(faces).getResultCode(), shadowOf(faces).getResultIntent());

		Intent pick = photo(talk, 0);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Robolectric.setupContentProvider(Gallery.class, "gallery.test");
		Uri picked = Uri.parse("content://gallery.test/images/1");
		byte[] beach = jpeg(800, 600);
		shadowOf(talk.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(beach));
		shadowOf(talk).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("beach.jpg", ((TextView) talk.findViewById(R.id.text_pict)).getText().toString());
		String chosen = size(picture(talk.findViewById(R.id.edit), R.id.selected_pict));
		// The 800x600 picture is shown at 266x200, a third of each side with the fraction dropped.
		assertEquals("266x200", chosen);

		View sent = sendAndPoll(talk, 3);
		assertEquals("look", text(sent, R.id.self_detail));
		assertEquals(R.drawable.face_icon_5, face(sent, R.id.self_face));
		assertEquals(chosen, size(picture(sent, R.id.self_pict)));
		// Sending clears the composer, so send is disabled again.
		assertFalse(send.isEnabled());

		((ListView) talk.findViewById(R.id.chat_list)).performItemClick(sent, 0, 0);
		Intent big = Ui.started(talk, showImage.class);
		// Tapping the sent row opens the large picture, whose id ends in "_msg_big.jpg".
		assertTrue(big.getStringExtra("id"), big.getStringExtra("id").endsWith("_msg_big.jpg"));
		showImage shown = Ui.start(showImage.class, big);
		// The large picture loads in the background, so it is awaited before its size is read.
		Ui.waitFor(() -> picture(shown.getWindow().getDecorView(), R.id.img) != null);
		assertEquals(chosen, size(picture(shown.getWindow().getDecorView(), R.id.img)));
	}

	@Test
	public void moreAddsOlderMessagesBelowAndAPollBringsThePartnersNewOneOnTop() throws Exception {
		Accounts[] pair = Accounts.couple();
		pair[1].call("action", "5", "face", "1", "msg", "first");
		for (int i = 2; i <= 52; i++)
			pair[0].call("action", "5", "face", "1", "msg", "m" + i);

		Talk talk = open(pair[0], pair[1]);
		// 51 own messages and one of b's; the first load shows the newest 50, m52 down to m3.
		Ui.waitFor(() -> rows(talk).size() == 50);
		assertEquals("m3", text(rows(talk).get(49), R.id.self_detail));

		talk.findViewById(R.id.moreBtn).performClick();
		Ui.waitFor(() -> rows(talk).size() == 52);
		// more adds the two oldest below: m2, then b's "first".
		assertEquals("m2", text(rows(talk).get(50), R.id.self_detail));
		assertEquals("first", text(rows(talk).get(51), R.id.partner_detail));

		pair[1].call("action", "5", "face", "7", "msg", "news");
		// The poll puts b's new message on top without a reload.
		Ui.waitFor(() -> rows(talk).size() == 53);
		assertEquals("news", text(rows(talk).get(0), R.id.partner_detail));
		assertEquals(R.drawable.face_icon_7, face(rows(talk).get(0), R.id.partner_face));
	}

	@Test
	public void theCameraPictureComesFromTheOutputUriOrElseTheDataExtra() throws Exception {
		Accounts[] pair = Accounts.couple();
		Talk talk = open(pair[0], pair[1]);
		type(compose(talk), "snap");

		Intent shot = photo(talk, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		shadowOf(talk).receiveResult(shot, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		assertEquals("64x48", size(picture(talk.findViewById(R.id.edit), R.id.selected_pict)));

		shot = photo(talk, 1);
		Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		byte[] taken = jpeg(640, 480);
		shadowOf(talk.getContentResolver()).registerInputStreamSupplier(output, () -> new ByteArrayInputStream(taken));
		shadowOf(talk).receiveResult(shot, Activity.RESULT_OK, null);
		// With a file at the output URI and no data extra, the file is read and the 640x480
		// picture becomes 320x240.
		assertEquals("320x240", size(picture(talk.findViewById(R.id.edit), R.id.selected_pict)));

		View sent = sendAndPoll(talk, 1);
		assertEquals("snap", text(sent, R.id.self_detail));
		assertEquals("320x240", size(picture(sent, R.id.self_pict)));
	}

	@Test
	public void aSoftKeyboardEnablesSendAndOnlyTheShownFaceAndPictureAreSent() throws Exception {
		Accounts[] pair = Accounts.couple();
		Talk talk = open(pair[0], pair[1]);
		// Text committed through an input connection, as a soft keyboard sends it, must enable
		// send as key presses do.
		compose(talk).onCreateInputConnection(new EditorInfo()).commitText("one", 1);
		assertTrue(talk.findViewById(R.id.sendBtn).isEnabled());

		// A gallery whose provider gives no row for the picture.
		Intent pick = photo(talk, 0);
		Uri picked = Uri.parse("content://nothing.test/images/1");
		byte[] beach = jpeg(800, 600);
		shadowOf(talk.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(beach));
		// No provider answers this URI, so the name cannot be looked up, yet the picture is still
		// read from the stream and shown.
		shadowOf(talk).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("266x200", size(picture(talk.findViewById(R.id.edit), R.id.selected_pict)));
		talk.findViewById(R.id.delete_pict).performClick();
		// The deleted picture is not sent with the message.
		assertNull(picture(sendAndPoll(talk, 1), R.id.self_pict));

		compose(talk);
		talk.findViewById(R.id.faceBtn).performClick();
		shadowOf(talk).receiveResult(Ui.started(talk, Talk2.class), Activity.RESULT_OK, new Intent().putExtra("face", 5));
		shadowOf(talk).receiveResult(photo(talk, 1), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		// Back closes the composer with the face and picture chosen in it, so the message typed
		// next is sent with face_icon_1 and no picture.
		talk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		type(compose(talk), "two");
		View sent = sendAndPoll(talk, 2);
		assertEquals("two", text(sent, R.id.self_detail));
		assertEquals(R.drawable.face_icon_1, face(sent, R.id.self_face));
		assertNull(picture(sent, R.id.self_pict));
	}

	@Test
	public void aPollAfterAFailedLoadBringsEveryNewMessageFromTheDefaultServer() throws Exception {
		Accounts[] pair = Accounts.couple();
		pair[0].signIn(RuntimeEnvironment.getApplication(), pair[1].uid);
		Ui.pref().edit().putString("url", "https://service.example:1/api/index.php/ServiceController/getServiceName").commit();
		controller = Robolectric.buildActivity(Talk.class).setup();
		// The first load fails against the unreachable URL and shows one dialog.
		Ui.waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);
		// Removing the URL sends later polls back to the default server, where the two new
		// messages wait.
		Ui.pref().edit().remove("url").commit();
		pair[1].call("action", "5", "face", "1", "msg", "one");
		pair[1].call("action", "5", "face", "2", "msg", "two");
		Ui.waitFor(() -> rows(controller.get()).size() == 2);
		// Both arrive in one poll, newest on top.
		assertEquals("two", text(rows(controller.get()).get(0), R.id.partner_detail));
		assertEquals("one", text(rows(controller.get()).get(1), R.id.partner_detail));
	}

	@Test
	public void aMessageThatCouldNotBeSentStaysInTheComposer() throws Exception {
		Accounts[] pair = Accounts.couple();
		pair[1].call("action", "5", "face", "1", "msg", "hi");
		Talk talk = open(pair[0], pair[1]);
		Ui.waitFor(() -> rows(talk).size() == 1);
		Ui.pref().edit().putString("url", "https://service.example:1/api/index.php/ServiceController/getServiceName").commit();
		EditText edit = compose(talk);
		type(edit, "hello");
		talk.findViewById(R.id.sendBtn).performClick();
		// The failed send shows one dialog, and the typed text and enabled button stay, so the
		// user can send again.
		Ui.waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);
		assertEquals("hello", edit.getText().toString());
		assertTrue(talk.findViewById(R.id.sendBtn).isEnabled());
	}

	@Test
	public void anUnreachableServerAlertsForTheLoadAndOnceForThePollWhichThenStops() throws Exception {
		Accounts[] pair = Accounts.couple();
		pair[0].signIn(RuntimeEnvironment.getApplication(), pair[1].uid);
		RuntimeEnvironment.getApplication().getSharedPreferences("Cydalin", 0).edit()
				.putString("url", "https://service.example:1/api/index.php/ServiceController/getServiceName").commit();
		controller = Robolectric.buildActivity(Talk.class).setup();
		// One dialog for the failed load and one for the first failed poll.
		Ui.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
		long end = System.currentTimeMillis() + 6000;
		// The main looper is run for six seconds, so any further poll that ran would add a dialog.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Still two dialogs: the poll stopped after its first alert.
		assertEquals(2, shown.size());
		for (Dialog alert : shown)
			assertEquals("Network error|Could not connect. Please check your connection and try again.",
					Ui.dialogText((AlertDialog) alert));
	}
}
