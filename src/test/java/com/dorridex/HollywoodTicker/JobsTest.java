/*
 * Drives each job of the app end to end under Robolectric, starting from the home screen that
 * startHome brings up and then tapping views, menu items and dialogs as a user would. The helpers
 * and fields inherited from AppTestBase (home, row, play, icons, register, logout, fill, dialog,
 * message) do the common steps, and AppStart.server answers the app's requests with the titles,
 * counts and URLs asserted here. Results that arrive from background work are awaited with
 * AppStart.waitFor instead of being checked at once. GlobalObject's static fields carry settings
 * and session state across screens, so tests read or set them directly.
 */
package com.dorridex.HollywoodTicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.dorridex.datamanager.Object_Categories;
import com.dorridex.datamanager.Object_Vods;
import com.dorridex.twitter.PostOnTwitterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** One test a job of the app, each run from the job's start as the app joins it. */
public class JobsTest extends AppTestBase {

	@Test
	public void startLoadsSettingsAndCategoriesIntoTheHomeScreen() {
		// The category list reaches the home screen as the rootData extra; the server's catalogue
		// has two categories, with News first.
		ArrayList<Object_Categories> cats = (ArrayList<Object_Categories>) startHome().getIntent().getSerializableExtra("rootData");
		assertEquals("News", cats.get(0).title);
		assertEquals(2, cats.size());
		// Settings fetched at start are not shown on any screen, so they are checked in
		// GlobalObject's static fields.
		assertEquals(6, GlobalObject.notificationInterval);
		assertEquals("http://api.videofeed.example/images/w.png", GlobalObject.watermarkUrl);
	}

	@Test
	public void homeRowsLoadVideosImagesAndMorePages() {
		startHome();
		ViewGroup news = row(0);
		// Eleven children are the row's first ten videos plus the trailing "More videos" cell that
		// later taps use at index 10.
		assertEquals(11, news.getChildCount());
		assertEquals("News 1", ((android.widget.TextView) news.getChildAt(0).findViewById(R.id.vodTitle)).getText().toString());
		// No one is logged in yet, so every mark shows the add drawable.
		assertEquals(R.drawable.add, background(news.getChildAt(0).findViewById(R.id.favInd)));
		ImageView eighth = (ImageView) news.getChildAt(7).findViewById(R.id.vodImg);
		// Once the first cell's image is in, the eighth is still empty and arrives only after six
		// more seconds of idle time, so a row's images load in stages rather than all at once.
		AppStart.waitFor(() -> ((ImageView) news.getChildAt(0).findViewById(R.id.vodImg)).getDrawable() != null);
		assertEquals(null, eighth.getDrawable());
		idleFor(6000);
		AppStart.waitFor(() -> eighth.getDrawable() != null);

		// Tapping "More videos" fetches the next page: the row grows from 11 to 13, holding 12
		// videos with the More cell moved to index 12.
		news.getChildAt(10).performClick();
		AppStart.waitFor(() -> news.getChildCount() == 13);
		assertEquals("News 12", ((android.widget.TextView) news.getChildAt(11).findViewById(R.id.vodTitle)).getText().toString());
		// The second page was the last, so this tap shows the toast and drops the More cell,
		// leaving the 12 videos.
		news.getChildAt(12).performClick();
		AppStart.waitFor(() -> "Sorry, No more videos available at this time".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, news.getChildCount());
		news.getChildAt(11).performClick();
		// A tap on a video hands the player the whole grown list of 12, not only the first page.
		assertEquals(12, ((ArrayList<Object_Vods>) shadowOf(home).getNextStartedActivity().getSerializableExtra("vodList")).size());
	}

