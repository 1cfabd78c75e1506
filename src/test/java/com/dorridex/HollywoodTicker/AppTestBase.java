/*
 * Base of the Robolectric tests. Before each test it resets the static login, ad and dialog state,
 * gives the app a new DataManager and starts the local server on the test catalogue; after each
 * test it stops the server. The helpers drive the app as a user would, tapping cells, menu items
 * and dialog buttons. They poll AppStart.waitFor until a background reply has changed the screen
 * or GlobalObject.
 */
package com.dorridex.HollywoodTicker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorridex.datamanager.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Starts the web API's stand-in with the tests' catalogue and resets the app's static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected MainActivity home;

	@Before
	public void startServer() throws Exception {
		GlobalObject.appCtx = null;
		GlobalObject.uid = 0;
		GlobalObject.sessionId = "";
		GlobalObject.uname = "Guest";
		GlobalObject.AdCount = 0;
		// A new DataManager ensures no loaded pages or favourites carry over from an earlier test.
		GlobalObject.dataManagerObj = new DataManager();
		MainActivity.reloadViews = false;
		// Utilities keeps its progress dialog in a static field, which would otherwise still hold
		// a dialog from an earlier test's activity.
		ReflectionHelpers.setStaticField(Utilities.class, "progressdialog", null);
		System.clearProperty("cast.devices");
		AppStart.startServer("src/test/resources/test-catalogue.tsv");
	}

	@After
	public void stopServer() {
		AppStart.server.stop();
	}

	protected MainActivity startHome() {
		home = AppStart.openHome();
		return home;
	}

	/** The cells of a home row, once its videos have loaded. */
	protected ViewGroup row(int index) {
		ListView rows = (ListView) home.findViewById(R.id.homeList);
		// Waits until the row exists and a loaded page has filled its cells; waitFor throws after
		// 20 s.
		AppStart.waitFor(() -> rows.getChildCount() > index && cells(rows.getChildAt(index)).getChildCount() > 0);
		return cells(rows.getChildAt(index));
	}

	private static ViewGroup cells(View row) {
		return (ViewGroup) row.findViewById(R.id.cell);
	}

	/** Taps a home cell and opens the player with the intent that it sends. */
	protected MediaPlayerActivity play(int row, int cell) {
		row(row).getChildAt(cell).performClick();
		// Under Robolectric the tap only records the started intent, so the player is built from
		// that intent here.
		Intent intent = shadowOf(home).getNextStartedActivity();
		MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
		idle();
		return player;
	}

	protected static void prepared(Activity player) {
		// Calls the VideoView's prepared listener directly, passing a null MediaPlayer.
		shadowOf((VideoView) player.findViewById(R.id.videoView)).getOnPreparedListener().onPrepared(null);
		idle();
	}

	/** The player's info bar icons, once the video's info has loaded. */
	protected static ViewGroup icons(Activity player, int count) {
		ViewGroup icons = (ViewGroup) player.findViewById(R.id.rightinfosec);
		AppStart.waitFor(() -> icons.getChildCount() == count);
		return icons;
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String message() {
		return String.valueOf(shadowOf(dialog()).getMessage());
	}

	/** Fills the latest dialog's user name, password and email fields and presses its first button. */
	protected static void fill(String... values) {
		int[] ids = {R.id.username_edit, R.id.password_edit, R.id.email_edit};
		// Fills as many fields as values are given, in the order user name, password, email;
		// fill() with no values only presses the button, as logout does.
		for (int i = 0; i < values.length; i++)
			((EditText) dialog().findViewById(ids[i])).setText(values[i]);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected void register(String name) {
		shadowOf(home).clickMenuItem(R.id.action_register);
		fill(name, "secret", name + "@example.com");
		// Registration sets uid on the worker thread, so the test polls until it is non-zero.
		AppStart.waitFor(() -> GlobalObject.uid != 0);
	}

	/** Logs out through the menu's logout dialog. */
	protected void logout() {
		shadowOf(home).clickMenuItem(R.id.action_login);
		fill();
		AppStart.waitFor(() -> GlobalObject.uid == 0);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static int background(View v) {
		// Returns the drawable resource id the background was created from, e.g. to tell
		// R.drawable.add from R.drawable.remove.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	protected static void idle() {
		// waitFor with a condition that is already true idles the main looper once and returns.
		AppStart.waitFor(() -> true);
	}

	protected static void idleFor(long ms) {
		// Advances the main looper's clock by ms, running the posts that fall due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
