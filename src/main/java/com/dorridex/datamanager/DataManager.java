/*
 * Every public request method queues one job through request on the single worker thread. load
 * then picks the work by request code, fetches text with read and parses the JSON reply into the
 * data objects. Login, logout and registration replies also write the uid, session id and message
 * into GlobalObject. loadedVods and favorites are guarded by this object's monitor, because the
 * main thread reads them through fetchCompleteVodList and isUserFavorite while the worker writes
 * them.
 */
package com.dorridex.datamanager;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.dorridex.HollywoodTicker.GlobalObject;
import com.dorridex.HollywoodTicker.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads the app's data from the video-feed web API. Requests run one after another on a
 * background thread, so a page request always follows the pages its listener holds; the parsed reply
 * reaches the listener on the main thread, with data null when the request failed.
 * The request codes: 1 settings and categories, 2 a category's first page, 20 its next page,
 * 4 search, 5 video info, 6 view log, 8 favourite check, 9 login, 10 logout, 11 favourites,
 * 12 add favourite, 13 remove favourite, 14 register, 15 search suggestions, 16 notification.
 */
public class DataManager {

	private static final int PAGE_SIZE = 10;

	/**
	 * One thread keeps requests in the order they were made; as a daemon thread it does not keep
	 * the JVM from exiting.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "DataManager");
			t.setDaemon(true);
			return t;
		}
	});
	// every video loaded so far, by category url
	private final Map<String, ArrayList<Object_Vods>> loadedVods = new HashMap<String, ArrayList<Object_Vods>>();
	// how many videos of each category url every listener holds (read and written by the worker only)
	private final Map<AsyncTaskListner, Map<String, Integer>> held = new WeakHashMap<AsyncTaskListner, Map<String, Integer>>();
	// the logged in user's favourites
	private final ArrayList<Object_Vods> favorites = new ArrayList<Object_Vods>();

	public void getData(String url, int type, AsyncTaskListner l) {
		request(url, null, null, type, l, null, null);
	}

	public void getData(String url, int type, AsyncTaskListner l, Object viewObj) {
		request(url, null, null, type, l, viewObj, null);
	}

	public void getData(Object_Vods vod, int type, AsyncTaskListner l) {
		request("", null, vod, type, l, null, null);
	}

	public void getDataFromPost(String url, String body, int type, AsyncTaskListner l) {
		request(url, body, null, type, l, null, null);
	}

	public void getDataForView(String url, int type, AsyncTaskListner l, Object rowView, ViewGroup parent) {
		request(url, null, null, type, l, rowView, parent);
	}

	/**
	 * Returns a copy, so the caller's list stays unchanged when the worker appends a later page;
	 * an unknown url gives a new empty list.
	 */
	public synchronized ArrayList<Object_Vods> fetchCompleteVodList(String url) {
		ArrayList<Object_Vods> list = loadedVods.get(url);
		return list == null ? new ArrayList<Object_Vods>() : new ArrayList<Object_Vods>(list);
	}

	public synchronized String isUserFavorite(Object_Vods vod) {
		return findFavorite(vod) != null ? "true" : "false";
	}