	@Test
	public void favouriteFromHomeAddsAndRemoves() {
		startHome();
		View mark = row(1).getChildAt(0).findViewById(R.id.favInd);
		// While logged out, the mark opens the Login dialog instead of changing favourites.
		mark.performClick();
		assertEquals("Login", String.valueOf(shadowOf(dialog()).getTitle()));
		register("ann");
		mark.performClick();
		// The add round trip is asynchronous, so the drawable is awaited; the second tap then
		// takes the same path in reverse.
		AppStart.waitFor(() -> background(mark) == R.drawable.remove);
		assertEquals("This video has been added to your favorites", ShadowToast.getTextOfLatestToast());
		mark.performClick();
		AppStart.waitFor(() -> background(mark) == R.drawable.add);
		assertEquals("This video has been removed from your favorites list", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapPlaysTheVideoWithInfoAndViewLog() {
		startHome();
		MediaPlayerActivity player = play(0, 0);
		Intent sent = player.getIntent();
		// The player gets the tapped index and the category's feed URL, which it needs to fetch
		// further pages on its own.
		assertEquals(0, sent.getIntExtra("position", -1));
		assertTrue(sent.getStringExtra("url").endsWith("/videos.php?category=news"));
		AppStart.waitFor(() -> text(player, R.id.videoTitle).equals("News 1"));
		VideoView video = (VideoView) player.findViewById(R.id.videoView);
		assertEquals("http://media.example/1.mp4", shadowOf(video).getVideoPath());
		// Playback starts only after the prepared callback, and the view log is a request sent
		// from there, hence the wait for the server to record exactly one.
		prepared(player);
		assertTrue(video.isPlaying());
		AppStart.waitFor(() -> AppStart.server.viewLogs.size() == 1);
		assertTrue(AppStart.server.viewLogs.get(0).endsWith("&id=1&type=video"));
	}

	@Test
	public void adRunsBeforeTheVideoAndHandsBackToIt() {
		startHome();
		// Ads are switched on through GlobalObject after the home screen is up and before the
		// player opens.
		GlobalObject.showAds = true;
		GlobalObject.AdInterval = 2;
		MediaPlayerActivity player = play(1, 0);
		// With AdInterval 2, opening the first video leaves AdCount at 1, and the player section
		// is visible again with the row's first video loaded.
		assertEquals(1, GlobalObject.AdCount);
		assertEquals(View.VISIBLE, player.findViewById(R.id.mediaPlayerSec).getVisibility());
		assertEquals("http://media.example/21.mp4", shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());
	}

	@Test
	public void infoBarPanelsHideAndShow() {
		startHome();
		MediaPlayerActivity player = play(0, 0);
		ViewGroup icons = icons(player, 5);
		prepared(player);
		// Three seconds after playback starts the info section hides itself; a touch on the
		// player's root brings it back.
		idleFor(3000);
		assertEquals(View.GONE, player.findViewById(R.id.infoSec).getVisibility());
		View root = player.findViewById(R.id.mediaPlayerRoot);
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.VISIBLE, player.findViewById(R.id.infoSec).getVisibility());

		// Each icon opens its own panel in the same bar: details, share buttons, then the playlist
		// at index 3.
		icons.getChildAt(0).performClick();
		assertEquals("About news one", text(player, R.id.contentDetail));
		assertTrue(player.findViewById(R.id.contentView).isShown());
		idle(); // the info panel gets room above the bar's icons
		assertTrue(player.findViewById(R.id.contentView).getHeight() > 0);
		icons.getChildAt(1).performClick();
		assertTrue(player.findViewById(R.id.shareButtons).isShown());
		icons.getChildAt(3).performClick();
		ViewGroup playlist = (ViewGroup) player.findViewById(R.id.playlistContent);
		// The playlist lists the ten videos the player was given, and a tap on the fifth plays
		// News 5.
		assertEquals(10, playlist.getChildCount());
		playlist.getChildAt(4).performClick();
		AppStart.waitFor(() -> text(player, R.id.videoTitle).equals("News 5"));
		player.findViewById(R.id.playerFavIconId).performClick();
		// The player's favourite icon asks for a login like the home mark does.
		assertEquals("Login", String.valueOf(shadowOf(dialog()).getTitle()));
	}

	@Test
	public void shareOnFacebookAndTwitter() {
		startHome();
		MediaPlayerActivity player = play(1, 1);
		icons(player, 4).getChildAt(0).performClick();
		player.findViewById(R.id.buttonFacebook).performClick();
		// The Facebook class signs in on a later pass of the main looper and must post from a
		// background thread, so the thank-you message comes later and is awaited.
		AppStart.waitFor(() -> "This has been posted to Facebook.  Thanks!".equals(message()));

		player.findViewById(R.id.buttonTwitter).performClick();
		Intent tweet = shadowOf(player).getNextStartedActivity();
		assertEquals(PostOnTwitterActivity.class.getName(), tweet.getComponent().getClassName());
		// PostOnTwitterActivity is built from the captured intent so that its onward compose
		// intent can be checked.
		PostOnTwitterActivity twitter = Robolectric.buildActivity(PostOnTwitterActivity.class, tweet).setup().get();
		Intent compose = shadowOf(twitter).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, compose.getAction());
		// The tweet text is the title, the video URL and the byline, one per line; the image goes
		// in the url parameter, and the activity finishes once it has handed the intent on.
		assertEquals("Galaxy Quest\nhttp://media.example/22.mp4\nby videosite.example", compose.getData().getQueryParameter("text"));
		assertEquals("http://api.videofeed.example/images/22.png", compose.getData().getQueryParameter("url"));
		assertTrue(twitter.isFinishing());
	}

