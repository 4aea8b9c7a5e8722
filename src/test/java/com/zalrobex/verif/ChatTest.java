/*
 * Drives the Chat activity against the local server. Each test opens a chat with KNOWN and waits
 * for a registration id. It then types, taps emoji keys, attachment buttons and back, and reads
 * the calls the server kept for KNOWN. The helpers need a fixed order: open before any view
 * lookup, and a click on an attach button before result() answers the activity it started. kept(n)
 * waits until exactly n calls have arrived. The static Chat fields messages, popup and regid are
 * read directly.
 */
package com.zalrobex.verif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import helpers.FileManager;
import helpers.InternetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import utilities.Consts;

public class ChatTest extends AppTestBase {

	Chat chat;

	void open() throws Exception {
		// The application context is handed to InternetManager before the activity is built.
		InternetManager.getInstance().setContext(app());
		chat = Robolectric.buildActivity(Chat.class, new Intent(app(), Chat.class)
				.putExtra("chatContactName", "Ann").putExtra("contactPhoneNumber", KNOWN)).setup().get();
		// open returns only once Chat.regid is filled, so later calls can be expected to carry it,
		// as the last test checks.
		await(() -> !Chat.regid.isEmpty());
	}

	void type(String text) {
		EditText content = (EditText) chat.findViewById(R.id.editEmojicon);
		content.setText(text);
		// Puts the cursor at the end, so emoji keys and backspace act after the typed text.
		content.setSelection(text.length());
	}

	/** Key i of the emoji popup; the last one is backspace. */
	static View key(int i) {
		ViewGroup keys = (ViewGroup) Chat.popup.getContentView();
		// A negative i picks the last child, backspace; an index past the end gives null, which
		// ends the key loop in the emoji test.
		return keys.getChildAt(i < 0 ? keys.getChildCount() - 1 : i);
	}

	void click(int id) {
		chat.findViewById(id).performClick();
	}

	void send() {
		click(R.id.arrowSendMessage);
	}

	List<Map<String, String>> kept(int count) throws Exception {
		// Waits for the size to equal count exactly, so one call too many makes the await time out
		// and fail.
		await(() -> server.kept(KNOWN).size() == count);
		return server.kept(KNOWN);
	}

	/** Answers the activity Chat started last for a result, as the system would. */
	void result(Intent data) {
		// Needs a prior startActivityForResult; the result is matched to the intent of that
		// request.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, data);
	}

	static File picture(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 40×30 PNG; the same bytes are also written as clip.mp4 in the bubble test.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The device's last known location. */
	static void locate() {
		// These coordinates come back in the gps upload as {"long":2.35,"lat":48.85}.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.85);
		here.setLongitude(2.35);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	static void handles(String action) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "camera";
		info.activityInfo.name = "camera.Capture";
		// Registers a fake activity for the action, so the package manager finds a handler for it.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
	}

	@Test
	public void textMessagesReachTheServerInOrder() throws Exception {
		open();
		type("hi");
		// Key 0 adds an emoji that the server receives as ##1f600##, so "hi" plus key 0 arrives as
		// "hi##1f600##".
		key(0).performClick();
		send();
		type("ok");
		send();
		type("yes");
		send();
		List<Map<String, String>> kept = kept(3);
		assertEquals("hi##1f600##", kept.get(0).get("message"));
		assertEquals("ok", kept.get(1).get("message"));
		assertEquals("yes", kept.get(2).get("message"));
		assertEquals(3, Chat.messages.size());

		// The field is expected to be empty after a send, so sending again gives the
		// message_not_empty alert.
		send();
		assertEquals(chat.getString(R.string.message_not_empty), alert());
		offline();
		type("late");
		send();
		assertEquals(chat.getString(R.string.no_internet_connection), alert());
	}

	@Test
	public void emojiPopupOpensOverTheKeyboardAndBackspaceRemovesTheEmoji() throws Exception {
		open();
		click(R.id.emoticons_button);
		// Without a keyboard on screen, the first click leaves the popup hidden.
		assertFalse(Chat.popup.isShowing());
		View root = chat.findViewById(R.id.list_parent);
		// Shrinking the root by 300 px and dispatching a global layout acts like a soft keyboard
		// opening; after that, the same click shows the popup.
		root.layout(0, 0, root.getWidth(), root.getHeight() - 300);
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		click(R.id.emoticons_button);
		assertTrue(Chat.popup.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; key(i) != null; i++) {
			assertTrue("key " + i, key(i).getWidth() > 0);
		}

		type("hi");
		key(1).performClick();
		EditText content = (EditText) chat.findViewById(R.id.editEmojicon);
		// Key 1 inserts U+1F602 as a surrogate pair; one backspace removes both chars and leaves
		// "hi".
		assertEquals("hi\uD83D\uDE02", content.getText().toString());
		key(-1).performClick();
		assertEquals("hi", content.getText().toString());
		send();
		assertEquals("hi", kept(1).get(0).get("message"));

		type("ok");
		// With no emoji at the cursor, backspace removes a single char: "ok" becomes "o".
		key(-1).performClick();
		assertEquals("o", content.getText().toString());
		send();
		assertEquals("o", kept(2).get(1).get("message"));
		type("gone");
		// Clearing the text means only the emoji is sent.
		type("");
		key(0).performClick();
		send();
		assertEquals("##1f600##", kept(3).get(2).get("message"));
	}

	@Test
	public void attachmentsAreUploadedWithTheirTypes() throws Exception {
		locate();
		Contacts.install(new String[] { "1", "Zoe Martin", "+33 6 12 34 56 78", "Zoe", "Martin" });
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		handles(MediaStore.ACTION_IMAGE_CAPTURE);
		handles(MediaStore.ACTION_VIDEO_CAPTURE);
		Robolectric.setupContentProvider(Contacts.class, "media");
		open();
		// The location is cleared and clicked before the client connects; the four kept calls
		// below come only from gallery, photo, location and contact.
		InternetManager.location = null;
		click(R.id.attachLocationButton);
		InternetManager.locationClient.connect();
		shadowOf(chat).clickMenuItem(R.id.menu_attach);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.attachLayout).getVisibility());

