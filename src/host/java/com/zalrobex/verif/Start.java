package com.zalrobex.verif;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.AppServer;

/**
 * The app's start here, where Robolectric is its host: starts the server replacement, points the
 * app at it, builds the launcher activity WelcomePage, lets its timers run, follows the intent it
 * starts into MainActivity, and writes a PNG of each screen under target/screens.
 * Run: mvn -B test -Dtest=Start [-Dregistered=33612345678,447911123456]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		AppServer server = new AppServer(0,
				Arrays.asList(System.getProperty("registered", "").split(",")));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		try {
			launch();
		} finally {
			server.stop();
		}
	}

	/** Runs WelcomePage until it hands over, and returns the MainActivity it started. */
	public static MainActivity launch() throws Exception {
		WelcomePage welcome = Robolectric.buildActivity(WelcomePage.class).setup().get();
		screenshot(welcome, "welcome");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		screenshot(main, "main");
		return main;
	}

	public static void screenshot(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
