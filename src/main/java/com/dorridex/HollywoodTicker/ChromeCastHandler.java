/*
 * Streams a list of videos to a cast receiver and drives a small on-screen remote for it.
 * MediaRouter discovery fills castDevices, and the user picks a route in the dialog from showMenu.
 * From there control runs onRouteSelected, then initConnectedDevice and a GoogleApiClient connect,
 * then onConnected and launchApplication, then attachMediaPlayer, and finally a metadata update
 * that calls castVideo for vods[curIndex] when playFlag is set. Play, pause and seek requests made
 * before the receiver reports a status are held in eventBuffered and replayed once it reports
 * playing. A Handler task polls the position every second to refresh the labels and seek bar.
 * initializeChromecastHandler must run before showMenu or any UI method, because those use actRef
 * and its views.
 */
package com.dorridex.HollywoodTicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.datamanager.Object_Vods;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Keeps two activity references. baseActRef, given to the constructor, supplies the MediaRouter
 * and the GoogleApiClient context. actRef, set in initializeChromecastHandler, owns the views and
 * dialogs and can be replaced for another screen.
 */
public class ChromeCastHandler {
    private Activity actRef = null;
    private Activity baseActRef = null;
    private MediaRouter mediaRouterObj = null;
    private MediaRouteSelector mediaRouteSelector = null;
    private MediaRouterCallbackClass mediaRouterCallback = null;
    private GoogleApiClient apiClient = null;
    /**
     * selectedDevice and selectedDeviceInfo are set together in onRouteSelected and cleared
     * together everywhere else, so code that checks one dereferences the other.
     */
    private CastDevice selectedDevice = null;
    private RemoteMediaPlayer mediaPlayer = null;
    private AlertDialog menuDialog = null;

    private AsyncTaskListner callback = null;
    private Handler mHandler = new Handler();

    /**
     * A new list built with addAll from the caller's list, so the caller changing its own list
     * does not shift curIndex; the elements themselves are shared.
     */
    private ArrayList<Object_Vods> vods = null;

    /**
     * Stays null until the first route is added; showMenu treats null and empty the same and shows
     * the no-device error.
     */
    private ArrayList<MediaRouter.RouteInfo> castDevices = null;
    private ArrayAdapter<String> listAdapter = null;
    private MediaRouter.RouteInfo selectedDeviceInfo = null;
    /**
     * Index into vods of the item to load; playNextVideo and playPrevVideo wrap it at both ends.
     */
    private int curIndex = 0;
    /**
     * When true, the next metadata update from an attached player calls castVideo once and clears
     * the flag.
     */
    private boolean playFlag = false;
    private boolean isCasting = false;
    /**
     * In milliseconds; refreshed by mUpdateTimeTask and used as the base for the 10-second rewind
     * and forward steps.
     */
    private long curPlaybackPos = 0; // in ms.
    private static final int PLAY = 0, PAUSE = 1, SEEK = 2;
    /**
     * Holds at most one pending request (PLAY, PAUSE or SEEK), or -1 for none; a later request
     * overwrites an earlier one.
     */
    private int eventBuffered = -1;
    /**
     * Set only around the seek call in onProgressChanged, so the poll task skips a tick instead of
     * writing the bar during a user seek.
     */
    private boolean lock = false;
    private boolean isInitialized = false;
    private boolean reconnectFlag = false;
    /**
     * Target position in ms for a buffered SEEK; -1 means none is pending.
     */
    private long seekOffset = -1;

    private SeekBar playbarProgressBar; // Media progress lookups
    private TextView currentDurationLabel;
    private TextView totalDurationLabel;