	/**
	 * Any exception from loading is logged and becomes a null reply. With a null listener the
	 * request still runs, but nothing is posted back; the args map is always null.
	 */
	private void request(final String url, final String body, final Object_Vods vod, final int type,
			final AsyncTaskListner l, final Object viewObj, final ViewGroup parent) {
		worker.execute(new Runnable() {
			public void run() {
				Object data = null;
				try {
					data = load(type, url, body, vod, l);
				} catch (Exception e) {
					Utilities.logDebug("DataManager: request " + type + " failed: " + e);
				}
				final Object result = data;
				if (l != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							l.onTaskCompleted(type, result, viewObj, parent, null);
						}
					});
				}
			}
		});
	}

	private Object load(int type, String url, String body, Object_Vods vod, AsyncTaskListner l) throws Exception {
		switch (type) {
		case 1: {
			// Settings are written to GlobalObject before the categories are read, so they stay
			// applied even if the categories then fail to parse.
			JSONObject root = new JSONObject(read(GlobalObject.MAIN_URL, null));
			applySettings(root.getJSONObject("settings"));
			JSONArray items = root.getJSONArray("categories");
			ArrayList<Object_Categories> categories = new ArrayList<Object_Categories>();
			for (int i = 0; i < items.length(); i++) {
				Object_Categories cat = new Object_Categories();
				cat.title = items.getJSONObject(i).getString("title");
				cat.url = items.getJSONObject(i).getString("url");
				categories.add(cat);
			}
			return categories;
		}
		case 2:
		case 20: {
			// a listener's next page follows its own list; the player, new here, holds the list it was opened with
			if (!held.containsKey(l))
				held.put(l, new HashMap<String, Integer>());
			Integer count = held.get(l).get(url);
			// Type 2 always starts at 0. Type 20 starts after what this listener holds, or after
			// all loaded videos for a listener with no count yet: a listener new to a category
			// with 20 loaded videos asks for start-index 20.
			int start = (type == 2) ? 0 : count != null ? count : fetchCompleteVodList(url).size();
			// The paging parameters join an existing query with "&", otherwise they start one with
			// "?".
			String sep = url.contains("?") ? "&" : "?";
			ArrayList<Object_Vods> page = parseVods(read(url + sep + "start-index=" + start + "&max-results=" + PAGE_SIZE, null));
			// The count becomes the start plus what came back, e.g. start 10 and 7 videos give 17.
			held.get(l).put(url, start + page.size());
			synchronized (this) {
				ArrayList<Object_Vods> list = loadedVods.get(url);
				// Only videos past the end of the shared list are appended. With 20 loaded, a
				// 10-video page at start 10 adds subList(10, 10), which is nothing, while at start
				// 20 it adds all ten. A page starting beyond the list's end adds nothing, and type
				// 2 replaces the list.
				if (type == 2 || list == null)
					loadedVods.put(url, new ArrayList<Object_Vods>(page));
				else if (start <= list.size()) // only the videos that follow the loaded ones
					list.addAll(page.subList(Math.min(page.size(), list.size() - start), page.size()));
			}
			// An empty next page reaches the listener as null, the same as a failed request.
			return (type == 20 && page.isEmpty()) ? null : page;
		}
		case 4:
		case 11: {
			// Type 11 reloads the favourites from the server, which also replaces the held
			// favorites list.
			ArrayList<Object_Vods> list = (type == 4) ? parseVods(read(url, null)) : refreshFavorites();
			// nothing found is null for search; no favourites yet is an empty list
			return (type == 4 && list.isEmpty()) ? null : list;
		}
		case 5: {
			// Each info item needs a title and content; iconUrl is optional and becomes "" when
			// absent.
			JSONArray items = new JSONObject(read(url, null)).getJSONArray("info");
			Object_VideoInfo info = new Object_VideoInfo();
			for (int i = 0; i < items.length(); i++) {
				Object_VideoInfoContent item = new Object_VideoInfoContent();
				item.title = items.getJSONObject(i).getString("title");
				item.content = items.getJSONObject(i).getString("content");
				item.iconUrl = items.getJSONObject(i).optString("iconUrl");
				item.type = "info";
				info.infoContent.add(item);
			}
			return info;
		}
		case 6:
			// Only the request itself is needed: the reply body is ignored and the listener gets
			// null.
			read(url, null);
			return null;
		case 8:
			// Reloads the favourites first, so the answer follows the server rather than the held
			// list.
			refreshFavorites();
			return isUserFavorite(vod);
		case 9: {
			// Posts the form body; the server message is stored before the status check, so a
			// failed login can show it.
			JSONObject res = new JSONObject(read(url, body));
			GlobalObject.loginMsg = res.optString("msg");
			if (!res.optBoolean("status"))
				return "false";
			GlobalObject.uid = res.getInt("uid");
			GlobalObject.sessionId = res.getString("sessionId");
			// Favourites load before the reply is posted, so rows rebuilt on the reply already
			// show the marks.
			refreshFavorites();
			return "true";
		}
		case 10: {
			JSONObject res = new JSONObject(read(url, null));
			if (!res.optBoolean("status"))
				return "false";
			GlobalObject.uid = 0;
			GlobalObject.sessionId = "";
			GlobalObject.uname = "Guest";
			synchronized (this) {
				favorites.clear();
			}
			return "true";
		}
		case 12:
		case 13: {
			String favUrl = (type == 12 ? GlobalObject.MARK_FAV_URL : GlobalObject.RMV_FAV_URL) + vod.id + userArgs();
			JSONObject res = new JSONObject(read(favUrl, null));
			if (!res.optBoolean("status"))
				return res.optString("msg");
			synchronized (this) {
				// Removing any match by id before adding keeps one entry per video; when none
				// matches, remove(null) changes nothing.
				favorites.remove(findFavorite(vod));
				if (type == 12)
					favorites.add(vod);
			}
			return "true";
		}
		case 14: {
			JSONObject res = new JSONObject(read(url, body));
			// The user is logged in only when the reply carries a uid; the message is returned
			// either way, and a reply without "msg" fails the request.
			if (res.has("uid")) {
				GlobalObject.uid = res.getInt("uid");
				GlobalObject.sessionId = res.getString("sessionId");
			}
			return res.getString("msg");
		}
		case 15: {
			JSONArray items = new JSONObject(read(url, null)).getJSONArray("suggestions");
			ArrayList<String> suggestions = new ArrayList<String>();
			for (int i = 0; i < items.length(); i++)
				suggestions.add(items.getString(i));
			return suggestions;
		}
		case 16:
			return new JSONObject(read(url, null)).getString("msg");
		default:
			return null;
		}
	}

	private synchronized Object_Vods findFavorite(Object_Vods vod) {
		for (Object_Vods fav : favorites) {
			if (fav.id.equals(vod.id))
				return fav;
		}
		return null;
	}

	private String userArgs() {
		return "&deviceId=" + GlobalObject.deviceId + "&session-id=" + GlobalObject.sessionId + "&uid=" + GlobalObject.uid;
	}

	// loads the user's favourites from the server and holds them
	private ArrayList<Object_Vods> refreshFavorites() throws Exception {
		ArrayList<Object_Vods> list = new ArrayList<Object_Vods>();
		// For a guest no request is made, and the empty list clears the held favourites.
		if (GlobalObject.uid != 0)
			list = parseVods(read(GlobalObject.FAVORITE_LIST_URL + GlobalObject.deviceId + "&session-id=" + GlobalObject.sessionId + "&uid=" + GlobalObject.uid, null));
		synchronized (this) {
			favorites.clear();
			favorites.addAll(list);
		}
		return list;
	}

	private void applySettings(JSONObject s) {
		// Each setting falls back to its current value, so a key missing from the reply leaves
		// that setting unchanged.
		GlobalObject.chromecastRcvrAppId = s.optString("chromecastRcvrAppId", GlobalObject.chromecastRcvrAppId);
		GlobalObject.showVideoInfo = s.optBoolean("showVideoInfo", GlobalObject.showVideoInfo);
		GlobalObject.showadvancedsearch = s.optBoolean("showadvancedsearch", GlobalObject.showadvancedsearch);
		GlobalObject.showAds = s.optBoolean("showAds", GlobalObject.showAds);
		GlobalObject.enableNotification = s.optBoolean("enableNotification", GlobalObject.enableNotification);
		GlobalObject.showWatermark = s.optBoolean("showWatermark", GlobalObject.showWatermark);
		GlobalObject.watermarkUrl = s.optString("watermarkUrl", GlobalObject.watermarkUrl);
		GlobalObject.notificationInterval = s.optInt("notificationInterval", GlobalObject.notificationInterval);
		GlobalObject.AdInterval = s.optInt("AdInterval", GlobalObject.AdInterval);
		GlobalObject.AdProbability = s.optInt("AdProbability", GlobalObject.AdProbability);
		GlobalObject.yumeUrl = s.optString("yumeUrl", GlobalObject.yumeUrl);
		GlobalObject.yumeDomainId = s.optString("yumeDomainId", GlobalObject.yumeDomainId);
	}

	private ArrayList<Object_Vods> parseVods(String text) throws Exception {
		// id, title and url are required, and one video lacking any of them fails the whole reply;
		// nodeId falls back to the id and the other fields to "".
		JSONArray items = new JSONObject(text).getJSONArray("videos");
		ArrayList<Object_Vods> vods = new ArrayList<Object_Vods>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			Object_Vods vod = new Object_Vods();
			vod.id = item.getString("id");
			vod.nodeId = item.optString("nodeId", vod.id);
			vod.type = item.optString("type");
			vod.title = item.getString("title");
			vod.url = item.getString("url");
			vod.imageUrl = item.optString("imageUrl");
			vod.video_format = item.optString("video_format");
			vods.add(vod);
		}
		return vods;
	}

	// GET, or POST of a form body when body is not null
	private String read(String url, String body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// Connecting may take 15 s and each read may wait 30 s before an exception ends the
		// request.
		con.setConnectTimeout(15000);
		con.setReadTimeout(30000);
		try {
			if (body != null) {
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = con.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200 throws, so the listener receives null.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + con.getResponseCode() + " for " + url);
			InputStream in = con.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				text.write(buf, 0, n);
			in.close();
			// Decoding once, after all bytes are in, keeps intact a multi-byte character that was
			// split across two 4096-byte reads.
			return text.toString("UTF-8");
		} finally {
			con.disconnect();
		}
	}
}
