/*
 * Plays, full screen, the list of videos passed in the launching intent, moving through it in a
 * loop and showing ads before some of them. Playback starts in ScheduleVideoPlayback, which either
 * hands the screen to the ad object or calls loadVideo. loadVideo requests the clip's info, sets
 * the VideoView path and asks for more list items near the end; the prepared, completion, error
 * and previous/next listeners then move curPosition and go round again. Replies from the data
 * manager, the ad object and the cast handler all arrive in onTaskCompleted, keyed by a response
 * number, and drive the info icons, favorites, login, list growth and cast hand-off. curMode and
 * loadedInfoView record which side panel is open, and a SetTimeout that each touch re-arms hides
 * the controls once it fires.
 */
package com.dorridex.HollywoodTicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dorridex.HollywoodTicker.Utilities.SetTimeout;
import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.datamanager.Object_VideoInfo;
import com.dorridex.datamanager.Object_VideoInfoContent;
import com.dorridex.datamanager.Object_Vods;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

/**
 * Receives data and ad replies through AsyncTaskListner, timer expiry through SettimeoutListener,
 * and taps on the root layout through OnTouchListener.
 */
public class MediaPlayerActivity extends Activity implements AsyncTaskListner, SettimeoutListener, android.view.View.OnTouchListener{
    private VideoView videoView=null;
    private MediaController mediaCtrlInst = null;
	private ArrayList<Object_Vods> vods = null;
	/**
	 * Set to this activity in onCreate so the anonymous listeners below can pass it as context and
	 * as reply listener.
	 */
	public MediaPlayerActivity selfRef;
	/**
	 * Index into vods of the current clip; every move wraps around, so it stays within 0..size-1
	 * while vods is not empty.
	 */
	private int curPosition = 0;
	private boolean firstTimeFlag = true;
	/**
	 * Set when Twitter sharing starts, so that onSaveInstanceState stores the playback position.
	 */
	private boolean twitterBreak=false;
	/**
	 * Read back from the saved state in onCreate and applied once by onPrepared, which then resets
	 * it to 0; 0 means no seek.
	 */
	private int twitterBreakPlaybackOffset=0;
	private int curPlaybackPos = 0;
	/**
	 * Set when a favorite tap had to go through login first, so that a "true" reply to the
	 * favorite check only refreshes the icons instead of removing the favorite.
	 */
	private boolean loginBeforeFavFlag = false;
	/**
	 * Static, so the value is shared by every instance of this activity and outlives any one of
	 * them.
	 */
	private static int prevPlaylistFocusPos = -1;
	/**
	 * Keeps at most one request for more videos outstanding; case 20 of onTaskCompleted clears it.
	 */
	private boolean fetchContentRequested = false;
 	private String loadedCategoryUrl = "";
	private String loadedInfoTitle = "";
    /**
     * One of PLAYLIST, SHARE, CAST or INFO, or -1 when no side panel is open.
     */
    private int curMode = PLAYLIST;
    /**
     * Icon layout that matches curMode; case 5 reopens its panel from this layout's tag after the
     * icons are rebuilt.
     */
    private RelativeLayout loadedInfoView = null;
    /**
     * Set by loadVideo when the info section was visible before a reload, or by a cast update, so
     * the info reply reopens the same panel.
     */
    private boolean showInfoFlag = false;
    /**
     * resumeVideo and resumePoint form a pair set by pauseVideo; -1 means no position has been
     * saved.
     */
    private boolean resumeVideo = false;
    private int resumePoint = -1;
    private Object_VideoInfo loadedVideoInfo = null;
    /**
     * Timer whose expiry calls onTimeOut; a new one is created on prepare, on touch and on clear.
     */
    private Utilities.SetTimeout setTimeOutHandler = null;
    private FrameLayout ADfrLayout;
    private LayoutInflater inflater = null;
    /**
     * Random source for choosing which clips get an ad when no fixed ad interval is set.
     */
    private Random rndNumGen = new Random();
    private Toast shortToast = null;
    