    public ChromeCastHandler(Activity actRefObj) {
        Utilities.logDebug("ChromeCastHandler: called");
        baseActRef = actRefObj;
        mediaRouterObj = MediaRouter.getInstance(baseActRef.getApplicationContext());
        // Matches only routes that can run the receiver app returned by getCastRecieverAppId, so
        // castDevices lists only such devices.
        mediaRouteSelector = new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast(getCastRecieverAppId())).build();
        mediaRouterCallback = new MediaRouterCallbackClass();
        // Discovery starts here, before any activity UI is bound, so routes can collect in
        // castDevices before showMenu is first called.
        mediaRouterObj.addCallback(mediaRouteSelector, mediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        mediaRouterObj.addCallback(mediaRouteSelector, mediaRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
    }

    /**
     * Rebinds the controls to a new activity's views. It looks up the seek bar and time labels
     * from actRef, then calls initCastingUICallbacks last, which wires the buttons and enables the
     * bar again.
     */
    public void initializeChromecastHandler(Activity actRefObj) {
        actRef = actRefObj;
        isInitialized = false;
        reconnectFlag = false;
        playbarProgressBar = (SeekBar) actRef.findViewById(R.id.playbar_progress);
        currentDurationLabel = (TextView) actRef.findViewById(R.id.time_current);
        totalDurationLabel = (TextView) actRef.findViewById(R.id.time);

        playbarProgressBar.setEnabled(false);

        initCastingUICallbacks();
    }

    /**
     * Disconnects while mediaRouterObj is still set, then unregisters the route callback so no
     * further route events reach this object.
     */
    public void deinit() {
        disconnectDevice();
        mediaRouterObj.removeCallback(mediaRouterCallback);
        mediaRouterObj = null;
        mediaRouteSelector = null;
        mediaRouterCallback = null;
    }

    /**
     * Returns GlobalObject.chromecastRcvrAppId, or the fixed default when that id has length zero;
     * the same id is used for the route selector and for launchApplication.
     */
    private String getCastRecieverAppId() {
        String appId = "";

        if (GlobalObject.chromecastRcvrAppId.length() == 0) {
            appId = "CC1AD845";    // default receiver app id
        } else {
            appId = GlobalObject.chromecastRcvrAppId;
        }
        return appId;
    }

    public void hide() {
        if (menuDialog != null) {
            menuDialog.dismiss();
        }
    }

    /**
     * Returns false after showing an error when no routes are known. Otherwise it copies the list,
     * stores the index and listener, and shows a device dialog. For example, with routes A, B and
     * C and B connected, the rows are "Disconnect", "A", "C" and routeArray holds null, A, C, so
     * tapping row 2 selects C.
     */
    public boolean showMenu(ArrayList<Object_Vods> vodObj, int curPosition, AsyncTaskListner callbackObj) {
        if (castDevices == null) {
            Utilities.showErrorMsg(Utilities.NO_CHROME_DEVICE, actRef);
            return false;
        }

        if (castDevices.size() == 0) {
            Utilities.showErrorMsg(Utilities.NO_CHROME_DEVICE, actRef);
            return false;
        }

        Utilities.logDebug("ChromeCastHandler: showMenu: called with device count: " + castDevices.size());

        if (listAdapter != null) {
            listAdapter = null;
        }

        if (vods != null) {
            vods = null;
        }

        vods = new ArrayList<Object_Vods>();
        vods.addAll(vodObj);
        curIndex = curPosition;
        callback = callbackObj;

        ArrayList<String> titleArray = new ArrayList<String>();
        final ArrayList<MediaRouter.RouteInfo> routeArray = new ArrayList<MediaRouter.RouteInfo>();

        String titleStr = "";

        for (int i = 0; i < castDevices.size(); i++) {
            // Lists every known route except the one already connected. When a device is selected,
            // "Disconnect" is inserted at index 0 below; routeArray keeps each row's route, so a
            // row picks its own device.
            if (selectedDevice == null || selectedDeviceInfo == null || !selectedDeviceInfo.getId().equals(castDevices.get(i).getId())) {
                Utilities.logDebug("ChromeCastHandler: title adding: " + castDevices.get(i).getName());
                titleArray.add(castDevices.get(i).getName().toString());
                routeArray.add(castDevices.get(i));
            } else {
                Utilities.logDebug("ChromecastHandler: Same as connected device.. so ignoring");
            }
        }

        // When a device is connected, row 0 becomes "Disconnect" with a null route; the click
        // handler tests row 0 before it reads routeArray.
        if (selectedDevice != null) {
            titleStr = "Casting to: " + selectedDeviceInfo.getName();
            titleArray.add(0, "Disconnect");
            routeArray.add(0, null);
        } else {
            titleStr = "Connect to device";
        }

        listAdapter = new ArrayAdapter<String>(actRef, R.layout.suggesiton_list_cell, titleArray);

        AlertDialog.Builder builder = new AlertDialog.Builder(actRef);
        builder.setTitle(titleStr);

        builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
            // Row 0 with a device connected tears the session down and selects the default route.
            // Any other row sets playFlag so the first metadata update after the player attaches
            // loads the video. connectDevice runs only when nothing is casting, and selectRoute
            // then fires onRouteSelected, which starts the connection.
            public void onClick(DialogInterface dialog, int which) {
                Utilities.logDebug("ChromecatsHandler: showMenu() called for title " + listAdapter.getItem(which));
                if (selectedDevice != null && which == 0) {
                    disconnectDevice();
                    mediaRouterObj.selectRoute(mediaRouterObj.getDefaultRoute());
                } else {
                    playFlag = true;
                    Utilities.logDebug("ChromecatsHandler: showMenu() iscasting: " + isCasting);
                    if (!isCasting) {
                        connectDevice();
                    }
                    mediaRouterObj.selectRoute(routeArray.get(which));
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        menuDialog = builder.create();
        menuDialog.show();
        return true;
    }

    private void updateTitle() {
        String titleStr = "";
        if (selectedDevice != null) {
            titleStr = "Casting to: " + selectedDeviceInfo.getName();
        }
    }

    /**
     * Reports code 17 to the listener and shows the casting panel. It runs before the route is
     * selected, so the panel appears while the connection is still pending. It reads callback,
     * which showMenu has just set.
     */
    private void connectDevice() {
        Utilities.logDebug("ChromeCastHandler: connectdevice called");
        if (mediaRouteSelector != null) {
            mediaRouteSelector = null;
        }
        mediaRouteSelector = new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast(getCastRecieverAppId())).build();
        mediaRouterCallback = new MediaRouterCallbackClass();
        callback.onTaskCompleted(17, null, null, null, null);
        initCastingUI();
    }

    /**
     * Clears the selection, then detaches the player while apiClient is still set, because
     * detachMediaPlayer needs the client to remove the message callbacks. It then stops the
     * receiver app and disconnects the client, hides the panel and reports code 18.
     */
    public void disconnectDevice() {
        Utilities.logDebug("ChromeCastHandler: DisconenctDevice called");
        isCasting = false;

        selectedDevice = null;
        selectedDeviceInfo = null;
        detachMediaPlayer();

        if (apiClient != null && apiClient.isConnected()) {
            Cast.CastApi.stopApplication(apiClient);

            apiClient.disconnect();
            apiClient = null;
        }

        // mUpdateTimeTask is assigned only at its declaration, so this nulls mHandler on every
        // call. The poll task then stops rescheduling, because run() requires mHandler;
        // updateProgressBar and onActivityResumed create a new handler.
        if (mUpdateTimeTask != null) {
            mHandler = null;
        }

        if (actRef != null) {
            actRef.findViewById(R.id.chromecastSec).setVisibility(View.GONE);
        }

        if (callback != null) {
            callback.onTaskCompleted(18, null, null, null, null);
        }
    }

    public boolean isCasting() {
        return isCasting;
    }

    // --------------------------------------- Media Control Functions ---------------------------------------
    public void ResumeVideo() {
        // Sends play only when the receiver reports paused. With no player or status, or in any
        // other state, it stores PLAY, which the status listener replays once the player reports
        // playing.
        Utilities.logDebug("ChromeCastHandler: Resume video");

        if (mediaPlayer != null && mediaPlayer.getMediaStatus() != null && mediaPlayer.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED) {
            if ((mediaPlayer != null) && (apiClient != null)) {
                mediaPlayer.play(apiClient).setResultCallback(new MediaResultCallback("play"));
            }
        } else {
            eventBuffered = PLAY;
        }
    }

    /**
     * Mirrors ResumeVideo: pause is sent only when the receiver reports playing, and otherwise
     * stored as PAUSE for replay.
     */
    public void pauseVideo() {
        Utilities.logDebug("ChromeCastHandler: Pause Video");

        if (mediaPlayer != null && mediaPlayer.getMediaStatus() != null && mediaPlayer.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
            if ((mediaPlayer != null) && (apiClient != null)) {
                mediaPlayer.pause(apiClient).setResultCallback(new MediaResultCallback("pause"));
            }
        } else {
            eventBuffered = PAUSE;
        }
    }

    /**
     * Dereferences mediaPlayer at once, so callers must make sure it is set; rewindVideo,
     * forwardVideo and onProgressChanged all check it first.
     */
    public void seekVideo(long pos) {
        Utilities.logDebug("ChromecatsHandler: seekVideo called with pos: " + pos);
        // With no status yet, the seek is kept as SEEK plus seekOffset. With a status, it is sent
        // only while playing, so seeks made while paused or buffering are dropped.
        if (mediaPlayer.getMediaStatus() == null) {
            eventBuffered = SEEK;
            seekOffset = pos;
        } else {

            if (mediaPlayer.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
                if ((mediaPlayer != null) && (apiClient != null)) {
                    mediaPlayer.seek(apiClient, pos).setResultCallback(new MediaResultCallback("seek"));
                }
            }

        }
    }

    /**
     * Steps back 10 s from the last polled position, floored at 0. For example, 25000 ms gives
     * 15000 and 7000 ms gives 0.
     */
    private void rewindVideo() {
        Utilities.logDebug("ChromeCastHandler: Rewind Video");
        if ((mediaPlayer != null) && (apiClient != null)) {
            if (curPlaybackPos > 10000) {
                curPlaybackPos = curPlaybackPos - 10000;
            } else {
                curPlaybackPos = 0;
            }
            seekVideo(curPlaybackPos);
        }
    }

    /**
     * Steps forward 10 s, but near the end it jumps to 5 s before the end. With a 600000 ms
     * stream, 100000 becomes 110000, while 595000 (not below 590000) becomes 595000.
     */
    private void forwardVideo() {
        Utilities.logDebug("ChromeCastHandler: Forward Video");
        if ((mediaPlayer != null) && (apiClient != null)) {
            if (curPlaybackPos < (mediaPlayer.getStreamDuration() - 10000)) {
                curPlaybackPos = curPlaybackPos + 10000;
            } else {
                curPlaybackPos = (int) (mediaPlayer.getStreamDuration() - 5000);
            }
            seekVideo(curPlaybackPos);
        }
    }

    /**
     * Wraps to the first item after the last one: with 3 items, index 2 becomes 0. vods must
     * already be set by showMenu or playSelectedVideo. This also runs automatically when the
     * receiver reports that playback finished.
     */
    public void playNextVideo() {
        Utilities.logDebug("ChromeCastHandler: PlayNextVideo");
        if ((mediaPlayer != null) && (apiClient != null)) {

            if (curIndex == (vods.size() - 1)) {
                curIndex = 0;
            } else {
                curIndex++;
            }

            // Stops the current receiver media only when a status is known, then loads the new
            // index through castVideo; playFlag is cleared, so the metadata update that the load
            // brings starts no second load.
            if (mediaPlayer.getMediaStatus() != null) {
                mediaPlayer.stop(apiClient);
            }

            playFlag = false;
            if (callback != null) {
                callback.onTaskCompleted(19, curIndex, null, null, null);
            }

            castVideo();

        }
    }

    /**
     * Replaces the list and index. When a session with a player exists, it stops the current
     * media, reports code 19 with the new index and loads it at once.
     */
    public void playSelectedVideo(ArrayList<Object_Vods> vodList, int curPosition, AsyncTaskListner callbackObj) {
        Utilities.logDebug("ChromeCastHandler: Play Selected Video");
        if (vods != null) {
            vods = null;
        }

        vods = new ArrayList<Object_Vods>();
        vods.addAll(vodList);
        curIndex = curPosition;
        callback = callbackObj;

        if ((mediaPlayer != null) && (apiClient != null)) {
            if (mediaPlayer.getMediaStatus() != null) {
                mediaPlayer.stop(apiClient);
            }
            playFlag = false;
            if (callback != null) {
                callback.onTaskCompleted(19, curIndex, null, null, null);
            }

            castVideo();
        } else {
            // No player or client exists yet, so the list and index are only stored. The selection
            // is cast by the first metadata update once a device connects and attaches a player.
            reconnectFlag = true;
            playFlag = true;
            isCasting = true;
        }
    }

    /**
     * Wraps to the last item before the first one: with 3 items, index 0 becomes 2. It then stops,
     * reports and loads as playNextVideo does.
     */
    public void playPrevVideo() {
        Utilities.logDebug("ChromeCastHandler: PlayPrevVideo");
        if ((mediaPlayer != null) && (apiClient != null)) {

            if (curIndex == 0) {
                curIndex = (vods.size() - 1);
            } else {
                curIndex--;
            }

            if (mediaPlayer.getMediaStatus() != null) {
                mediaPlayer.stop(apiClient);
            }

            playFlag = false;
            if (callback != null) {
                callback.onTaskCompleted(19, curIndex, null, null, null);
            }

            castVideo();
        }
    }

    // --------------------------------------- Device Specific Functions ---------------------------------------
    private void castVideo() {
        // Builds a movie MediaInfo from vods[curIndex], using its url and title. The content type
        // is "video/" plus video_format, so "webm" gives "video/webm", and an empty format gives
        // "video/mp4".
        Utilities.logDebug("ChromeCastHandler: castVideo called");

        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, vods.get(curIndex).title);

        String mimeType = "";

        if (vods.get(curIndex).video_format.length() == 0) {
            mimeType = "video/mp4";
        } else {
            mimeType = "video/" + vods.get(curIndex).video_format;
        }

        MediaInfo mediaInfo = new MediaInfo.Builder(vods.get(curIndex).url).setContentType(mimeType).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(mediaMetadata).build();
        try {
            // The third argument starts playback as soon as the receiver has loaded. The result is
            // only logged, so isCasting becomes true once the request is sent, not once the media
            // has loaded.
            mediaPlayer.load(apiClient, mediaInfo, true).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                @Override
                public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                    if (result.getStatus().isSuccess()) {
                        Utilities.logDebug("ChromeCastHandler: castVideo: Media loaded successfully");
                    }
                }
            });

