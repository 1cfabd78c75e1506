/*
 * Gathers the helpers, mostly static, that the app's screens share: error and progress dialogs,
 * login, logout and registration dialogs that send requests through GlobalObject.dataManagerObj,
 * Facebook and Twitter sharing, screen and network queries, media time formatting, and alarm
 * scheduling for NotificationService. A single static ProgressDialog is shared: showProgressDialog
 * replaces any open one, and closeProgressDialog dismisses it. Several methods cast the given
 * Context to Activity or to AsyncTaskListner, so callers must pass an activity that implements
 * that interface. Facebook posting keeps one static session object and runs its network request
 * off the main thread, then returns to the main thread for the dialog and the callback.
 */
package com.dorridex.HollywoodTicker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.twitter.PostOnTwitterActivity;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Has no instance fields. The Facebook, Twitter, YuMe and display helpers are instance methods and
 * need an object; the rest are static.
 */
public class Utilities {

	public static final boolean DEBUG_FLAG = false;
	/**
	 * Codes for showErrorMsg to turn into a message. Every value from 0 to 14 has its own case
	 * there, including NO_CHROME_DEVICE (13), which is declared further down.
	 */
	public  static final int SERVER_ERROR = 0;
	public  static final int SEARCH_ERROR = 1;
	public static final int EMPTY_SEARCHSTR =2;
	public static final int STARTUP_CON_ERROR =3;
	public static final int FAVORITE_ERROR =4;
	public static final int EMPTY_LOGIN_ERROR = 5;
	public static final int REQUEST_NOT_COMLETED = 6;
	public static final int LOGIN_ERROR =7;
	public static final int ALREADY_REG_USER = 8;
	public static final int EMAIL_VALIDATION_ERROR = 9;
	public static final int FAVORITE_LIST_ERROR = 10;
	public static final int TWITTER_ERR_MSG =11;
	public static final int PLAYBACK_ERROR = 12;
	public static final int CAST_PLAY_ERROR = 14;

	/**
	 * Values returned by checkDeviceType, which only ever yields TYPE_TABLET or TYPE_PHONE.
	 */
	public static final int TYPE_TABLET = 0;
	public static final int TYPE_PHONE = 1;
	public static final int TYPE_TV = 2;
	
	
	/**
	 * The one progress dialog shared by every screen, so at most one is tracked at a time. It is
	 * null whenever none is showing.
	 */
	private static ProgressDialog progressdialog=null;
	public static final int NO_CHROME_DEVICE = 13;
	
	/**
	 * One Facebook object for the whole process. Its session is checked and reused by
	 * postToFacebook, and its token is read by publishOnFacebook.
	 */
	public static final Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	
	/**
	 * The body is empty, so every message passed here is discarded. Any work done to build the
	 * argument still runs.
	 */
	public static void logDebug(String msg){
	}
	public static void showProgressDialog(String str,String msg,Context ctx){
		// Dismisses the earlier dialog first so it is not orphaned when the field is overwritten.
		if(progressdialog!=null){
			progressdialog.dismiss();
     	   progressdialog=null;
		}
		// ctx must be an Activity or the cast throws. A finishing activity gets no dialog, and the
		// field stays null. The last two arguments make the dialog indeterminate and cancelable.
		if(!((Activity) ctx).isFinishing()){
			progressdialog = ProgressDialog.show(ctx, str,msg, true, true);
		}
	}
	
