package com.dorridex.HollywoodTicker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import videofeed.VideoFeedServer;

/**
 * The start, doing the host's part and no more: starts the web API's stand-in on 127.0.0.1 with
 * the catalogue named by -Dcatalogue (stubs/sample-catalogue.tsv by default), points the JVM's
 * proxy at it, runs the app from SplashActivity into the home screen under Robolectric, lets the
 * rows load, prints what the screen shows and stops.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	public static VideoFeedServer server;

	@Test
	public void start() throws Exception {
		startServer(System.getProperty("catalogue", "stubs/sample-catalogue.tsv"));
		ListView rows = (ListView) openHome().findViewById(R.id.homeList);
		// Rows appear before their videos load, so wait for the first row's cells.
		waitFor(() -> rows.getChildCount() > 0 && ((ViewGroup) rows.getChildAt(0).findViewById(R.id.cell)).getChildCount() > 0);
		for (int r = 0; r < rows.getChildCount(); r++) {
			View row = rows.getChildAt(r);
			// Each row loads on its own, so wait for each row in turn.
			waitFor(() -> ((ViewGroup) row.findViewById(R.id.cell)).getChildCount() > 0);
			StringBuilder line = new StringBuilder(((TextView) row.findViewById(R.id.rowTitle)).getText() + ":");
			ViewGroup cells = (ViewGroup) row.findViewById(R.id.cell);
			for (int c = 0; c < cells.getChildCount(); c++) {
				TextView title = (TextView) cells.getChildAt(c).findViewById(R.id.vodTitle);
				// A cell without a video title is an action cell, so its action title is printed
				// instead.
				line.append(" [").append(title != null ? title.getText() : ((TextView) cells.getChildAt(c).findViewById(R.id.actionTitle)).getText()).append("]");
			}
			System.out.println(line);
		}
		server.stop();
	}

	/** Starts the web API's stand-in and points the JVM's proxy, and the device's media player, at it. */
	public static void startServer(String catalogue) throws Exception {
		server = new VideoFeedServer(Paths.get(catalogue));
		// Every plain http request, whatever host its url names, goes to the local server.
		// start(0) picks a free port and returns it.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
		// Any media source reports a duration of 60000 ms and prepares with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** Runs the app from its launcher activity until the home screen opens. */
	public static MainActivity openHome() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash screen opens the home screen only after its request replies.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent home = shadowOf(splash).getNextStartedActivity();
		// Robolectric records started activities without running them, so the home screen is built
		// from the recorded intent.
		return Robolectric.buildActivity(MainActivity.class, home).setup().get();
	}

	/** Lets the main looper and the background requests run until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		// Gives up after 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs the tasks posted to the main thread, including DataManager replies.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				// Gives the DataManager thread time to finish requests.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
