/*
 * Gives each Robolectric test a fresh local server and helpers to drive the app. Before every test
 * it starts AppServer on a port the system picks, with KNOWN as the only number it treats as
 * known. It routes plain http traffic through that server with the proxy properties and empties
 * the three static contact lists of InternetManager. After each test it stops the server and drops
 * the properties. Static helpers cut the network, run the main looper until a condition holds, and
 * read or confirm the latest alert; Contacts is a fake provider that subclasses register through
 * install.
 */
package com.zalrobex.verif;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import helpers.InternetManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.AppServer;

/** Starts the server replacement on a free port and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * The one number the server knows, in international form without '+'; a French 06 12 34 56 78
	 * is expected to be stored as exactly this.
	 */
	static final String KNOWN = "33612345678";
	AppServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server take any free port, which port() then reports for the proxy
		// setting below.
		server = new AppServer(0, Arrays.asList(KNOWN));
		// The JVM's http.proxyHost and http.proxyPort properties send plain http requests through
		// the local server, whatever host the app names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// These lists are static and outlive activities, so without clearing, contacts from one
		// test would show up in the next.
		InternetManager.fullContactList.clear();
		InternetManager.verifiedContactList.clear();
		InternetManager.unverifiedContactList.clear();
	}

	@After
	public void stopServer() {
		// The properties are cleared as well, so no later code keeps sending requests to a port
		// that is closed.
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * With no active network info, connectivity checks report no network; the tests use this to
	 * reach the no-internet alerts.
	 */
	static void offline() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/** Runs the main looper while background work goes on, until done holds. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls at most 500 times at 10 ms each, about five seconds; each round idles the main
		// looper so that work posted back to the main thread runs.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test when the condition is still false after the last round, instead of
		// returning quietly.
		assertTrue(done.getAsBoolean());
	}

	static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when there is no alert or it was dismissed, so callers can wait with
		// await(() -> alert() != null).
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	/** Clicks OK on the latest alert. */
	static void confirm() {
		// Needs an alert to exist; idling afterwards runs the click's handlers before the caller
		// asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The phone's contacts (rows of contact id, name, number, given name, family name) and the
	 * media scanner, which answers a file's own Uri.
	 */
	public static class Contacts extends ContentProvider {
		/**
		 * Static, because Robolectric builds the provider instance itself; install must fill it
		 * before any query.
		 */
		static List<String[]> rows;
		/**
		 * Column order of each row; query looks up projection names here, and names not in the
		 * list get null.
		 */
		static final List<String> COLUMNS = Arrays.asList("contact_id", "display_name", "data1", "data2", "data3");

		static void install(String[]... contacts) {
			rows = Arrays.asList(contacts);
			// Registered under the contacts authority; ChatTest also registers the same class
			// under "media".
			Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			String id = args != null ? args[0] : uri.getLastPathSegment();
			for (String[] row : rows) {
				// A non-numeric id, such as the "contacts" segment of a plain listing, lets every
				// row through; a numeric id keeps only the row whose contact id equals it.
				if (!id.matches("[0-9]+") || id.equals(row[0])) {
					Object[] values = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						int column = COLUMNS.indexOf(projection[i]);
						// For example, the projection {display_name, photo_uri} on Zoe's row gives
						// {Zoe, null}.
						values[i] = column < 0 ? null : row[column];
					}
					cursor.addRow(values);
				}
			}
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Whatever method is called, the answer is a file Uri for the path given as arg,
			// stored under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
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
}