		click(R.id.attachGalleryButton);
		result(new Intent().setData(Uri.fromFile(picture(new File(chat.getCacheDir(), "gallery.png")))));
		click(R.id.attachVideoButton);
		result(new Intent().setData(Uri.parse("content://media/external/video/media/1")));
		click(R.id.attachContactButton);
		result(new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
		click(R.id.attachLocationButton);
		click(R.id.attachPhotoButton);
		// The camera result carries no data, so a picture is written to the file the photo button
		// prepared, and result(null) answers.
		File photo = picture(FileManager.getInstance(chat).getLastFile());
		result(null);

		StringBuilder uploads = new StringBuilder();
		for (Map<String, String> upload : kept(4)) {
			// One line per upload as "type file"; gps and contact calls have no file, so their
			// json is used instead.
			uploads.append(upload.get("type")).append(' ').append(upload.getOrDefault("file", upload.get("json"))).append('\n');
		}
		assertTrue(uploads.toString(), uploads.indexOf("image gallery.png\n") >= 0);
		assertTrue(uploads.indexOf("image " + photo.getName() + "\n") >= 0);
		assertTrue(uploads.indexOf("gps {\"long\":2.35,\"lat\":48.85}") >= 0);
		assertTrue(uploads.indexOf("\"first_name\":\"Zoe\",\"last_name\":\"Martin\",\"cell_tel\":\"+33 6 12 34 56 78\"}") >= 0);
		assertEquals(4, Chat.messages.size());
	}

	@Test
	public void pushMessageShowsAsALeftBubble() throws Exception {
		open();
		// A push broadcast with an EXTRA_MESSAGE extra is expected to become the first bubble, on
		// the left.
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory(app().getPackageName()).putExtra(Consts.EXTRA_MESSAGE, "hello"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Chat.messages.get(0).isLeftSide);
		assertEquals("hello", Chat.messages.get(0).getComment().toString());
	}

	@Test
	public void tappingBubblesOpensTheirContent() throws Exception {
		handles(MediaStore.ACTION_VIDEO_CAPTURE);
		open();
		click(R.id.attachGalleryButton);
		result(new Intent().setData(Uri.fromFile(picture(new File(chat.getCacheDir(), "gallery.png")))));
		Uri video = Uri.fromFile(picture(new File(chat.getCacheDir(), "clip.mp4")));
		click(R.id.attachVideoButton);
		result(new Intent().setData(video));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) chat.findViewById(R.id.chatListView);

		// Row 0 is the gallery image, which opens a dialog; row 1 is the video, which starts
		// ACTION_VIEW on its file Uri.
		list.getChildAt(0).findViewById(R.id.message_image).performClick();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.imageView1));
		list.getChildAt(1).findViewById(R.id.message_image).performClick();
		Intent view = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(video, view.getData());
	}

	@Test
	public void closingSendsTheCloseCallOnlyWhenTheChatHasMessages() throws Exception {
		open();
		// Without any message, confirming back only finishes the activity; once a message was
		// sent, the back arrow also sends close_bridge as the second call.
		chat.onBackPressed();
		confirm();
		assertTrue(chat.isFinishing());

		open();
		type("bye");
		send();
		kept(1);
		click(R.id.backArrow);
		confirm();
		assertEquals("close_bridge", kept(2).get(1).get("call"));
		assertTrue(chat.isFinishing());
	}

	@Test
	public void registrationIdIsMadeOnceAndCarriedByEveryCall() throws Exception {
		locate();
		open();
		String regid = Chat.regid;
		// A second open keeps the same id, and every later call (message, gps, close) carries it.
		open();
		assertEquals(regid, Chat.regid);
		type("hi");
		send();
		kept(1);
		click(R.id.attachLocationButton);
		kept(2);
		chat.onBackPressed();
		confirm();
		for (Map<String, String> call : kept(3)) {
			assertEquals(regid, call.get("regid"));
		}
	}
}