	public static void closeProgressDialog(){
		// Does nothing when no dialog is open, so it can be called after any request without
		// checking.
		if(progressdialog!=null){
			progressdialog.dismiss();
     	   progressdialog=null;
		}
	}
	
	
	/**
	 * Maps an error code to a message and shows it with a single Ok button. Codes without a case
	 * fall to the generic message.
	 */
	public static void showErrorMsg(final int type,Context screenObj){
		String err="";
		 // SERVER_ERROR and STARTUP_CON_ERROR show the same text. They differ only in what the Ok
		 // button does.
		 switch(type){
		 
		 case SERVER_ERROR:
			 err = "Failed to connect to server. Please check your internet connection or try again after some time";
		        break;
		 case STARTUP_CON_ERROR:
			 err = "Failed to connect to server. Please check your internet connection or try again after some time";
		        break;
		 case SEARCH_ERROR:
			 err = "Sorry no results found for the specified keyword";
		        break;
		 case EMPTY_SEARCHSTR:
			 err = "Please enter a keyword to search";
		        break;
		 case FAVORITE_ERROR:
			 err = "Please login/register by using the login/register button on top-right";
		        break;
		 case EMPTY_LOGIN_ERROR:
			 err ="Please fill all the fields to continue";
		        break;
		 case REQUEST_NOT_COMLETED:
			 err = "Sorry your request cannot be completed at the moment. Please try again later";
		        break;
		 case LOGIN_ERROR:
			 err = "Invalid username/passowrd";
			 break;
		 case ALREADY_REG_USER:
			 err = "You are already a registered user";
			 break;
		 case EMAIL_VALIDATION_ERROR:
			 err ="Please enter a valid email address and try again";
		       break;
		 case FAVORITE_LIST_ERROR:
			 err ="Sorry, your favorites cannot be loaded. Please check if you have any video in your favorites";
		       break;
		 case TWITTER_ERR_MSG:
			 err ="Sorry this video cannot be shared at the moment, Please try again later";
		       break;
		 case PLAYBACK_ERROR:
			 err ="Sorry, this video cannot be played at the moment";
		       break;
		 case NO_CHROME_DEVICE:
			 err ="No chromecast device found on this network. Please attach one and try again after some time";
		       break;
		 case CAST_PLAY_ERROR:
			 err ="Sorry, this video cannot be casted to your chromecast. Please try again later";
		       break;
		 default:
			 err = "An error has occoured. Please try again after some time";
			 
		 }
		AlertDialog.Builder builder = new AlertDialog.Builder(screenObj);
		builder.setMessage(err);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
				// Only a startup connection failure quits the app on Ok. Every other code just
				// closes the dialog.
				if(type==STARTUP_CON_ERROR){
					
					GlobalObject.exitApplication();
				
				}
				
			}
		});
		AlertDialog dialogObj = builder.create();
		dialogObj.show();
	}
	
	
	public static void showMsg(final String msg,Context ctx){
		 AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
	        builder.setMessage(msg).setTitle("Notification");
	        // The listener is empty. The button still dismisses the dialog, since AlertDialog
	        // buttons close it by default.
	        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int id) {
	                // User clicked OK button
	            }
	        });
	        // Create the AlertDialog object and show it
	        AlertDialog dialogObj = builder.create();
	        dialogObj.show();
	}
	
	
	public  static String getDeviceId(Context appctx){
		String device_id = Settings.Secure.getString(appctx.getContentResolver(),Settings.Secure.ANDROID_ID);
		
		// Concatenating with an empty string turns a null ANDROID_ID into the text "null", so
		// callers never get null back.
		device_id = device_id + "";
		return device_id;
	}
	
	 public static ImageLoader initImageLoader(Context ctx){
		// Images are cached in memory and on disk and decoded as RGB_565, which takes 2 bytes per
		// pixel instead of 4 for ARGB_8888.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
	          .cacheInMemory(true) 
	          .cacheOnDisc(true)
	       .bitmapConfig(Bitmap.Config.RGB_565)
	       .delayBeforeLoading(0)
	          .build();
								
	  
	  // WeakMemoryCache lets the garbage collector reclaim cached bitmaps under memory pressure.
	  ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx)
	          .defaultDisplayImageOptions(defaultOptions)
	          .memoryCache(new WeakMemoryCache())
	          .build();
	  
	  ImageLoader.getInstance().init(config);
	  
	  // Returns the library's singleton, so every caller shares the same loader and configuration.
	  return ImageLoader.getInstance();
		 
	 }
	 
	 /**
	  * Sets MainActivity.ActivityRef as the play view before calling sdkInit and then sdkInitAd,
	  * in that order, and returns the same instance.
	  */
	 public  YumeInterface initYumeInst(){
		 YumeInterface inst = YumeInterface.getYuMeInterface();
	     inst.setPlayView(MainActivity.ActivityRef);
	     inst.sdkInit();
	     inst.sdkInitAd();
	     return inst;
	 }
	 
	 /**
	  * Publishes right away when the stored session is valid. Otherwise it first asks the user to
	  * authorize the listed permissions and publishes only from onComplete.
	  */
	 public void postToFacebook(final String message,final String name,final String link,final String description,final String picture,final Activity activityRef,final  AsyncTaskListner callbackObj){
			
		 if(!facebook.isSessionValid()){
			facebook.authorize(activityRef, new String[] {"publish_stream","read_stream","offline_access"},-1,  new Facebook.DialogListener() {
							@Override
							public void onCancel() {
								logDebug("Utilities: facebook: oncancel");
								if(callbackObj!=null){
									// Cancel and successful publishing both report code 21 with
									// null data, so the listener cannot tell them apart. The two
									// error callbacks below only log, so the listener hears
									// nothing in those cases.
									callbackObj.onTaskCompleted(21,null,null,null,null);
								}
								
							}

							@Override
							public void onComplete(Bundle values) {
								logDebug("Utilities: facebook: 5");
								publishOnFacebook(message,name,link,description,picture,activityRef,callbackObj);
								
							}

							@Override
							public void onFacebookError(FacebookError e) {
								logDebug("Utilities: facebook: fb error 2: "+e.getMessage());
							}

							@Override
							public void onError(DialogError e) {
								logDebug("Utilities: facebook: error 2");

							}
						});
			}
			else{
				logDebug("PostToFacebook: facebook session valid");
				publishOnFacebook(message,name,link,description,picture,activityRef,callbackObj);
			}
			
				
			
		 }
	 
	 /**
	  * Sends a blocking Graph request to me/feed on a thread of its own, since Android refuses
	  * network calls on the main thread; the confirmation dialog and the callback follow on the
	  * main thread. Any exception is printed and swallowed, so neither happens on failure.
	  */
	 void publishOnFacebook(String message,String name,String link,String description,String picture,Activity activityRef,AsyncTaskListner callbackObj){
		new Thread(new Runnable(){ public void run(){
			try{
				Bundle params = new Bundle();
				params.putString("access_token",facebook.getAccessToken());
				// The message is added only when it is non-empty. A null message throws here and
				// is swallowed by the catch below.
				if(message.length()>0)
					params.putString("message", message);
				params.putString("name", name);
				params.putString("link", link);
				params.putString("description", description);
				params.putString("picture", picture);
				logDebug("Utilities: postToFacebook: requesting");
				// The returned response is discarded. Only a thrown exception stops the
				// confirmation that follows.
				facebook.request("me/feed", params, "POST");
				logDebug("Utilities: postToFacebook: back");
				// Dialogs must be built on the main thread, so the confirmation and callback are
				// posted back to the activity.
				activityRef.runOnUiThread(new Runnable(){ public void run(){
				AlertDialog.Builder dialog = new AlertDialog.Builder(activityRef);
			    dialog.setMessage("This has been posted to Facebook.  Thanks!");
			    dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						 }
					 });
			    dialog.show();
			    
			    if(callbackObj!=null){
					callbackObj.onTaskCompleted(21,null,null,null,null);
				}
				}});
			}catch(Exception e){
				e.printStackTrace();
			}
		}}).start();
		}
	 
	 //share on twitter
		public void postToTwitter(String message,String imageUrl,Activity activityRef){
			
			// Hands the image URL and text to PostOnTwitterActivity under the extras "path" and
			// "msg". That activity does the posting.
			Intent intent = new Intent(activityRef,PostOnTwitterActivity.class);
			intent.putExtra("path", imageUrl); 
			intent.putExtra("msg", message); 
			activityRef.startActivity(intent);
		}	

		//checking the device type
		 public int checkDeviceType(Context ctx){
			// screenLayout packs several flags. The mask keeps only the size bits: SMALL 1, NORMAL
			// 2, LARGE 3, XLARGE 4.
			int screenLayout = ctx.getResources().getConfiguration().screenLayout;
			
			//check if the screen is large or above
			if((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE){
					logDebug("Utilities: checkDeviceType(): Device is an Android TABLET.");
					
					return TYPE_TABLET;
			}
				
			else{
					logDebug("Utilities: checkDeviceType(): Device is an Android PHONE.");
					
					return TYPE_PHONE;
			}
		}

		 
		 //getting the device display resolution.
		 public void getDeviceDisplayResolution(Context ctx){
			 // Works out the size as if the device were held in its natural rotation.
			 int currRotation;
			 int DISPLAY_SCREEN_WIDTH;
		     int DISPLAY_SCREEN_HEIGHT;

		     //Getting the current display(default)
		     Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();


		     DISPLAY_SCREEN_WIDTH = display.getWidth();
		     DISPLAY_SCREEN_HEIGHT = display.getHeight();

		     //Get the current rotation of the Display.
		     currRotation = display.getRotation();

		      /**Mapping ref.:
		         * Surface.ROTATION_0 => Portrait
		         * Surface.ROTATION_90 => Landscape
		         * Surface.ROTATION_180 = Reverse Portrait
		         * Surface.ROTATION_270 = Reverse Landscape**/

		     //Checking if the display(Screen) orientation is in PORTRAIT.
		     if(currRotation == Surface.ROTATION_0 || currRotation == Surface.ROTATION_180){
		    	 logDebug("Utilities: getDeviceDisplayResolution():  Current Display Orientation: PORTRAIT");

		     }
		     //Checking if the display(Screen is in LADNSCAPE.
		     else if(currRotation == Surface.ROTATION_90 || currRotation == Surface.ROTATION_270){
		         logDebug("Utilities: getDeviceDisplayResolution(): Current Display Orientation: LANDSCAPE");

		         //swpaing the height and screen (for landscape)
		         DISPLAY_SCREEN_WIDTH = display.getHeight();
		         DISPLAY_SCREEN_HEIGHT = display.getWidth();
		     }

		     logDebug("Utilities: getDeviceDisplayResolution(): Device Resolution: Width: "+DISPLAY_SCREEN_WIDTH+", Height: "+DISPLAY_SCREEN_HEIGHT);
		 }

		 /**
		  * Reads the metrics of the default display, which follow the current orientation. Unlike
		  * getDeviceDisplayResolution, nothing is swapped here.
		  */
		 public static int getScreenWidth(Context ctx){
	        DisplayMetrics metrics = new DisplayMetrics();
	        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
	        Display display = windowManager.getDefaultDisplay();
	        display.getMetrics(metrics);
	        
	        logDebug("Utilites: getScreenWidth: Screen Width: "+metrics.widthPixels);
	        
	        return metrics.widthPixels;
		 }
		 
		 public static int getScreenHeight(Context ctx){
		        DisplayMetrics metrics = new DisplayMetrics();
		        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		        Display display = windowManager.getDefaultDisplay();
		        display.getMetrics(metrics);
		        
		        logDebug("Utilites: getScreenWidth: Screen Height: "+metrics.heightPixels);
		        
		        return metrics.heightPixels;
			 }
		 
		 public static boolean isPortrait(Context ctx){
			 // A square screen counts as not portrait.
			 return (getScreenHeight(ctx) > getScreenWidth(ctx));
		 }
		 
		 /**
		  * uid 0 means no user is logged in, so a login dialog is offered; any other uid gets the
		  * logout dialog. The caller must show the returned builder.
		  */
		 public static AlertDialog.Builder handleLoginFeature(final Context ctx){
			 AlertDialog.Builder dialogobj = null;
				
				if(GlobalObject.uid==0){
					 dialogobj = createLoginDialog(ctx);
				}else{
					 dialogobj = createLogoutDialog(ctx);
				}
			 return dialogobj;
		 }
		 
		 public static AlertDialog.Builder createLoginDialog(final Context ctx){
			    LayoutInflater factory = LayoutInflater.from(ctx);
			    // The layout must contain username_edit and password_edit, which the Login button
			    // reads.
			    final View textEntryView = factory.inflate(R.layout.login_dialog, null);
			    AlertDialog.Builder dialog = null;
			    
			    dialog = new AlertDialog.Builder(ctx);
			        	
			        dialog.setTitle("Login");
			        dialog.setView(textEntryView);
			        dialog.setPositiveButton("Login", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            	logDebug("Utilities: createLoginDialog(): User pressed ok button");
			            	String uname = ((EditText)textEntryView.findViewById(R.id.username_edit)).getText().toString();
			    			String pwd = ((EditText)textEntryView.findViewById(R.id.password_edit)).getText().toString();
			    			
			    			// If either field is empty, no request is sent. The name resets to
			    			// "Guest" and an error dialog is shown instead.
			    			if(uname.length()==0 || pwd.length()==0){
			    				GlobalObject.uname = "Guest";
			    				Utilities.showErrorMsg(Utilities.EMPTY_LOGIN_ERROR, ctx);
			    			}else{
			    				GlobalObject.uname = uname;
			    				String url = GlobalObject.LOGIN_URL +GlobalObject.deviceId;
			    				String postStr ="";
			    				try {
									// Builds a form-encoded body. For example, user "a b" with
									// password "x&y" gives "user=a+b&pass=x%26y".
									postStr+=URLEncoder.encode("user", "UTF-8")+"="+URLEncoder.encode(uname,"UTF-8");
									postStr+="&"+URLEncoder.encode("pass", "UTF-8")+"="+URLEncoder.encode(pwd,"UTF-8");
			    				} catch (UnsupportedEncodingException e) {
				    				e.printStackTrace();
								}
			    				// The shared progress dialog opens before the request is sent.
			    				// Nothing in this method closes it.
			    				Utilities.showProgressDialog("", "Please Wait", ctx);
			    				// 9: login request
			    				GlobalObject.dataManagerObj.getDataFromPost(url, postStr, 9,(AsyncTaskListner) ctx);
			    				
			    			}
			    		}
			    });

			    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
			    
			    dialog.create();
			    return dialog;
		 }
		 
		 public static AlertDialog.Builder createLogoutDialog(final Context ctx){
				AlertDialog.Builder dialog = null;
				
				dialog = new AlertDialog.Builder(ctx);
    			
    			dialog.setTitle("Logout");
	        	dialog.setMessage("Are you sure you want to logout?");
    		    dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    		      public void onClick(DialogInterface dialog, int whichButton) {
    		    	  	Utilities.logDebug("Utilities: createLoginDialog(): User pressed ok button");
	    				// Session id and uid go into the query string without URL encoding, and
	    				// the request is a GET rather than a POST.
	    				String url = GlobalObject.LOGOUT_URL+GlobalObject.deviceId+"&session-id="+GlobalObject.sessionId+"&uid="+GlobalObject.uid;
	    				Utilities.showProgressDialog("", "Please Wait", ctx);
	    				// 10: logout request
			    		GlobalObject.dataManagerObj.getData(url, 10, (AsyncTaskListner)ctx);
    		    }
    		        	
		    });
    		    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
    		   
    		    dialog.create();
			    return dialog;
			}

		 public static AlertDialog.Builder handleRegistrationFeature(final Context ctx){
			    LayoutInflater factory = LayoutInflater.from(ctx);
			    // The layout must contain username_edit, password_edit and email_edit.
			    final View textEntryView = factory.inflate(R.layout.registration_dialog, null);
			    AlertDialog.Builder dialog = null;
			    
			    dialog = new AlertDialog.Builder(ctx);
			        	
			        dialog.setTitle("Register");
			        dialog.setView(textEntryView);
			        dialog.setPositiveButton("Register", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            	Utilities.logDebug("Utilities: handleRegistrationFeature(): User pressed ok button");
			            	String uname = ((EditText)textEntryView.findViewById(R.id.username_edit)).getText().toString();
			    			String pwd = ((EditText)textEntryView.findViewById(R.id.password_edit)).getText().toString();
			    			String email = ((EditText)textEntryView.findViewById(R.id.email_edit)).getText().toString();
			    			
			    			// All three fields are required. Any empty one shows EMPTY_LOGIN_ERROR
			    			// and sends nothing.
			    			if(uname.length()==0 || pwd.length()==0 || email.length() ==0){
			    				GlobalObject.uname = "Guest";
			    				Utilities.showErrorMsg(Utilities.EMPTY_LOGIN_ERROR, ctx);
			    			}else{
			    				// The typed name is stored before the email check, so it stays set
			    				// even when the address is rejected.
			    				GlobalObject.uname = uname;
			    				if (!Utilities.validateEmail(email)) {
			    					Utilities.showErrorMsg(Utilities.EMAIL_VALIDATION_ERROR, ctx);
			    				}else{
				    				String url = GlobalObject.REGISTER_URL +GlobalObject.deviceId;
				    				String postStr ="";
				    				try {
										// Field names differ from login ("username", "password",
										// "emailid"), and each value is URL-encoded as UTF-8.
										postStr+=URLEncoder.encode("username", "UTF-8")+"="+URLEncoder.encode(uname,"UTF-8");
										postStr+="&"+URLEncoder.encode("password", "UTF-8")+"="+URLEncoder.encode(pwd,"UTF-8");
										postStr+="&"+URLEncoder.encode("emailid", "UTF-8")+"="+URLEncoder.encode(email,"UTF-8");
				    				} catch (UnsupportedEncodingException e) {
				    				e.printStackTrace();
									}
				    				Utilities.showProgressDialog("", "Please Wait", ctx);
				    				// 14: registration request
				    				GlobalObject.dataManagerObj.getDataFromPost(url, postStr, 14,(AsyncTaskListner) ctx);
			    				}
			    				
			    			}
			    		}
			    });

			    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
			    
			    dialog.create();
			    return dialog;
		 }

		 public static boolean validateEmail(String email) {
			 Pattern pat = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");
			 return pat.matcher(email).matches(); 
		 }

		 public static boolean isMyServiceRunning(Context ctx,Class<?> serviceClass) {
		     ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		     // Compares fully qualified class names and returns true at the first running service
		     // that matches.
		     for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		         if (serviceClass.getName().equals(service.service.getClassName())) {
		             return true;
		         }
		     }
		     return false;
		 }
		 
		 public static  void initNotificationService(Context mContext){
			 logDebug("Utilities: initNotificationsService called: Sevice runnign:"+ isMyServiceRunning(mContext,NotificationService.class));
				// Stops any running instance first, so the service only starts again when the
				// alarm below fires.
				if(isMyServiceRunning(mContext,NotificationService.class)){
					
					mContext.stopService(new Intent(mContext, NotificationService.class));
				}
				
				logDebug("Utilities: initNotificationsService: Sevice runnign 2:"+ isMyServiceRunning(mContext,NotificationService.class));
				
				logDebug("Utilities: initNotificationsService: Notification activation status: "+GlobalObject.enableNotification);
			
				 //Set Notification
				if(GlobalObject.enableNotification){
					logDebug("Utilities: initNotificationsService: pushing new notif");
					
					 // Adding hours rolls over the date. For example, an interval of 6 at 22:00
					 // gives 04:00 the next day.
					 Calendar calendar = Calendar.getInstance();
					    calendar.setTimeInMillis(System.currentTimeMillis());
					    calendar.add(Calendar.HOUR_OF_DAY,GlobalObject.notificationInterval);

					       Context context = mContext.getApplicationContext();
					       AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
					       Intent intentToFire = new Intent(mContext, NotificationService.class);             
					       // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent
					       // on every call. AlarmManager.set then replaces the earlier alarm
					       // rather than adding another.
					       PendingIntent pendingIntent = PendingIntent.getService(mContext.getApplicationContext(),0, intentToFire, PendingIntent.FLAG_UPDATE_CURRENT);
					       // A one-shot alarm that wakes the device at the computed wall-clock
					       // time to start NotificationService.
					       alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
				}
		 }
		 
		 /**
			 * Function to check if device is connected to wifi or mobile network
			 * */
			public static boolean isNetworkConnected(Context ctx) {
				logDebug("Utilities: isNetworkConnected() called");
		        try {
		            ConnectivityManager connectivityManager
		                  = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		            // getNetworkInfo returns null for a type the device lacks, such as mobile on a
		            // Wi-Fi-only tablet, hence the null checks. Only Wi-Fi and mobile are
		            // considered, so any other connected network yields false.
		            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		            NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		            if ( (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) || (mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) ) {
			            logDebug("Utilities: isNetworkConnected() connected");
		                return true;
		            }

		        } catch (Exception e) {
		            e.printStackTrace();

		        }
		        return false;
			}
			
			public static String milliSecondsToTimer(long milliseconds){
				String finalTimerString = "";
				String secondsString = "";
				 
				// Convert total duration into time
				   int hours = (int)( milliseconds / (1000*60*60));
				   // For example, 3,725,000 ms gives 1 hour, 125,000 ms left, which is 2 minutes
				   // and 5 seconds.
				   int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
				   int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
				   // Add hours if there
				   if(hours > 0){
				       finalTimerString = hours + ":";
				   }
				    
				   // Prepending 0 to seconds if it is one digit
				   if(seconds < 10){ 
				       secondsString = "0" + seconds;
				   }else{
				       secondsString = "" + seconds;}
				    
				   // Minutes are padded to two digits only when hours are shown, so 3,725,000 ms
				   // gives "1:02:05" and 65,000 ms gives "1:05".
				   finalTimerString = finalTimerString + (hours > 0 && minutes < 10 ? "0" : "") + minutes + ":" + secondsString;
				 
				// return timer string
				return finalTimerString;
			}
			
			/**
			 * Function to get Progress percentage
			 * @param currentDuration
			 * @param totalDuration
			 * */
			public static int getProgressPercentage(long currentDuration, long totalDuration){
				Double percentage = (double) 0;
				 
				// Both durations are truncated to whole seconds first. For example, 45,900 of
				// 180,000 ms becomes 45 of 180 s, which is 25.
				long currentSeconds = (int) (currentDuration / 1000);
				long totalSeconds = (int) (totalDuration / 1000);
				 
				// calculating percentage
				percentage =(((double)currentSeconds)/totalSeconds)*100;
				 
				// return percentage
				return percentage.intValue();
			}
			
			/**
			 * Function to convert progress to timer
			 * @param progress -
			 * @param totalDuration
			 * returns current duration in milliseconds
			 * */
			public static long getInverseProgressPercentage(int progress, long totalDuration){
				long ret = 0;
				// Divides before multiplying, so the total is truncated to whole hundredths. For
				// example, 250,050 ms at progress 50 gives 2,500 × 50 = 125,000 ms.
				ret = (totalDuration/100)*progress;
				return ret;
			}
			
			/**
			 * A one-shot timer bound to the main looper, so the callback always runs on the UI
			 * thread. It is armed as soon as it is constructed.
			 */
			public static class SetTimeout extends Handler implements Runnable {
				
				private SettimeoutListener callback;
				private String imgUrl = "";
				private ImageView imgViewHolder = null;
			   
				public SetTimeout(long mili, SettimeoutListener c) {
					super(Looper.getMainLooper());
					callback = c;
					// Posting in the constructor starts the countdown at construction time, with
					// no separate start call.
					postDelayed(this,mili);
				}
				
				public SetTimeout(long mili, SettimeoutListener c,String imageUrl,ImageView imgHolder) {
					super(Looper.getMainLooper());
					callback = c;
					imgUrl = imageUrl;
					imgViewHolder = imgHolder;
					postDelayed(this,mili);
				}
				
				public void clearTimeOut() {
			        // Removes the pending run if it has not fired yet. After it has fired, this
			        // has no effect.
			        removeCallbacks(this);
			    }
				
				
				@Override
			public void run(){
					// Instances built with an image view report back with its URL and view. The
					// plain constructor, or a null view, leads to the no-argument callback.
					if(imgViewHolder!=null){
						callback.onTimeOut(imgUrl, imgViewHolder);
					}else {
						callback.onTimeOut();
					}
							
				}
				
			}
		 
}
