/*
 * Checks the branches that the end-to-end jobs rest on: paging and wrap-around in the player,
 * favourite marks across login and logout, the ad counter and probability, account and search
 * validation, failed requests and choice among several cast devices. Each test starts from the
 * home screen through AppTestBase's helpers. Private state that no view exposes (the player's
 * MediaController, Utilities' progress dialog, the cast object's API client) is read with
 * ReflectionHelpers. Failure paths stop AppStart.server and start it again at the end so that the
 * requests that follow can be answered.
 */
package com.dorridex.HollywoodTicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorridex.datamanager.Object_Vods;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;


/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest extends AppTestBase {

	/**
	 * Returns the Robolectric shadow of the player's VideoView, through which the loaded path and
	 * the completion and error listeners are read.
	 */
	private static ShadowVideoView video(MediaPlayerActivity player) {
		return shadowOf((VideoView) player.findViewById(R.id.videoView));
	}

	private static void press(MediaPlayerActivity player, String button) {
		// The MediaController sits in the player's private field mediaCtrlInst, and its prev and
		// next buttons carry the platform's own ids, so "next" resolves to android's next id.
		MediaController controller = ReflectionHelpers.getField(player, "mediaCtrlInst");
		controller.findViewById(Resources.getSystem().getIdentifier(button, "id", "android")).performClick();
	}

	@Test
	public void playerFetchesTheNextPageNearTheEndOfTheList() {
		startHome();
		// Index 9 is the last of the ten videos the player was given, which makes it fetch the
		// next page.
		MediaPlayerActivity player = play(0, 9);
		// The wait is on the data manager's list for the feed URL, which grows from ten to twelve
		// once the second page is in.
		AppStart.waitFor(() -> GlobalObject.dataManagerObj.fetchCompleteVodList(player.getIntent().getStringExtra("url")).size() == 12);
		idle();
		press(player, "next");
		// Next from index 9 reaches the eleventh video only because that page has been merged into
		// the player's list.
		assertEquals("http://media.example/11.mp4", video(player).getVideoPath());

		// the home row's "More videos" then brings the videos that follow its own ten
		ViewGroup news = row(0);
		// The home row still holds only its own ten, so its More cell stays at index 10 and brings
		// News 11 there.
		news.getChildAt(10).performClick();
		AppStart.waitFor(() -> news.getChildCount() == 13);
		assertEquals("News 11", ((TextView) news.getChildAt(10).findViewById(R.id.vodTitle)).getText().toString());
	}

	@Test
	public void playerWrapsRoundOnEndPreviousNextAndError() {
		startHome();
		MediaPlayerActivity player = play(1, 2);
		// Index 2 is the last of the row's three videos, so completion wraps to the first.
		assertEquals("http://media.example/23.mp4", video(player).getVideoPath());
		video(player).getOnCompletionListener().onCompletion(new MediaPlayer());
		assertEquals("http://media.example/21.mp4", video(player).getVideoPath());
		// Previous from the first wraps back to the last, and next from the last returns to the
		// first.
		press(player, "prev");
		assertEquals("http://media.example/23.mp4", video(player).getVideoPath());
		press(player, "next");
		assertEquals("http://media.example/21.mp4", video(player).getVideoPath());
		// A playback error shows a toast and skips to the next video, here the second.
		video(player).getOnErrorListener().onError(new MediaPlayer(), 1, 0);
		assertEquals("Skipping to Next Video", ShadowToast.getTextOfLatestToast());
		assertEquals("http://media.example/22.mp4", video(player).getVideoPath());
	}

	@Test
	public void playlistOfAShorterListAfterALongerOne() {
		startHome();
		MediaPlayerActivity first = play(0, 8);
		icons(first, 4).getChildAt(2).performClick();
		icons(first, 4).getChildAt(2).performClick();
		MediaPlayerActivity second = play(1, 0);
		icons(second, 4).getChildAt(2).performClick();
		icons(second, 4).getChildAt(2).performClick();
		// The second player's playlist lists only its own three videos, with none left over from
		// the ten of the first player.
		assertEquals(3, ((ViewGroup) second.findViewById(R.id.playlistContent)).getChildCount());
	}

	@Test
	public void favouriteMarksFollowLoginAndLogout() {
		startHome();
		register("eve");
		View mark = row(1).getChildAt(0).findViewById(R.id.favInd);
		mark.performClick();
		AppStart.waitFor(() -> background(mark) == R.drawable.remove);
		logout();
		// Logging out resets every mark to add, though the favourite is still stored for eve.
		AppStart.waitFor(() -> background(row(1).getChildAt(0).findViewById(R.id.favInd)) == R.drawable.add);
		// logged out, the mark asks for a login first; after it the next tap removes the favourite
		row(1).getChildAt(0).findViewById(R.id.favInd).performClick();
		fill("eve", "secret");
		// After the login the favourites are read again, so the mark goes back to remove before
		// the next tap clears it.
		AppStart.waitFor(() -> GlobalObject.uid != 0 && background(row(1).getChildAt(0).findViewById(R.id.favInd)) == R.drawable.remove);
		row(1).getChildAt(0).findViewById(R.id.favInd).performClick();
		AppStart.waitFor(() -> background(row(1).getChildAt(0).findViewById(R.id.favInd)) == R.drawable.add);
		// Each request closes the shared progress dialog, so none is left open after the round
		// trips.
		assertNull(ReflectionHelpers.getStaticField(Utilities.class, "progressdialog"));
	}

	@Test
	public void playerFavouriteLogsInFirstThenAddsAndRemoves() {
		startHome();
		register("fay");
		logout();
		MediaPlayerActivity player = play(1, 1);
		AppStart.waitFor(() -> player.findViewById(R.id.playerFavIconId) != null);
		player.findViewById(R.id.playerFavIconId).performClick();
		fill("fay", "wrong");
		// A wrong password shows the player's own error message and leaves the user logged out.
		AppStart.waitFor(() -> "Invalid username/passowrd".equals(message()));
		player.findViewById(R.id.playerFavIconId).performClick();
		fill("fay", "secret");
		View icon = player.findViewById(R.id.playerFavIconId).findViewById(R.id.player_icon);
		// The player's icon uses its own drawables, rmv_favorite and add_fav, not the home row's
		// add and remove.
		AppStart.waitFor(() -> background(icon) == R.drawable.rmv_favorite);
		assertEquals("This video has been added to your favorites", ShadowToast.getTextOfLatestToast());
		player.findViewById(R.id.playerFavIconId).performClick();
		AppStart.waitFor(() -> background(icon) == R.drawable.add_fav);
	}

	@Test
	public void adIntervalCountsEveryVideoAndWraps() {
		startHome();
		GlobalObject.showAds = true;
		GlobalObject.AdInterval = 2;
		MediaPlayerActivity player = play(1, 0);
		View section = player.findViewById(R.id.mediaPlayerSec);
		// Trace with AdInterval 2: AdCount is 1 after the first video; the first completion leaves
		// the section visible and AdCount at 0; the second completion hides the section for an ad.
		assertEquals(1, GlobalObject.AdCount);
		video(player).getOnCompletionListener().onCompletion(new MediaPlayer());
		assertEquals(View.VISIBLE, section.getVisibility());
		assertEquals(0, GlobalObject.AdCount);
		video(player).getOnCompletionListener().onCompletion(new MediaPlayer());
		assertEquals(View.GONE, section.getVisibility());
		// The ad reports itself finished on a later pass of the main looper, and the section then
		// returns with the third video.
		idle();
		assertEquals(View.VISIBLE, section.getVisibility());
		assertEquals("http://media.example/23.mp4", video(player).getVideoPath());
	}

	@Test
	public void adProbabilityNineAlwaysShowsAnAdAndBelowZeroNever() {
		startHome();
		GlobalObject.showAds = true;
		// AdProbability is read at each change of video: 9 at the start, then -1 lets the first
		// completion pass with the section visible, and 9 again hides it for an ad.
		GlobalObject.AdProbability = 9;
		MediaPlayerActivity player = play(1, 0);
		View section = player.findViewById(R.id.mediaPlayerSec);
		GlobalObject.AdProbability = -1;
		video(player).getOnCompletionListener().onCompletion(new MediaPlayer());
		assertEquals(View.VISIBLE, section.getVisibility());
		GlobalObject.AdProbability = 9;
		video(player).getOnCompletionListener().onCompletion(new MediaPlayer());
		assertEquals(View.GONE, section.getVisibility());
	}

	@Test
	public void serverDownAtStartShowsErrorThree() throws Exception {
		// With the server down before the splash opens, its first request fails, an error dialog
		// appears and no other screen is started.
		AppStart.server.stop();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppStart.waitFor(() -> dialog() != null);
		assertEquals("Failed to connect to server. Please check your internet connection or try again after some time", message());
		assertNull(shadowOf(splash).getNextStartedActivity());
		AppStart.server.start(0);
	}

	@Test
	public void accountErrors() {
		startHome();
		shadowOf(home).clickMenuItem(R.id.action_login);
		// Empty fields and a malformed email are rejected before any request is sent, so their
		// messages are checked at once.
		fill("", "");
		assertEquals("Please fill all the fields to continue", message());
		shadowOf(home).clickMenuItem(R.id.action_register);
		fill("hal", "pw", "not-an-email");
		assertEquals("Please enter a valid email address and try again", message());
		register("hal");
		// While logged in, the register menu answers with a message instead of a form.
		shadowOf(home).clickMenuItem(R.id.action_register);
		assertEquals("You are already a registered user", message());
		logout();
		shadowOf(home).clickMenuItem(R.id.action_login);
		fill("hal", "wrong");
		// A wrong password and a taken name are only known from the server's answer, so those
		// messages are awaited.
		AppStart.waitFor(() -> "Invalid user name or password".equals(message()));
		shadowOf(home).clickMenuItem(R.id.action_register);
		fill("hal", "pw", "hal@example.com");
		AppStart.waitFor(() -> "The user name hal is already taken".equals(message()));
	}

	@Test
	public void favouritesWithNoneYetOpenAnEmptyListFromHomeAndResults() {
		startHome();
		register("gil");
		shadowOf(home).clickMenuItem(R.id.action_fav);
		AppStart.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		SearchResultsActivity list = Robolectric.buildActivity(SearchResultsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("Favorites", text(list, R.id.searchResTitle));
		// With no favourites saved, the list still opens under the Favorites title with an empty
		// grid.
		assertEquals(0, ((GridView) list.findViewById(R.id.searchGrid)).getCount());
		Intent open = new Intent(home, SearchResultsActivity.class).putExtra("dataObj", new ArrayList<Object_Vods>()).putExtra("key", 4);
		SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, open).setup().get();
		// The results screen's own favourites menu opens the same list, with key 11.
		shadowOf(results).clickMenuItem(R.id.action_fav);
		AppStart.waitFor(() -> shadowOf(results).peekNextStartedActivity() != null);
		assertEquals(11, shadowOf(results).getNextStartedActivity().getIntExtra("key", -1));
	}

	@Test
	public void aFailedRequestClosesTheProgressAndShowsErrorThree() throws Exception {
		startHome();
		register("ida");
		MediaPlayerActivity player = play(1, 0);
		AppStart.waitFor(() -> player.findViewById(R.id.playerFavIconId) != null);
		// The player and the results screen are fully loaded before the server stops, so only the
		// three taps below meet the failure.
		Intent open = new Intent(home, SearchResultsActivity.class).putExtra("dataObj", new ArrayList<Object_Vods>()).putExtra("key", 4);
		SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, open).setup().get();
		AppStart.server.stop();
		Runnable[] taps = {
				() -> row(1).getChildAt(0).findViewById(R.id.favInd).performClick(),
				() -> player.findViewById(R.id.playerFavIconId).performClick(),
				() -> shadowOf(results).clickMenuItem(R.id.action_fav) };
		// Each tap opens the progress dialog and sends a request; the failure must both close the
		// dialog and show the connection error.
		for (Runnable tap : taps) {
			tap.run();
			AppStart.waitFor(() -> ReflectionHelpers.getStaticField(Utilities.class, "progressdialog") == null);
			assertEquals("Failed to connect to server. Please check your internet connection or try again after some time", message());
		}
		AppStart.server.start(0);
	}

	@Test
	public void searchErrorsForEmptyAndUnknownKeywords() {
		startHome();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.findViewById(R.id.searchButton).performClick();
		// An empty keyword is rejected before any request; an unknown one gets the no-results
		// message from the server's answer.
		assertEquals("Please enter a keyword to search", message());
		((android.widget.EditText) search.findViewById(R.id.searchField)).setText("zzz");
		search.findViewById(R.id.searchButton).performClick();
		AppStart.waitFor(() -> "Sorry no results found for the specified keyword".equals(message()));
	}

	@Test
	public void castMenuRowsPickTheirOwnDevice() {
		// Two names give two routes, and picking item 1 connects to Hall.
		System.setProperty("cast.devices", "Den,Hall");
		startHome();
		MediaPlayerActivity player = play(1, 0);
		icons(player, 4).getChildAt(3).performClick();
		shadowOf(dialog()).clickOnItem(1);
		AppStart.waitFor(() -> text(player, R.id.casting_title).equals("Casting to: Hall"));
		// Hall's API client is kept so the test can check later that switching devices
		// disconnected it.
		GoogleApiClient hall = ReflectionHelpers.getField(GlobalObject.castObj, "apiClient");
		// the first tap closes the cast panel, the second opens its menu again
		icons(player, 4).getChildAt(3).performClick();
		icons(player, 4).getChildAt(3).performClick();
		// While casting, the menu puts Disconnect first, so item 1 is now Den.
		assertEquals("Disconnect", dialog().getListView().getAdapter().getItem(0));
		shadowOf(dialog()).clickOnItem(1);
		AppStart.waitFor(() -> text(player, R.id.casting_title).equals("Casting to: Den"));
		// the switch ends the session with the first device
		assertFalse(hall.isConnected());
	}

	@Test
	public void castWithoutADeviceShowsErrorThirteen() {
		startHome();
		MediaPlayerActivity player = play(1, 0);
		icons(player, 4).getChildAt(3).performClick();
		// With no cast.devices set, no route is announced and the cast icon shows the no-device
		// message instead of a menu.
		assertEquals("No chromecast device found on this network. Please attach one and try again after some time", message());
	}
}