	@Test
	public void castToAChromecastAndBack() {
		// MediaRouter makes one route per comma-separated name in this property, so here the cast
		// menu offers a single device, Living Room.
		System.setProperty("cast.devices", "Living Room");
		startHome();
		MediaPlayerActivity player = play(1, 0);
		icons(player, 4).getChildAt(3).performClick();
		// Picking item 0 selects Living Room; the route callbacks arrive on a later pass of the
		// main looper.
		shadowOf(dialog()).clickOnItem(0);
		// the cast section shows before the device's player is attached
		player.findViewById(R.id.pause).performClick();
		SeekBar bar = (SeekBar) player.findViewById(R.id.playbar_progress);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);
		// Pause and the seek to 50 were taken while the cast section was up but before casting
		// began, and this wait checks that the session still comes up.
		AppStart.waitFor(() -> GlobalObject.castObj.isCasting());
		assertEquals("Casting to: Living Room", text(player, R.id.casting_title));
		idleFor(5000);
		// The regex accepts 0:04 or 0:05 so that the check holds whichever second the five idle
		// seconds end on.
		assertTrue(text(player, R.id.time_current).matches("0:0[45]"));
		assertEquals("1:00", text(player, R.id.time));
		player.findViewById(R.id.pause).performClick();
		// Pausing while casting switches the button to the play drawable.
		assertEquals(R.drawable.play, shadowOf(((android.widget.ImageButton) player.findViewById(R.id.pause)).getDrawable()).getCreatedFromResId());
		// Next moves on to the row's second video while still casting.
		player.findViewById(R.id.next).performClick();
		AppStart.waitFor(() -> text(player, R.id.videoTitle).equals("Galaxy Quest"));

