/*
 * Holds process-wide static state: the signed-in user and session, feature and ad settings, the
 * API endpoint strings, and shared helpers such as the data manager, image loader, cast handler
 * and ad interface. init fills in the device-dependent parts only on its first call, because the
 * rest of its body runs only while appCtx is still null. exitApplication releases the ad and cast
 * objects and then ends the process, so every static starts fresh on the next launch.
 */
package com.dorridex.HollywoodTicker;

import android.app.Application;
import android.content.Context;

import com.dorridex.datamanager.DataManager;
import com.nostra13.universalimageloader.core.ImageLoader;

// class holding global varibles and objects to be shared among activities
public class GlobalObject extends Application {
	
	public static final String facebookIfoodAppId = "YOUR_FACEBOOK_APP_ID";
	
	public static Context appCtx = null;
	public static String deviceId = "";
	public static String appName = "hollywoodticker";
	public static String appTitle = "Hollywood Ticker";
	public static String searchStr = "hollywood";
	public static int uid = 0;
	public static String sessionId = "";
	public static String uname = "Guest";
	public static int deviceType = 0;
	public static String loginMsg = "";
	public static ChromeCastHandler castObj = null;
	public static String chromecastRcvrAppId = "";
	public static boolean showVideoInfo = true;
	public static boolean showadvancedsearch = false;
	public static boolean showAds = true;
	public static boolean enableNotification = true;
	public static boolean showWatermark = true;
	public static String watermarkUrl = "";
	public static int notificationInterval = 24;
	public static int AdInterval = 0;
	public static int AdProbability = 0;
	public static int AdCount = 0;
	public static String yumeUrl = "";
	public static String yumeDomainId = "";
	public static String siteId = "34";
	public static String auth_token="YOUR_AUTH_TOKEN";
	/**
	 * Each endpoint is joined with siteId and auth_token once, when the class loads, so assigning
	 * those two fields later leaves these strings as they are. Each ends with an open parameter
	 * such as deviceId=, nid=, keys= or videoId=, and the value is appended to it.
	 */
	public static String MAIN_URL = "http://api.videofeed.example/index.php?appId=4&siteId="+siteId+"&auth-token="+auth_token+"&version=sv3.0&deviceId=";
	public static String LOG_URL = "http://api.videofeed.example/applogger.php?apptype=android-"+appName+"&appid=";
	public static String SEARCH_CAT_URL = "http://api.videofeed.example/category.php?appId=4&siteId="+siteId+"&auth-token="+auth_token+"&version=v2.0&deviceId=";
	public static String SUGGESTION_URL = "http://api.videofeed.example/getSuggestions.php?searchType=suggestion&appId=4&siteId="+siteId+"&auth-token="+auth_token+"&max-results=20&keys=";
	public static String SEARCH_URL = "http://api.videofeed.example/recipes.php?searchType=search&appId=4&siteId="+siteId+"&auth-token="+auth_token+"&start-index=0&max-results=50&keys=";
	public static String VIDEO_INFO_URL = "http://api.videofeed.example/recipeInfo.php?searchType=nid&appId=4&version=v5.0&siteId="+siteId+"&auth-token="+auth_token+"&nid=";
	public static String REGISTER_URL = "http://api.videofeed.example/register.php?appId=4&siteId="+siteId+"&auth-token="+auth_token+"&deviceId=";
	public static String LOGIN_URL = "http://api.videofeed.example/login.php?appId=4&siteId="+siteId+"&auth-token="+auth_token+"&deviceId=";
	public static String LOGOUT_URL = "http://api.videofeed.example/logout.php?appId=4&siteId="+siteId+"&auth-token="+auth_token+"&deviceId=";
	public static String FAVORITE_LIST_URL = "http://api.videofeed.example/getFavorites.php?appId=4&siteId="+siteId+"&version=v3.0&auth-token="+auth_token+"&deviceId=";
	public static String MARK_FAV_URL = "http://api.videofeed.example/addFavorite.php?appId=4&siteId="+siteId+"&auth-token="+auth_token+"&videoId=";
	public static String RMV_FAV_URL = "http://api.videofeed.example/removeFavorite.php?appId=4&siteId="+siteId+"&auth-token="+auth_token+"&videoId=";
	public static String NOTIFICATION_URL = "http://api.videofeed.example/notification.php?appId=4&siteId="+siteId+"&auth-token="+auth_token+"&deviceId=";
	/**
	 * Unlike the other helpers, the data manager is created when the class loads, so it can be
	 * used even before init has run.
	 */
	public static DataManager dataManagerObj = new DataManager();
	public static Utilities utils = null;
	public static ImageLoader imageLoader = null;
	public static YumeInterface yumeInst = null;
	
	public static void init(Context ctx)
	{
		Utilities.logDebug("GlobalObject: init(): called appinst: "+appCtx);
		// appCtx doubles as the init-once guard; a later call, even with a different context, does
		// nothing.
		if(appCtx == null)
		{
			appCtx = ctx;
			utils = new Utilities();
			deviceId = Utilities.getDeviceId(appCtx);
			imageLoader = Utilities.initImageLoader(appCtx);
			// utils has to be created first, because initYumeInst and checkDeviceType are instance
			// methods called on it.
			yumeInst = utils.initYumeInst();
			deviceType = utils.checkDeviceType(ctx);
			AdCount=0;
			// The cast handler takes the static MainActivity reference, not ctx.
			castObj = new ChromeCastHandler(MainActivity.ActivityRef);
			String deviceTypeStr = "";
			if(deviceType == Utilities.TYPE_TABLET)
				deviceTypeStr = "tablet";
			else
				deviceTypeStr = "phone";
			
			// The log URL is rebuilt to carry the device type, for example
			// "android-tablet-hollywoodticker", with appid= left open.
			GlobalObject.LOG_URL = "http://api.videofeed.example/applogger.php?apptype=android-"+deviceTypeStr+"-"+GlobalObject.appName+"&appid=";
			
			// Because the guard lets this body run once, the device id is appended to the
			// notification URL a single time.
			GlobalObject.NOTIFICATION_URL+=deviceId;
			// The notification service starts only after its URL is complete.
			Utilities.initNotificationService(appCtx);
			Utilities.logDebug("GlobalObject: init(): exiting");
		}
	}
	
	/**
	 * This method is called when the user exits the application and free up
	 * the memory 
	 */
	public static void exitApplication()
	{
		Utilities.logDebug("GlobalObject: exitApplication() called");
		// Both objects are checked for null, because this can run before init has created them.
		if(yumeInst != null)
			yumeInst.sdkDeInit();
		if(castObj != null)
			castObj.deinit();
		System.exit(0);		
	}
}