            // Resets the bar and restarts the poll loop for the new item; if load throws, this is
            // skipped and isCasting is set to false.
            initCastingUI();
            isCasting = true;
        } catch (IllegalStateException e) {
            Utilities.logDebug("ChromeCastHandler: castVideo: Problem occurred with media during loading");
            isCasting = false;
        } catch (Exception e) {
            Utilities.logDebug("ChromeCastHandler: castVideo: Problem opening media during loading");
            isCasting = false;
        }

    }

    /**
     * Called from onRouteSelected. With no device it releases the player and the client. Otherwise
     * it replaces them with a new client for the chosen device and connects; the rest of the setup
     * continues in ConnectionCallbacks.onConnected.
     */
    private void initConnectedDevice() {
        Utilities.logDebug("ChromeCastHandler: initConnected Device");
        if (selectedDevice == null) {
            // Detach media player if we have one (as we have no selected device and hence nothing to play with)
            Utilities.logDebug("ChromeCastHandler: initConnected: Detaching attached device");
            detachMediaPlayer();
            if (apiClient != null && apiClient.isConnected()) {
                apiClient.disconnect();
            }
        } else {
            try {
                Utilities.logDebug("ChromeCastHandler: initConnected: Creating new one");
                // A device picked while another is connected replaces it: the old player and
                // client are let go first, in the same order as above.
                detachMediaPlayer();
                if (apiClient != null && apiClient.isConnected()) {
                    apiClient.disconnect();
                }
                Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions.builder(selectedDevice, castClientListener);
                apiClient = new GoogleApiClient.Builder(baseActRef).addApi(Cast.API, apiOptionsBuilder.build()).addConnectionCallbacks(new ConnectionCallbacks()).addOnConnectionFailedListener(new ConnectionFailedListener()).build();
                apiOptionsBuilder.setVerboseLoggingEnabled(true);
                // Connects asynchronously; the result arrives at ConnectionCallbacks or
                // ConnectionFailedListener.
                apiClient.connect();
                initCastingUI();
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Removes the receiver's message callbacks only when both the player and the client exist. It
     * nulls mediaPlayer in every case, so the next attachMediaPlayer builds a new player with
     * fresh listeners.
     */
    private void detachMediaPlayer() {
        Utilities.logDebug("ChromeCastHandler: Detach MediaPlayer");
        if (mediaPlayer != null && apiClient != null) {
            try {
                Cast.CastApi.removeMessageReceivedCallbacks(apiClient, mediaPlayer.getNamespace());
            } catch (IOException e) {
                Utilities.logDebug("ChromeCastHandler: detachMediaPlayer: Exception while detaching media player");
            }
        }
        mediaPlayer = null;
    }

    // ----------------------------------Common Functions --------------------------------------
    public void onActivityResumed() {
        // A null handler means disconnectDevice stopped the poll loop. It is recreated here, and
        // the casting UI is restored only if isCasting still holds, which also restarts polling.
        Utilities.logDebug("ChromeCastHandler: onActivityResumed called");
        Utilities.logDebug("ChromecatsHandler: onResume: reinitializing");

        if (mHandler == null) {
            mHandler = new Handler();
            if(isCasting ) {
                initCastingUI();
            }
        }
            isInitialized = true;

    }

    public void onActivityPaused() {
        Utilities.logDebug("ChromeCastHandler: onActivityPaused called");
        // isInitialized is cleared only when the activity is finishing, not on an ordinary pause.
        if (actRef.isFinishing()) {
            isInitialized = false;
        }
    }

    public void onActivityStop() {
        Utilities.logDebug("ChromeCastHandler: onActivityStop called");
    }

    public void onActivityDestroyed() {
        Utilities.logDebug("ChromeCastHandler: onActivityDestroyed called");
    }

    //-----------------------------------------Callbacks ---------------------------------------
    private Cast.Listener castClientListener = new Cast.Listener() {
        @Override
        public void onApplicationStatusChanged() {
            Utilities.logDebug("ChromeCastHandler: onApplicationStatusChanged: ");
            if (apiClient != null) {
                Utilities.logDebug("ChromeCastHandler: onApplicationStatusChanged: " + Cast.CastApi.getApplicationStatus(apiClient));
            }
        }

        @Override
        public void onVolumeChanged() {
            if (apiClient != null) {
                Utilities.logDebug("ChromeCastHandler: onVolumeChanged: " + Cast.CastApi.getVolume(apiClient));
            }
        }

        // Only isCasting is cleared. The player and client remain, so the next device pick from
        // showMenu calls connectDevice again.
        @Override
        public void onApplicationDisconnected(int errorCode) {
            Utilities.logDebug("ChromeCastHandler: onApplicationDisconnected with error code: " + errorCode);
            isCasting = false;
        }
    };

    //============================ Google API connection callbacks = ===============================
    private class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
        /**
         * A first connection launches the receiver app. A reconnection after onConnectionSuspended
         * either tears down, if the app has stopped, or re-attaches the player.
         */
        @Override
        public void onConnected(Bundle connectionHint) {
            Utilities.logDebug("ChromeCastHandler: onconnected: called..reconnect flag " + waitingForReconnect);
            if (waitingForReconnect) {
                waitingForReconnect = false;
                // When the app is no longer running, the session is abandoned and the default
                // route selected; otherwise attachMediaPlayer re-registers the channel, and does
                // nothing if a player is still attached.
                if ((connectionHint != null) && connectionHint.getBoolean(Cast.EXTRA_APP_NO_LONGER_RUNNING)) {
                    Utilities.logDebug("ChromeCastHandler: onconnected: App is no longer running");
                    disconnectDevice();
                    mediaRouterObj.selectRoute(mediaRouterObj.getDefaultRoute());
                } else {
                    // Re-create the custom message channel
                    attachMediaPlayer();
                }
            } else {
                try {
                    // Passing false joins an instance of the app that is already running instead
                    // of relaunching it. Only a successful launch attaches the player; failures
                    // show CAST_PLAY_ERROR on actRef.
                    Cast.CastApi.launchApplication(apiClient, getCastRecieverAppId(), false).setResultCallback(new ResultCallback<Cast.ApplicationConnectionResult>() {
                        @Override
                        public void onResult(Cast.ApplicationConnectionResult result) {
                            Status status = result.getStatus();
                            if (status.isSuccess()) {
                                ApplicationMetadata applicationMetadata = result.getApplicationMetadata();
                                String sessionId = result.getSessionId();
                                String applicationStatus = result.getApplicationStatus();
                                boolean wasLaunched = result.getWasLaunched();
                                Utilities.logDebug("ChromecastHandler: launcapplication name: " + applicationMetadata.getName() + ", status: " + applicationStatus + ", sessionId: " + sessionId + ", wasLaunched: " + wasLaunched);
                                attachMediaPlayer();
                            } else {
                                Utilities.showErrorMsg(Utilities.CAST_PLAY_ERROR, actRef);
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Utilities.logDebug("ChromeCastHandler: onConnectionSuspended");
            // Makes the next onConnected take the reconnect path instead of launching the app
            // again.
            waitingForReconnect = true;
        }
    }

    private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            Utilities.logDebug("ChromeCastHandler:  connection failed with result " + result.getErrorCode());
            // Disconnecting first clears the selection, and selecting the default route then moves
            // the router off the failed device.
            disconnectDevice();
            mediaRouterObj.selectRoute(mediaRouterObj.getDefaultRoute());
        }
    }

    /**
     * Shared by ConnectionCallbacks: set on suspension and cleared by the next onConnected.
     */
    private boolean waitingForReconnect = false;

    /**
     * Builds a player only when none exists. It installs the status and metadata listeners, routes
     * the receiver's messages on the player's namespace to it, then asks for the current status.
     */
    private void attachMediaPlayer() {
        Utilities.logDebug("ChromeCastHandler: attachMediaPlayer called");
        if (mediaPlayer == null) {
            mediaPlayer = new RemoteMediaPlayer();
            mediaPlayer.setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {
                @Override
                public void onStatusUpdated() {
                    Utilities.logDebug("ChromeCastHandler: attachMediaPlayer onStatusUpdated ");
                    MediaStatus mediaStatus = mediaPlayer.getMediaStatus();
                    if (mediaStatus != null) {
                        // An idle state whose reason is "finished" means the item ended, so
                        // playback moves on to the next item in vods.
                        if ((mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE) && (mediaStatus.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED)) {
                            Utilities.logDebug("ChromeCastHandler: attachMediaPlayer video ended");
                            playNextVideo();
                        } else if (mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
                            Utilities.logDebug("ChromeCastHandler: attachMediaPlayer player started to play");
                            // The buffered request is replayed without a result callback and then
                            // cleared with seekOffset, so it runs once.
                            if (eventBuffered != -1) {
                                if (eventBuffered == PLAY) {
                                    mediaPlayer.play(apiClient);
                                } else if (eventBuffered == PAUSE) {
                                    mediaPlayer.pause(apiClient);
                                } else if (eventBuffered == SEEK && seekOffset != -1) {
                                    mediaPlayer.seek(apiClient, seekOffset);
                                }

                                eventBuffered = -1;
                                seekOffset = -1;
                            }
                        }
                    }
                }
            });

            mediaPlayer.setOnMetadataUpdatedListener(new RemoteMediaPlayer.OnMetadataUpdatedListener() {
                @Override
                public void onMetadataUpdated() {
                    Utilities.logDebug("ChromeCastHandler: attachMediaPlayer: onMetadataUpdated");
                    // castVideo runs only while playFlag is set, and the flag is cleared right
                    // after, so each request made in showMenu or playSelectedVideo loads a video
                    // once.
                    if (playFlag) {
                        castVideo();
                        playFlag = false;
                    }
                }
            });

            try {
                // Without this registration, the receiver's status messages would not reach the
                // player, and neither listener above would fire.
                Cast.CastApi.setMessageReceivedCallbacks(apiClient, mediaPlayer.getNamespace(), mediaPlayer);
            } catch (IOException e) {
                Utilities.logDebug("ChromeCastHandler: attachMediaPlayer: Exception while launching application");
            }

            // Asks the receiver for its current state; the reply drives the first status and
            // metadata callbacks. A failed request is only logged.
            mediaPlayer.requestStatus(apiClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                @Override
                public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Utilities.logDebug("ChromeCastHandler: attachMediaPlayer: Failed to request status.");
                    }
                }
            });
        }
    }

    /**
     * Logs each media command's outcome with the operation name. onFinished runs afterwards and
     * does nothing here.
     */
    private class MediaResultCallback implements ResultCallback<RemoteMediaPlayer.MediaChannelResult> {
        private final String opName;

        public MediaResultCallback(String operationName) {
            this.opName = operationName;
        }

        @Override
        public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
            Status status = result.getStatus();

            if (!status.isSuccess()) {
                Utilities.logDebug("ChromecatsHandler: MediaResultCallback:" + opName + " failed: " + status.getStatusCode());
            } else {
                Utilities.logDebug("ChromecatsHandler: MediaResultCallback:" + opName + " success: " + status.getStatusCode());
            }
            onFinished();
        }

        protected void onFinished() {
        }
    }

    /**
     * Keeps castDevices in step with route discovery and turns route selection into a device
     * connection.
     */
    private class MediaRouterCallbackClass extends MediaRouter.Callback {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
            Utilities.logDebug("ChromeCastHandler: onRouteAdded called for device " + info.getName());
            if (castDevices == null) {
                castDevices = new ArrayList<MediaRouter.RouteInfo>();
            }
            // There is no duplicate check, so a route reported twice is listed twice in the menu.
            castDevices.add(info);
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
            Utilities.logDebug("ChromeCastHandler: onRouteRemoved called for device " + info.getName());
            if (castDevices != null) {
                int idx = castDevices.indexOf(info);
                if (idx != -1) {
                    castDevices.remove(idx);
                    Utilities.logDebug("ChromeCastHandler: onRouteRemoved: device removed");
                }

                // The selected device is matched by name, ignoring case. Only the selection fields
                // are cleared; the client and player are left as they are.
                if (selectedDevice != null && selectedDeviceInfo.getName().equalsIgnoreCase(info.getName())) {
                    selectedDevice = null;
                    selectedDeviceInfo = null;
                }
            }
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            // The CastDevice is read from the route's extras, then initConnectedDevice replaces
            // any earlier session.
            selectedDevice = CastDevice.getFromBundle(info.getExtras());
            selectedDeviceInfo = info;
            initConnectedDevice();
            Utilities.logDebug("ChromeCastHandler: onRouteSelected called for device " + info.getName());
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            // Only the selection is cleared; the client stays connected until disconnectDevice
            // runs.
            selectedDevice = null;
            selectedDeviceInfo = null;
            Utilities.logDebug("ChromeCastHandler: onRouteUnselected called for device " + info.getName());
        }
    }
    // ------------------------------------ UI Handler Functions -----------------------------------------

    private static final int PROGRESS_BAR_PROGRESS_VALUES = 100;

    /**
     * Wires the transport buttons to the media methods and enables the seek bar. The pause button
     * toggles between playing and paused and swaps its icon; in any other state it does nothing.
     */
    private void initCastingUICallbacks() {
        ((ImageButton) actRef.findViewById(R.id.prev)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPrevVideo();
            }
        });

        ((ImageButton) actRef.findViewById(R.id.next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNextVideo();
            }
        });

        ((ImageButton) actRef.findViewById(R.id.rew)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rewindVideo();
            }
        });

        ((ImageButton) actRef.findViewById(R.id.ffwd)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                forwardVideo();
            }
        });

        ((ImageButton) actRef.findViewById(R.id.pause)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null && mediaPlayer.getMediaStatus() != null) {
                    if (mediaPlayer.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
                        mediaPlayer.pause(apiClient);
                        ((ImageButton) actRef.findViewById(R.id.pause)).setImageResource(R.drawable.play);
                    } else if (mediaPlayer.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED) {
                        mediaPlayer.play(apiClient);
                        ((ImageButton) actRef.findViewById(R.id.pause)).setImageResource(R.drawable.pause);
                    }
                }
            }
        });

        playbarProgressBar.setEnabled(true);
        playbarProgressBar.setFocusable(true);
        playbarProgressBar.setFocusableInTouchMode(true);
        playbarProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Utilities.logDebug("ChromecastHandler: onProgressChanged: " + progress + " fromUser" + fromUser);
                // Reacting only to user drags keeps the poll task's own setProgress calls from
                // starting seeks.
                if (fromUser && mediaPlayer != null) {
                    lock = true;
                    seekVideo(Utilities.getInverseProgressPercentage(progress, mediaPlayer.getStreamDuration()));
                    Utilities.logDebug("ChromecatsHandler: onprogresschanged: changinf lock flag");
                    lock = false;
                }
            }
        });
    }

    public void initCastingUI() {
        Utilities.logDebug("ChromecastHandler: initCastingUI: called");
        resetProgressBar();
        if (actRef != null) {
            if (selectedDeviceInfo != null) {
                ((TextView) actRef.findViewById(R.id.casting_title)).setText("Casting to: " + selectedDeviceInfo.getName());
                ((TextView) actRef.findViewById(R.id.casting_title)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) actRef.findViewById(R.id.casting_title)).setVisibility(View.INVISIBLE);
            }

            ((ImageButton) actRef.findViewById(R.id.pause)).setImageResource(R.drawable.pause);
            actRef.findViewById(R.id.chromecastSec).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the bar to a 0–100 range at position 0, clears curPlaybackPos and posts the first poll.
     */
    public void resetProgressBar() {
        Utilities.logDebug("ChromecastHandler: resetProgressBar: called");
        curPlaybackPos = 0;
        playbarProgressBar.setProgress(0);
        playbarProgressBar.setMax(PROGRESS_BAR_PROGRESS_VALUES);
        updateProgressBar();
    }

    /**
     * Recreates the handler if disconnectDevice nulled it, then runs the first poll tick after
     * 1000 ms.
     */
    public void updateProgressBar() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.postDelayed(mUpdateTimeTask, 1000);
    }

    // Periodically refreshes the playback time labels and progress bar
    private Runnable mUpdateTimeTask = new Runnable() {
        // Reschedules itself every 1000 ms while a player exists, a handler is set and no user
        // seek is in progress. If any of these fails, the loop stops until updateProgressBar posts
        // it again; with no status yet it just waits another second.
        public void run() {
            if (mediaPlayer != null && mHandler != null && !lock) {

                if (mediaPlayer.getMediaStatus() == null) {
                    mHandler.postDelayed(this, 1000);
                } else {

                    // Positions and durations are in milliseconds, the unit used by rewindVideo
                    // and forwardVideo.
                    curPlaybackPos = mediaPlayer.getApproximateStreamPosition();
                    long totalDuration = mediaPlayer.getStreamDuration();
                    long currentDuration = mediaPlayer.getApproximateStreamPosition();

                    // Displaying Total Duration time
                    totalDurationLabel.setText("" + Utilities.milliSecondsToTimer(totalDuration));
                    // Displaying time completed playing
                    currentDurationLabel.setText("" + Utilities.milliSecondsToTimer(currentDuration));

                    // Updating progress bar
                    int progress = Utilities.getProgressPercentage(currentDuration, totalDuration);
                    playbarProgressBar.setProgress(progress);
                    mHandler.postDelayed(this, 1000);
                }
            }
        }
    };

}