		// the info bar follows the cast and opens the cast menu again
		assertEquals("Casting to: Living Room", String.valueOf(shadowOf(dialog()).getTitle()));
		// Item 0 of the cast menu while casting disconnects; afterwards the cast section is gone
		// and the same video is loaded into the local VideoView.
		shadowOf(dialog()).clickOnItem(0);
		idle();
		assertTrue(!GlobalObject.castObj.isCasting());
		assertEquals(View.GONE, player.findViewById(R.id.chromecastSec).getVisibility());
		assertEquals("http://media.example/22.mp4", shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());
	}

	@Test
	public void registerLogoutAndLogin() {
		startHome();
		register("bob");
		// Registering also logs the user in, which is why the login menu item then offers Logout.
		assertEquals("Thanks for registering, bob", message());
		shadowOf(home).clickMenuItem(R.id.action_login);
		assertEquals("Logout", String.valueOf(shadowOf(dialog()).getTitle()));
		// fill with no values confirms the Logout dialog; a uid of 0 marks the logged-out state.
		fill();
		AppStart.waitFor(() -> GlobalObject.uid == 0);
		shadowOf(home).clickMenuItem(R.id.action_login);
		fill("bob", "secret");
		// Logging in again sets a non-zero uid and the user name in GlobalObject.
		AppStart.waitFor(() -> GlobalObject.uid != 0);
		assertEquals("bob", GlobalObject.uname);
	}

	@Test
	public void favouritesListAfterLogin() {
		startHome();
		register("cy");
		// The third video of the second row, Harbor, becomes cy's only favourite before the
		// logout.
		row(1).getChildAt(2).findViewById(R.id.favInd).performClick();
		AppStart.waitFor(() -> "This video has been added to your favorites".equals(ShadowToast.getTextOfLatestToast()));
		logout();
		// The favourites menu, while logged out, asks for a login first and only then opens the
		// list.
		shadowOf(home).clickMenuItem(R.id.action_fav);
		fill("cy", "secret");
		// peek waits for the start without taking it, so getNextStartedActivity can still read it.
		AppStart.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent list = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchResultsActivity.class.getName(), list.getComponent().getClassName());
		// The favourites list opens SearchResultsActivity with key 11 and carries the saved videos
		// as dataObj.
		assertEquals(11, list.getIntExtra("key", -1));
		assertEquals("Harbor", ((ArrayList<Object_Vods>) list.getSerializableExtra("dataObj")).get(0).title);
	}

	@Test
	public void searchSuggestsAndFindsVideos() {
		startHome();
		shadowOf(home).clickMenuItem(R.id.action_search);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(R.id.searchField);
		field.setText("gal");
		// Suggestions come back from a request, so the adapter is null until they arrive; "gal"
		// matches two titles.
		AppStart.waitFor(() -> field.getAdapter() != null);
		assertEquals(2, field.getAdapter().getCount());
		assertEquals("Galaxy Drift", field.getAdapter().getItem(0));
		search.findViewById(R.id.searchButton).performClick();
		AppStart.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		Intent results = shadowOf(search).getNextStartedActivity();
		// A search opens the results with key 4, the typed keyword as title and the matching
		// videos as dataObj.
		assertEquals(4, results.getIntExtra("key", -1));
		assertEquals("gal", results.getStringExtra("title"));
		assertEquals(2, ((ArrayList<Object_Vods>) results.getSerializableExtra("dataObj")).size());
	}

	@Test
	public void resultsGridShowsCellsAndPlaysFromTheTappedOne() {
		startHome();
		register("dee");
		// The second video of the second row is made a favourite first so that the grid can show
		// both marks.
		row(1).getChildAt(1).findViewById(R.id.favInd).performClick();
		AppStart.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The full list of the second row's category is read from the data manager and handed to
		// the results screen as a search would.
		ArrayList<Object_Vods> vods = GlobalObject.dataManagerObj.fetchCompleteVodList(
				((ArrayList<Object_Categories>) home.getIntent().getSerializableExtra("rootData")).get(1).url);
		Intent open = new Intent(home, SearchResultsActivity.class).putExtra("dataObj", vods).putExtra("key", 4).putExtra("title", "clips");
		SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, open).setup().get();
		GridView grid = (GridView) results.findViewById(R.id.searchGrid);
		assertEquals("clips", text(results, R.id.searchResTitle));
		assertEquals(3, grid.getChildCount());
		// The grid's marks follow dee's favourites: remove for the saved second video, add for the
		// third.
		assertEquals(R.drawable.remove, background(grid.getChildAt(1).findViewById(R.id.favInd)));
		assertEquals(R.drawable.add, background(grid.getChildAt(2).findViewById(R.id.favInd)));
		grid.getChildAt(2).performClick();
		Intent play = shadowOf(results).getNextStartedActivity();
		assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
		// Tapping a cell passes its own index and the whole list of three to the player.
		assertEquals(2, play.getIntExtra("position", -1));
		assertEquals(3, ((ArrayList<Object_Vods>) play.getSerializableExtra("vodList")).size());
	}

	@Test
	public void bootSchedulesTheNotificationThatOpensTheApp() {
		startHome();
		Context app = home.getApplicationContext();
		// Boot completion schedules an alarm; the test fires it by hand, starting the service from
		// the alarm's saved intent.
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		Intent fire = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(NotificationService.class.getName(), fire.getComponent().getClassName());
		Robolectric.buildService(NotificationService.class, fire).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service posts its notification after its own work finishes, so the count is awaited.
		AppStart.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
		Notification posted = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Fresh videos today", shadowOf(posted).getContentText());
		Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
		// Tapping the notification opens the app from SplashActivity, the same entry point as a
		// normal launch.
		assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
	}
}