    /**
     * Delay handed to every SetTimeout created here, before onTimeOut may hide the controls.
     */
    private static final int timeoutInterval = 3000;
    /**
     * Panel modes stored in curMode; these values do not overlap with -1, which means no panel is
     * open.
     */
    private static final int PLAYLIST = 0;
    private static final int SHARE = 1;
    private static final int CAST = 2;
    private static final int INFO = 3;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the window is set up and the layout inflated before any
        // findViewById, and listeners are wired before playback is scheduled at the end.
        super.onCreate(savedInstanceState);
        selfRef = this;
        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Set full screen
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       // requestWindowFeature must run before setContentView, or Android throws, so the
       // full-screen setup has to stay ahead of setContentView.
       getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.media_player);
        // Set here and not read anywhere in this activity.
        firstTimeFlag=true;
        
        // The cast handler gets this activity before the isCasting check further down decides
        // between casting and local playback.
        if(GlobalObject.castObj!=null)
        	GlobalObject.castObj.initializeChromecastHandler(selfRef);
        
        ((RelativeLayout)findViewById(R.id.mediaPlayerRoot)).setOnTouchListener(this);
       
        //Load variables from intent
        Intent i = getIntent();
        // loadVideo reads vods.get(curPosition) straight away, so the intent has to carry a
        // non-empty list and a position inside it.
        vods = (ArrayList<Object_Vods>) i.getSerializableExtra("vodList");
        curPosition = i.getIntExtra("position",0);
        loadedCategoryUrl= i.getStringExtra("url");
        // A missing url becomes "", which makes the length check in loadVideo false, so no further
        // list items are ever requested.
        if(loadedCategoryUrl==null)
        	loadedCategoryUrl = "";
        
        findViewById(R.id.clearButton).setOnClickListener(onClearButtonListener);
        
        // These three listeners drive the playlist loop: prepare starts the clip, completion and
        // error advance curPosition and schedule the next one.
        videoView = (VideoView)findViewById(R.id.videoView);
        videoView.setOnPreparedListener(onMediaLoaded);
        videoView.setOnCompletionListener(onVideoCompleted);
        videoView.setOnErrorListener(onErrorListner);
        
        if(mediaCtrlInst!=null)
        	mediaCtrlInst = null;
       
        // A new controller on every create, anchored to the video view so its previous/next
        // buttons appear over the video.
        mediaCtrlInst = new MediaController(selfRef);
        // MediaController takes the next listener first and the previous listener second, which is
        // the order used here.
        mediaCtrlInst.setPrevNextListeners(onNextListener,onPrevListener);
        mediaCtrlInst.setAnchorView(videoView);
        videoView.setMediaController(mediaCtrlInst);
        
        //Load Share dialog
    	findViewById(R.id.buttonFacebook).setOnClickListener(shareViaFacebook);
    	findViewById(R.id.buttonTwitter).setOnClickListener(shareViaTwitter);
    
    	
    	// Logs the watermark URL and the image loader used below.
    	Utilities.logDebug("watermark url: "+ GlobalObject.watermarkUrl+" GlobalObject.imageLoader: "+ GlobalObject.imageLoader);
		//Show watermark
		if(GlobalObject.showWatermark){
			// The watermark view is made visible only when the flag is set.
			findViewById(R.id.watermarkLogo).setVisibility(View.VISIBLE);
			GlobalObject.imageLoader.displayImage(GlobalObject.watermarkUrl,(ImageView)findViewById(R.id.watermarkLogo));
		}
		
		// Sizes the ad frame to the full screen size reported by Utilities, then gives the ad
		// object this activity as play view and callback listener and the frame as its parent.
		if(GlobalObject.showAds)
		{
			ADfrLayout = (FrameLayout) findViewById(R.id.vidAdFrame);
	    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utilities.getScreenWidth(MediaPlayerActivity.this),Utilities.getScreenHeight(MediaPlayerActivity.this));
	    	ADfrLayout.setLayoutParams(lp);
			
			
	    	GlobalObject.yumeInst.setPlayView(MediaPlayerActivity.this);
	    	GlobalObject.yumeInst.sdkSetParentView(ADfrLayout);
			GlobalObject.yumeInst.setCallback(MediaPlayerActivity.this);
		}
		
		
		
    	// The bundle only holds resumePosition when onSaveInstanceState ran with twitterBreak set;
    	// getInt returns 0 for a missing key, and 0 means no seek in onPrepared.
    	if(savedInstanceState!=null){
    		twitterBreakPlaybackOffset= savedInstanceState.getInt("resumePosition");
    		System.out.println("player offset"+twitterBreakPlaybackOffset);
    	}
    	
    	// While casting, the whole list and index go to the cast handler and no local playback is
    	// started.
    	if(GlobalObject.castObj!=null && GlobalObject.castObj.isCasting())
    	{
    		GlobalObject.castObj.playSelectedVideo(vods, curPosition, selfRef);
    		
    	}
    	else
    	{
       	ScheduleVideoPlayback();
    	}
    }	
   
    /**
     * Shows a progress dialog that onPrepared, the completion or error listener, or
     * onTaskCompleted later closes.
     */
    public void loadVideo(){
		Utilities.logDebug("MediaPlayerActivity: loadVideo(): called");
		Utilities.showProgressDialog("","Loading",MediaPlayerActivity.this);

		if(videoView!=null)
		{
			// Stops the previous stream before the new path is set, so the old clip does not keep
			// playing while the info request is in flight.
			videoView.stopPlayback();
			
			//Load video information
			if(findViewById(R.id.infoSec).isShown())
				showInfoFlag=true;
			
	    	findViewById(R.id.infoSec).setVisibility(View.GONE);
			// The info reply comes back to onTaskCompleted as type 5 and rebuilds the icons
			// through loadVideoInformation.
			String infoUrl = GlobalObject.VIDEO_INFO_URL+vods.get(curPosition).id;
	    	GlobalObject.dataManagerObj.getData(infoUrl,5,this);
	    	
	    	//Load video
			String  url = vods.get(curPosition).url;
			videoView.setVideoPath(url);
	        videoView.requestFocus();

	        //Load more content if required
	        if(curPosition >= (vods.size()-5) && !fetchContentRequested && loadedCategoryUrl.length()>0)
	        {
	        	Utilities.logDebug("Mediaplayer: loadVideo(): Gonna fetch mroe vods");
	        	fetchContentRequested = true;
	        	GlobalObject.dataManagerObj.getData(loadedCategoryUrl,20,this,null);
	        }
		}
		else
			Utilities.logDebug("MediaPlayerActivity: loadVideo(): Videoview null");
	}
	
	
	/**
	 * Either shows an ad and returns, leaving the clip to be loaded by case 7 once the ad
	 * finishes, or loads the clip at once; ads are only considered when showAds is set.
	 */
	public void ScheduleVideoPlayback() {
		if(GlobalObject.showAds)
		{
			// Stops local playback so nothing is heard behind the ad.
			videoView.stopPlayback();
			if(GlobalObject.AdInterval!=0)
			{
				// With a fixed interval, an ad plays whenever AdCount is 0. Case 7 counts the video
				// after an ad and each other video counts below; both wrap at AdInterval. With
				// AdInterval 3, the counts run 0 (ad), 1, 2, 0 (ad), so every third video gets an ad.
				if(GlobalObject.AdCount==0)
				{
					// Hides the player section and the video view and raises the ad frame before
					// sdkShowAd draws into it.
					findViewById(R.id.mediaPlayerSec).setVisibility(View.GONE);
					findViewById(R.id.vidAdFrame).bringToFront();
					findViewById(R.id.videoView).setVisibility(View.GONE);
					
					GlobalObject.yumeInst.sdkShowAd();	
					
					return;
				}
				GlobalObject.AdCount = (GlobalObject.AdCount+1) % GlobalObject.AdInterval;
			}
			else
			{
				
				// nextInt(10) yields 0 to 9, so with AdProbability 3 the values 0 through 3 show
				// an ad, a chance of 4 in 10; at 9 or above every clip gets one.
				int rndNum = rndNumGen.nextInt(10);
				if(rndNum<=GlobalObject.AdProbability)
				{
	
					findViewById(R.id.mediaPlayerSec).setVisibility(View.GONE);
					findViewById(R.id.vidAdFrame).bringToFront();
					findViewById(R.id.videoView).setVisibility(View.GONE);
					GlobalObject.yumeInst.sdkShowAd();	
					return;
				}									
			}
		}
		// Reached when ads are off, or when neither the counter nor the random draw picked an ad.
		loadVideo();
   	 
	}

    /**
     * Runs once the new path is ready: closes the dialog, logs the view, applies any saved offset,
     * re-arms the hide timer and starts playback.
     */
    private OnPreparedListener onMediaLoaded = new OnPreparedListener(){
    	@Override
		public void onPrepared(MediaPlayer mp) {
			Utilities.closeProgressDialog();	
			if(videoView!=null){
				videoView.requestFocus();
								
				// Sends one view log per prepared clip, so a clip replayed after the list wraps is
				// logged again.
				logVideoView(vods.get(curPosition));
				
				// Applies the offset saved across a Twitter share only once, then resets it to 0
				// so later clips start from the beginning.
				if(selfRef.twitterBreakPlaybackOffset!=0){
					videoView.seekTo(twitterBreakPlaybackOffset);
					selfRef.twitterBreakPlaybackOffset=0;
				}
     				
				setTimeOutHandler = new SetTimeout(timeoutInterval,selfRef);
				// Starts locally only when not casting; resumeVideo first seeks back to a position
				// that pauseVideo saved, if there is one.
				if(GlobalObject.castObj==null || !GlobalObject.castObj.isCasting()){
					resumeVideo();
					videoView.start();
				}
			}
		}
    };
    
    /**
     * Moves to the next clip and wraps from the last one to index 0, so the list plays in an
     * endless loop.
     */
    private OnCompletionListener  onVideoCompleted = new OnCompletionListener(){
    	public void onCompletion (MediaPlayer mp){
    		
    		Utilities.logDebug("MediaPlayerActivity: onCompletionLisner(): called");
    		Utilities.closeProgressDialog();

    		if(curPosition==vods.size()-1)
    			curPosition =0;
    		else
    			curPosition++;
    		
    		// Stops the finished player before ScheduleVideoPlayback picks either an ad or the
    		// next clip.
    		mp.stop();
    		ScheduleVideoPlayback();
   }
    };
    
    /**
     * Returning true tells MediaPlayer that the error was handled, so the completion listener is
     * not called as well; this avoids advancing twice.
     */
    private OnErrorListener onErrorListner = new OnErrorListener(){
	    	public boolean onError (MediaPlayer mp, int what, int extra){
		    		
		    		Utilities.closeProgressDialog();
		    		// Skips to the next clip only while the network is up; offline it keeps
		    		// curPosition and shows a connection error instead.
		    		if(Utilities.isNetworkConnected(selfRef)){  			
		    			
		    			shortToast = Toast.makeText(selfRef,"", Toast.LENGTH_SHORT);
				        shortToast.setText("Skipping to Next Video");
				        shortToast.show();
		    			
		    			if(curPosition==vods.size()-1)
			    			curPosition =0;
			    		else
			    			curPosition++;
		    			
		    			ScheduleVideoPlayback();
		    		}
		    		else
		    			Utilities.showErrorMsg(Utilities.STARTUP_CON_ERROR,selfRef);
		    		
		    		return true;
	    	}
    	};
    
	/**
	 * Steps back one clip, wrapping from index 0 to the last one, then goes through
	 * ScheduleVideoPlayback, so this move can also trigger an ad.
	 */
	private OnClickListener onPrevListener = new OnClickListener(){
	    	  public void onClick(View v) {
	    		  if(curPosition==0)
	  	    			curPosition =vods.size()-1;
	  	    		else
	  	    			curPosition--;
	    	    videoView.stopPlayback();	
	    	    ScheduleVideoPlayback();
	    	  }
	    	};

    /**
     * Steps forward one clip, wrapping from the last one to index 0, and schedules local playback
     * even while casting; the cast handler is then told to move on as well.
     */
    private OnClickListener onNextListener = new OnClickListener(){
    	  public void onClick(View v) {
		    	if(curPosition==vods.size()-1)
		   			curPosition =0;
		   		else
		   			curPosition++;
		    	
		    	
		    		
		           videoView.stopPlayback();	
		           
		           ScheduleVideoPlayback();
		           if(GlobalObject.castObj!=null && GlobalObject.castObj.isCasting())
		           {
		        	   GlobalObject.castObj.playNextVideo();
		           }
	       
    	  }
    	};
    	
    	/**
    	 * Single reply path for the data manager, ad and cast callbacks; rspType picks the branch
    	 * and data is cast to the type that branch expects.
    	 */
    	public void onTaskCompleted(int rspType,final Object data,Object viewObj,ViewGroup parent,Map args) {
    		
    		Utilities.closeProgressDialog();
    		// a favorite or login reply without data means that the request failed
    		if(data == null && (rspType == 8 || rspType == 9 || rspType == 12 || rspType == 13))
    		{
    			Utilities.showErrorMsg(Utilities.STARTUP_CON_ERROR, selfRef);
    			return;
    		}
    		
    		switch(rspType)
    		{
	    		// added to favorites
	    		case 12: String ret = (String)data;
	    								String msg;
											if (ret.equalsIgnoreCase("true")) {
												msg = "This video has been added to your favorites";
												findViewById(R.id.playerFavIconId).findViewById(R.id.player_icon).setBackgroundResource(R.drawable.rmv_favorite);
											}
											else
												msg = ret;
		    								Toast shortToast = Toast.makeText(MediaPlayerActivity.this,"",Toast.LENGTH_LONG);
		    								shortToast.setText(msg);
		    								shortToast.show();
	    								  	break;
	    		
	    		// login result
	    		case 9:  Utilities.closeProgressDialog();
	    									  if(((String)data).equalsIgnoreCase("true")){
	    										  	Utilities.showProgressDialog("","Please Wait",selfRef);
	    											loginBeforeFavFlag=true;
	    											GlobalObject.dataManagerObj.getData(vods.get(selfRef.curPosition),8,selfRef);
	    									  }
	    									  else
	    										  Utilities.showErrorMsg(Utilities.LOGIN_ERROR,selfRef);
	    									  
	    									  break;
	    		
	    		// video information
	    		case 5:  	if(data==null){
	    											//fetch default information
	    											loadedVideoInfo = null;
	    											loadVideoInformation(loadedVideoInfo);
	    											
	    										}
	    										else
	    										{
	    											loadedVideoInfo = (Object_VideoInfo)data;
	    										  	loadVideoInformation(loadedVideoInfo);
	    										}
	    										
	    										// Reopens the panel that was open before the reload
	    										// with reloadFlag true, so loadSelectedControl shows
	    										// it again instead of closing it.
	    										if(showInfoFlag)
	    										{
	    											Utilities.logDebug("MediPlayerActivity: onTaskCompleted: showflag true");
	    											if(loadedInfoView!=null)
	    												loadSelectedControl((Object_VideoInfoContent) loadedInfoView.getTag(),true);
	    										}
	    										showInfoFlag = false;
	    											
	    											
	    										break;
	    		
	    		// ad finished, back to the video
	    		case 7:  GlobalObject.AdCount++;
	    								if(GlobalObject.AdCount==GlobalObject.AdInterval)
	    									GlobalObject.AdCount=0;
	    								// Restores the player section and video view hidden by
	    								// ScheduleVideoPlayback before the clip loads.
	    								findViewById(R.id.mediaPlayerSec).setVisibility(View.VISIBLE);
	    								findViewById(R.id.mediaPlayerSec).bringToFront();
	    								findViewById(R.id.videoView).setVisibility(View.VISIBLE);
	    								loadVideo();
	    								break;
	    		
	    		// favorite check
	    		case 8: ret = (String)data;
	    									if(ret.equalsIgnoreCase("false"))
	    										GlobalObject.dataManagerObj.getData(vods.get(selfRef.curPosition),12,selfRef);
	    									else{
	    										if(!loginBeforeFavFlag)
	    											GlobalObject.dataManagerObj.getData(vods.get(selfRef.curPosition),13,selfRef);
	    										else
	    										{
	    											loadVideoInformation(loadedVideoInfo);
	    										}
	    									}
	    									// Cleared on every reply, so only one check after a
	    									// login is treated as a refresh.
	    									loginBeforeFavFlag = false;
	    								   break;
	    								   
	    		// removed from favorites
	    		case 13: ret = (String)data;
	    									  	if (ret.equalsIgnoreCase("true")) {
	    									  		findViewById(R.id.playerFavIconId).findViewById(R.id.player_icon).setBackgroundResource(R.drawable.add_fav);
	    									  		msg = "This video has been removed from your favorites list";
	    									  	}
	    									  	else
	    									  		msg = ret;
	    										
	    									  	shortToast = Toast.makeText(MediaPlayerActivity.this,"",Toast.LENGTH_LONG);
	    									  	shortToast.setText(msg);
	    									  	shortToast.show();
	    									  	
	    									  	break;
	    		
	    		// more videos fetched
	    		case 20: fetchContentRequested = false;
	    									 if(data!=null){
	    										
    											if(vods!=null){
	    											fetchContentRequested = false;
	    									   		vods.addAll((ArrayList<Object_Vods>)data);
	    									   	}
	    									 }
	    									 break;
	   
	    		// The cast handler reports the index it is now playing; an index outside the list
	    		// is ignored, otherwise curPosition follows it and the info panel is refreshed
	    		// through a type 5 request.
	    		case 19:	Utilities.logDebug("MediaPlayerActivity: onTaskCompleted: casting video updated");
												if(data!=null && GlobalObject.castObj != null && GlobalObject.castObj.isCasting()){
														int idx = (Integer)data;
														if(idx>=0 && idx<vods.size()){
															showInfoFlag=true;
															curPosition=idx;
															String infoUrl = GlobalObject.VIDEO_INFO_URL+vods.get(curPosition).id;
													    	GlobalObject.dataManagerObj.getData(infoUrl,5,this);
														}
												}

											break;
											   
	    		// Local playback stops once casting takes over.
	    		case 17:  Utilities.logDebug("MediaPlayerActivity: onTaskCompleted: casting started");
												 videoView.stopPlayback();
 											 	break;
 											 	
	    		// When casting ends, local playback resumes from curPosition through
	    		// ScheduleVideoPlayback, so an ad can appear first.
	    		case 18: Utilities.logDebug("MediaPlayerActivity: onTaskCompleted: casting ended");
												if(videoView!=null){
													videoView.stopPlayback();
													ScheduleVideoPlayback();
												}
												break;
				
	    		// resume paused video
	    		case 21: 	resumeVideo();
				   							  	break;
	    		
    		};
    	}

    	/**
    	 * Builds the log request from the device id and the clip's nodeId and type; it is sent as
    	 * type 6 with a null listener, so no reply is handled here.
    	 */
    	private void logVideoView(Object_Vods vodObj){
    		String loggingUrl = GlobalObject.LOG_URL+GlobalObject.deviceId;
    		loggingUrl +="&id="+vodObj.nodeId;
    		loggingUrl +="&type="+vodObj.type;
    		
    		GlobalObject.dataManagerObj.getData(loggingUrl,6,null);
    	
    	}
    	
    	
    	
    	/**
    	 * Rebuilds the icon column, then tags the first infoContent.size() icons with the info
    	 * items; this relies on loadPlayerControls adding the info icons first and in the same
    	 * order.
    	 */
    	private void loadVideoInformation(Object_VideoInfo data)
    	{
    		Utilities.logDebug("MediaPlayerActivity: loadVideoInformation(): called");
    		// The icon column stays hidden while it is rebuilt and is shown again at the end.
    		findViewById(R.id.rightinfosec).setVisibility(View.GONE);
    		findViewById(R.id.infoSec).setVisibility(View.VISIBLE);
        	
        	LinearLayout rightlayout = (LinearLayout)findViewById(R.id.rightinfosec);
        	
        	((TextView)findViewById(R.id.videoTitle)).setText(vods.get(curPosition).title);    
        	// right info section
        	loadPlayerControls(data, rightlayout);
        	
        	if(GlobalObject.showVideoInfo && data!=null)
        	{
	        	// rightcounter and i advance together, so child n receives info item n.
	        	for(int rightcounter=0, i=0; i<data.infoContent.size(); i++)
	        	{
	        		RelativeLayout layout = (RelativeLayout)rightlayout.getChildAt(rightcounter++);
					layout.setTag(data.infoContent.get(i));
					
					// Re-finds the icon of the open info panel by its title, since the old layouts
					// were removed during the rebuild.
					if(curMode==INFO && loadedInfoTitle.equalsIgnoreCase(data.infoContent.get(i).title))
						loadedInfoView = layout;
	        	}
        	}
        	else
        	{
        		// Without info content the content panel is hidden.
        		findViewById(R.id.contentView).setVisibility(View.GONE);
        	}
        
        	// Sets the favorite icon from the data manager's cached answer; only the exact string
        	// "true" counts as a favorite.
        	if(GlobalObject.dataManagerObj.isUserFavorite(vods.get(curPosition)).equals("true"))
				findViewById(R.id.playerFavIconId).findViewById(R.id.player_icon).setBackgroundResource(R.drawable.rmv_favorite);
        	else
        		findViewById(R.id.playerFavIconId).findViewById(R.id.player_icon).setBackgroundResource(R.drawable.add_fav);
        	rightlayout.setVisibility(View.VISIBLE);

    	}
    	
    	/**
    	 * Fills the column in a fixed order: info icons, Share, Favorite, Playlist, Cast Video.
    	 * Each icon's tag holds its Object_VideoInfoContent for handleControlsClick, and
    	 * loadedInfoView is pointed at whichever icon matches curMode.
    	 */
    	private void loadPlayerControls(Object_VideoInfo data, LinearLayout rightlayout)
    	{
    		rightlayout.removeAllViews();
    		
    		if(GlobalObject.showVideoInfo && data!=null)
        	{
	        	for(int i=0; i<data.infoContent.size(); i++)
	        	{
	        		RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.media_player_info_icons,null);
					layout.setOnClickListener(handleControlsClick);
					
					ImageView icon = (ImageView)layout.findViewById(R.id.player_icon);
					GlobalObject.imageLoader.displayImage(data.infoContent.get(i).iconUrl,icon);
					
					rightlayout.addView(layout);
	        	}
        	}
    		
        	// share; add to fav; create playlist 
        	RelativeLayout slayout = (RelativeLayout)inflater.inflate(R.layout.media_player_info_icons,null);
			slayout.setOnClickListener(handleControlsClick);
			ImageView simg = (ImageView)slayout.findViewById(R.id.player_icon);
			simg.setBackgroundResource(R.drawable.share);
			Object_VideoInfoContent objSh = new Object_VideoInfoContent();
			objSh.title="Share";
			objSh.content="Share this video";
			objSh.type="action";
			objSh.iconId=R.drawable.share;
			objSh.iconSelId=R.drawable.share_sel;
			slayout.setTag(objSh);
			rightlayout.addView(slayout);
			
			if(curMode==SHARE)
				loadedInfoView = slayout;
			
			RelativeLayout flayout = (RelativeLayout)inflater.inflate(R.layout.media_player_info_icons,null);
			// This id is how the favorite replies and loadVideoInformation find this icon to swap
			// its drawable.
			flayout.setId(R.id.playerFavIconId);
			flayout.setOnClickListener(handleControlsClick);
			ImageView img = (ImageView)flayout.findViewById(R.id.player_icon);
			img.setBackgroundResource(R.drawable.add_fav);
			// Unlike the other action icons, the favorite tag sets no iconId or iconSelId.
			Object_VideoInfoContent objfav = new Object_VideoInfoContent();
			objfav.title="Favorite";
			objfav.content="Add to favorites";
			objfav.type="action";
			flayout.setTag(objfav);
			rightlayout.addView(flayout);
			
			RelativeLayout playout = (RelativeLayout)inflater.inflate(R.layout.media_player_info_icons,null);
			playout.setOnClickListener(handleControlsClick);
			ImageView pimg = (ImageView)playout.findViewById(R.id.player_icon);
			pimg.setBackgroundResource(R.drawable.playlist);
			Object_VideoInfoContent objplaylist = new Object_VideoInfoContent();
			objplaylist.title="Playlist";
			objplaylist.content="Show playlist";
			objplaylist.type="action";
			objplaylist.iconId=R.drawable.playlist;
			objplaylist.iconSelId=R.drawable.playlist_sel;
			playout.setTag(objplaylist);
			rightlayout.addView(playout);
			
			if(curMode==PLAYLIST)
				loadedInfoView = playout;
			
			
			//Cast video information
			RelativeLayout cclayout = (RelativeLayout)inflater.inflate(R.layout.media_player_info_icons,null);
			cclayout.setOnClickListener(handleControlsClick);
			ImageView ccimg = (ImageView)cclayout.findViewById(R.id.player_icon);
			ccimg.setBackgroundResource(R.drawable.cast);
			Object_VideoInfoContent objCcast = new Object_VideoInfoContent();
			objCcast.title="Cast Video";
			objCcast.content="Cast this Video";
			objCcast.type="action";
			objCcast.iconId=R.drawable.cast;
			objCcast.iconSelId=R.drawable.cast_sel;
			cclayout.setTag(objCcast);
			rightlayout.addView(cclayout);
			
			if(curMode==CAST)
				loadedInfoView = cclayout;
    	}
    	
    	/**
    	 * Opening a panel whose mode is already current closes it and sets curMode to -1; with
    	 * reloadFlag true the same call reopens it instead, which is how the info reply restores a
    	 * panel after a reload.
    	 */
    	private void loadSelectedControl(Object_VideoInfoContent data, boolean reloadFlag){
    		
    		Utilities.logDebug("MediaPlayerActivity: handleControlsClick(): button pressed"+data.title);

    		// Opening an info panel hides the share buttons, the playlist and the cast menu, then
    		// fills the heading and detail from the tag.
    		if(data.type=="info"){
        		
        		if((curMode==INFO) && loadedInfoTitle.equalsIgnoreCase(data.title) && !reloadFlag)
        		{
        			findViewById(R.id.contentDetail).setVisibility(View.GONE);
        			findViewById(R.id.contentView).setVisibility(View.GONE);
        			curMode=-1;
        			loadedInfoView=null;
        		}
        		else
        		{
        			
	    			curMode=INFO;
	    			loadedInfoTitle = data.title;
	    			GlobalObject.castObj.hide();
	    			findViewById(R.id.shareButtons).setVisibility(View.GONE);
	    			findViewById(R.id.playlist).setVisibility(View.INVISIBLE);
	    			
	        		((TextView) findViewById(R.id.contentHeading)).setText(data.title);
	        		((TextView) findViewById(R.id.contentDetail)).setText(data.content);
	        		findViewById(R.id.contentDetail).setVisibility(View.VISIBLE);
	        		findViewById(R.id.contentView).setVisibility(View.VISIBLE);
        		}
        	}
        	else if(data.type=="action"){
        		// Share reuses the content view with the detail text hidden and the share buttons
        		// shown.
        		if(data.title.equalsIgnoreCase("share"))
        		{
        			if(curMode==SHARE && !reloadFlag) {
		        		findViewById(R.id.shareButtons).setVisibility(View.GONE);
		        		findViewById(R.id.contentView).setVisibility(View.GONE);
		        		curMode=-1;
		        		loadedInfoView=null;
		        	}
		        	else {
		        		curMode=SHARE;
		        		((TextView) findViewById(R.id.contentHeading)).setText("Share this video");
		        		GlobalObject.castObj.hide();
		        		findViewById(R.id.contentDetail).setVisibility(View.GONE);
		        		findViewById(R.id.playlist).setVisibility(View.INVISIBLE);
		        		
		        		findViewById(R.id.shareButtons).setVisibility(View.VISIBLE);
		        		findViewById(R.id.contentView).setVisibility(View.VISIBLE);
		        	}
        		}
        		else if(data.title.equalsIgnoreCase("playlist")){
        			if(curMode==PLAYLIST && !reloadFlag) {
        				findViewById(R.id.playlist).setVisibility(View.GONE);
        				curMode=-1;
	        			loadedInfoView=null;
	        		}
        			else {
        				curMode=PLAYLIST;
	               		findViewById(R.id.contentView).setVisibility(View.GONE);
	               		findViewById(R.id.shareButtons).setVisibility(View.GONE);
	               		GlobalObject.castObj.hide();
	        			launchPlaylist();
        			}
        		 }
        		else if(data.title.equalsIgnoreCase("Cast Video")){

        			if(curMode==CAST && !reloadFlag){
        				GlobalObject.castObj.hide();
        				curMode=-1;
	        			loadedInfoView=null;
        			}
        			else
        			{
        				curMode=CAST;
        				findViewById(R.id.contentView).setVisibility(View.GONE);
	               		findViewById(R.id.shareButtons).setVisibility(View.GONE);
	               		findViewById(R.id.playlist).setVisibility(View.INVISIBLE);
	        			boolean ret = GlobalObject.castObj.showMenu(vods, selfRef.curPosition, selfRef);
	        			if(!ret){
	        				curMode=-1;
		        			loadedInfoView=null;
	        			}
        			}
    			}
        		
        		else if(data.title.equalsIgnoreCase("favorite")){
        			if(GlobalObject.uid!=0 && !reloadFlag)
        			{
        				Utilities.showProgressDialog("","Please Wait",selfRef);
        				GlobalObject.dataManagerObj.getData(vods.get(selfRef.curPosition),8,selfRef);
        			}
        			else
        			{
        			 
		        		loginBeforeFavFlag = true;
		        		findViewById(R.id.contentView).setVisibility(View.GONE);
		               	findViewById(R.id.playlist).setVisibility(View.INVISIBLE);
		               	findViewById(R.id.shareButtons).setVisibility(View.GONE);

		        		AlertDialog.Builder dialog=Utilities.handleLoginFeature(selfRef);
		        		dialog.show();
        			}
        		}
        	}
    	}
    	
    	/**
    	 * The tag read here is set in loadPlayerControls or loadVideoInformation on each icon
    	 * layout.
    	 */
    	private OnClickListener handleControlsClick = new OnClickListener(){
	    	  public void onClick(View v) {
		    		Object_VideoInfoContent data = (Object_VideoInfoContent)v.getTag();
		    		loadSelectedControl(data,false);
	    	  }
    	};
    	
    	//Playlist related functionality
    	private void launchPlaylist(){
    		Utilities.logDebug("MediaPlayerActivity: launchPlaylist() called");
    		
    		if(vods!=null){
    			LinearLayout container = (LinearLayout) findViewById(R.id.playlistContent);
    			container.removeAllViews();
    			int newCellCount = vods.size();
    			RelativeLayout cell = null;

    			// Reset before rebuilding, so updatePlaylistFocus does not try to restore an index
    			// from an older, possibly shorter list.
    			prevPlaylistFocusPos = -1;
    			
    			for(int k=0;k<newCellCount;k++){
    				cell = getNewPlaylistCell(k,container,false);
    				container.addView(cell);
    			}
    			
    			for(int i=0;i<vods.size();i++)
    			{
    				cell = (RelativeLayout)container.getChildAt(i);
    				((TextView)cell.findViewById(R.id.playlistTitle)).setText((vods.get(i).title));
    				GlobalObject.imageLoader.displayImage(vods.get(i).imageUrl, (ImageView)cell.findViewById(R.id.playlistImg));
    			}

    			updatePlaylistFocus();
    			findViewById(R.id.playlist).setVisibility(View.VISIBLE);
    			
    			// Hides the media controller so it does not cover the playlist.
    			if(mediaCtrlInst.isShown())
    				mediaCtrlInst.hide();
   		}
    	}
    	
    	
    	/**
    	 * Swaps the previously highlighted cell for a plain one and the current cell for the
    	 * highlighted layout, each at the same child index. With the previous focus at 2 and
    	 * curPosition 5, child 2 becomes a plain cell tagged 2, child 5 a highlighted cell tagged
    	 * 5, and 5 is stored.
    	 */
    	private void updatePlaylistFocus(){

    		RelativeLayout prevFocusCell = null, curFocusCell=null;
    		
    		LinearLayout container = (LinearLayout) findViewById(R.id.playlistContent);
			// prevPlaylistFocusPos is static, so it outlives this activity; launchPlaylist clears it
			// when it builds the cells anew, so it never points past a shorter list.
			if(prevPlaylistFocusPos!=-1){	
				prevFocusCell = getNewPlaylistCell((Integer)container.getChildAt(prevPlaylistFocusPos).getTag(),container,false);				
				((TextView)prevFocusCell.findViewById(R.id.playlistTitle)).setText((vods.get(prevPlaylistFocusPos).title));
				GlobalObject.imageLoader.displayImage(vods.get(prevPlaylistFocusPos).imageUrl, (ImageView)prevFocusCell.findViewById(R.id.playlistImg));
				container.removeViewAt(prevPlaylistFocusPos);
				container.addView(prevFocusCell,prevPlaylistFocusPos);
			}
			
			curFocusCell = getNewPlaylistCell(curPosition,container,true);				
			((TextView)curFocusCell.findViewById(R.id.playlistTitle)).setText((vods.get(curPosition).title));
			GlobalObject.imageLoader.displayImage(vods.get(curPosition).imageUrl, (ImageView)curFocusCell.findViewById(R.id.playlistImg));
			container.removeViewAt(curPosition);
			container.addView(curFocusCell,curPosition);
			
			prevPlaylistFocusPos = curPosition;
    		
    	}
    	
    	
    	/**
    	 * Inflates either the plain or the selected cell layout with index k as tag; the click
    	 * handler reads that tag to jump to the clip.
    	 */
    	private RelativeLayout getNewPlaylistCell(int k, ViewGroup parent,boolean hasFocus){
    		RelativeLayout cell;
    		if(hasFocus)
    			cell = (RelativeLayout)inflater.inflate(R.layout.player_playlist_selected, parent, false);
    		else
    			cell = (RelativeLayout)inflater.inflate(R.layout.player_playlist_cell, parent, false);
    		
			cell.setTag(k);
			cell.setOnClickListener(new OnClickListener(){
			    	  public void onClick(View v) {
			    		  // Tapping the clip already playing does nothing; any other clip moves
			    		  // the highlight and plays it on the cast device or locally, where an ad
			    		  // may come first.
			    		  int newPos= (Integer)v.getTag();
			    		  if(curPosition!=newPos){
			    		      Utilities.logDebug("getNewPlaylistCell: playlist click");
			    			  curPosition=newPos;
			    		      updatePlaylistFocus();
			    		      if(GlobalObject.castObj!=null && GlobalObject.castObj.isCasting())
			    		      {
			  		        	   GlobalObject.castObj.playSelectedVideo(vods, curPosition, selfRef);
			  		           }
			    		      else
			    		      {
			    		    	  ScheduleVideoPlayback();
			    		      }
			    	    	}
			    	  }
 			});
			return cell;
    	}
 	    
     /**
      * Closes the content panel, clears the mode and starts a new hide timer.
      */
     public View.OnClickListener onClearButtonListener = new View.OnClickListener() {

 		@Override
 		public void onClick(View v) {
 			findViewById(R.id.contentView).setVisibility(View.GONE);
 			setTimeOutHandler = new SetTimeout(timeoutInterval,selfRef);
 			curMode=-1;
 			loadedInfoView=null;
 		}
 	 };
    
    
 	 /**
 	  * Resumes only when pauseVideo saved a position, then clears the pair so a later prepare does
 	  * not seek again.
 	  */
 	 private void resumeVideo(){
 		if(resumeVideo && resumePoint!=-1)
 	 	{
 	 		videoView.seekTo(resumePoint);
 	 		resumeVideo = false;
 	 		resumePoint = -1;
 	 		videoView.start();
 	 		
 	 	}
 	 }
 	 
 	/**
 	 * Stores the position before pausing, so onPrepared or case 21 can seek back to it later.
 	 */
 	private void pauseVideo(){
 		resumeVideo = true;
 		resumePoint = videoView.getCurrentPosition();
 		videoView.pause();
 	}
 	
    /**
     * Hides the info section only when no content panel or playlist is showing, the video is
     * playing and nothing is being cast; otherwise the controls stay up until the next touch
     * re-arms the timer.
     */
    @Override
	public void onTimeOut() {
    	Utilities.logDebug("MediaPlayerActivity: onTimeOut(): called");
    	if(videoView!=null)
    	{
    		if(findViewById(R.id.contentView).isShown() || findViewById(R.id.playlist).isShown() || !videoView.isPlaying()){
    			Utilities.logDebug("MediaPlayerActivity: onTimeOut(): details visibleso not hiding controls");
	       	}
    		else{
    			if(GlobalObject.castObj!=null && GlobalObject.castObj.isCasting())
    			{
    				Utilities.logDebug("MediaPlayerActivity: onTimeOut(): casting so not hiding controls");
    			}
    			else
    			{
    				findViewById(R.id.infoSec).setVisibility(View.GONE);
    				// Also clears curMode and loadedInfoView, so a later info reply does not
    				// reopen a panel.
    				curMode=-1;
    				loadedInfoView = null;
    				setTimeOutHandler = null;
    			}
    		}
    	}
  }
    
    	/**
    	 * Clears the pending timer so onTimeOut does not run after the activity has stopped.
    	 */
    	@Override
    	protected void onStop()
    	{
    		super.onStop();
    		Utilities.logDebug("MediaPlayerActivity: onStop() called");
			if(setTimeOutHandler!=null)
			{
    			setTimeOutHandler.clearTimeOut();
    			setTimeOutHandler=null;
    		}
    		
    		if(GlobalObject.castObj != null)
    			GlobalObject.castObj.onActivityStop();
    	}
    		
    	/**
    	 * Drops the timer and the video view reference, then tells the cast handler that this
    	 * activity is gone.
    	 */
    	@Override
    	protected void onDestroy()
    	{
	    	super.onDestroy();
	    	Utilities.logDebug("MediaPlayerActivity: onDestroy() called");
	    	if(setTimeOutHandler!=null)
	    	{
				setTimeOutHandler.clearTimeOut();
				setTimeOutHandler=null;
			}
	    	videoView=null;
	    	if(GlobalObject.castObj != null)
    			GlobalObject.castObj.onActivityDestroyed();
    	}
    	
    	/**
    	 * Saves the position first, so playback can continue from the same point after a pause.
    	 */
    	@Override
    	protected void onPause()
    	{
	    	super.onPause();
	    	pauseVideo();
	    	
	    	GlobalObject.yumeInst.onActivityPause();
	    	
	    	if(GlobalObject.castObj != null)
	    		 GlobalObject.castObj.onActivityPaused();
    	}
    	
    	/**
    	 * Tells the cast handler first; while casting the local player is stopped, otherwise
    	 * VideoView.resume reopens the stream.
    	 */
    	@Override
    	protected void onResume()
    	{
    		super.onResume();
	    	Utilities.logDebug("MediaPlaerActivity: onResume");
    		if(GlobalObject.castObj != null)
   			{
	    		 Utilities.logDebug("MediaPlaerActivity: castObj not null");
   				 GlobalObject.castObj.onActivityResumed();
   				 if(GlobalObject.castObj.isCasting())
   					videoView.stopPlayback();
   				else
   					videoView.resume();
   					
   			}
    		else
    			videoView.resume();
    		
    		
    	}
    	
    	/**
    	 * Tells the ad object about the back key after the default handling, which finishes the
    	 * activity.
    	 */
    	@Override
        public void onBackPressed() 
    	{
    		super.onBackPressed();
    		Utilities.logDebug(">>>>>>>>>> Back key pressed");
    		GlobalObject.yumeInst.onBackKeyPress();
        }
    	
    	/**
    	 * This two-argument callback is accepted and ignored.
    	 */
    	@Override
		public void onTimeOut(String url,ImageView imgReceiver) {
			
		}
    	/**
    	 * Resizes the ad frame to the new screen size, so an ad fills the screen after rotation.
    	 */
    	@Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            if(GlobalObject.showAds)
            {
            	ADfrLayout = (FrameLayout) findViewById(R.id.vidAdFrame);
		    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utilities.getScreenWidth(MediaPlayerActivity.this),Utilities.getScreenHeight(MediaPlayerActivity.this));
		    	ADfrLayout.setLayoutParams(lp);
            }
        }
    	/**
    	 * Stores the position only during a Twitter share; onCreate reads it back and onPrepared
    	 * seeks to it.
    	 */
    	@Override
    	public void onSaveInstanceState(Bundle outState){
    		if(twitterBreak){
      			int pos = videoView.getCurrentPosition();
    			System.out.println("New: player position: "+pos );
    			outState.putInt("resumePosition", pos);
    		}
    	}

    	/**
    	 * On ACTION_DOWN an open playlist closes and the touch is consumed; otherwise the info
    	 * section appears and the hide timer restarts, and false is returned so the touch carries
    	 * on.
    	 */
    	@Override
    	public boolean onTouch(View v, MotionEvent s) {
    		boolean returnFlag=false;
    		if(s.getActionMasked()==MotionEvent.ACTION_DOWN) {
    			if(findViewById(R.id.playlist).isShown()){
    				findViewById(R.id.playlist).setVisibility(View.INVISIBLE);
    				loadedInfoView = null;
    				curMode=-1;
    				returnFlag=true;
    			}
    			else{
	    			findViewById(R.id.infoSec).setVisibility(View.VISIBLE);
	    			if(setTimeOutHandler!=null)
	    				setTimeOutHandler.clearTimeOut();
	    			setTimeOutHandler = new SetTimeout(timeoutInterval,selfRef);
    			}
    		}
    		return returnFlag;
    	}
    	
    	/**
    	 * Pauses first and saves the position, so playback can continue from it after sharing.
    	 */
    	private OnClickListener  shareViaFacebook= new OnClickListener(){
	    	  public void onClick(View v) {
		    		pauseVideo();
		    		

		    		Utilities.logDebug("Ging to facebook sharing");
		    		GlobalObject.utils.postToFacebook("",vods.get(selfRef.curPosition).title,vods.get(selfRef.curPosition).url,"by videosite.example",vods.get(selfRef.curPosition).imageUrl,selfRef,selfRef);}
    	};
    	
    	/**
    	 * Builds a three-line message of title, URL and a byline; twitterBreak makes
    	 * onSaveInstanceState keep the position if the activity is recreated while sharing.
    	 */
    	private OnClickListener  shareViaTwitter= new OnClickListener(){
	    	  public void onClick(View v) {
		        	String msg="";
		    		msg+=vods.get(selfRef.curPosition).title+"\n";
		    		msg+=vods.get(selfRef.curPosition).url+"\n";
		    		msg+="by videosite.example";
		    		twitterBreak=true;
		    		GlobalObject.utils.postToTwitter(msg, vods.get(selfRef.curPosition).imageUrl, selfRef);
	    	  }
    	};
}
