// Stand-in for Play services cast's RemoteMediaPlayer (no reachable registry serves Play
// services): the simulated Chromecast's media player. Each item lasts ITEM_DURATION on the
// device; the position advances with the clock while playing, and at the end of an item the
// status reads IDLE with reason FINISHED. Status and metadata updates arrive later on the main
// looper, never inside the call that caused them.
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {
	public static final long ITEM_DURATION = 60000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaInfo mediaInfo = null;
	private MediaStatus mediaStatus = null;
	private long position = 0;
	private long positionTime = 0;
	private OnStatusUpdatedListener statusListener = null;
	private OnMetadataUpdatedListener metadataListener = null;

	private final Runnable itemFinished = new Runnable() {
		public void run() {
			update(ITEM_DURATION, MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED, false);
		}
	};

	public interface MediaChannelResult extends Result {
	}

	public interface OnStatusUpdatedListener {
		void onStatusUpdated();
	}

	public interface OnMetadataUpdatedListener {
		void onMetadataUpdated();
	}

	public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
		statusListener = listener;
	}

	public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
		metadataListener = listener;
	}

	public String getNamespace() {
		return "urn:x-cast:com.google.cast.media";
	}

	public MediaStatus getMediaStatus() {
		return mediaStatus;
	}

	public MediaInfo getMediaInfo() {
		return mediaInfo;
	}

	public long getStreamDuration() {
		return mediaInfo == null ? 0 : ITEM_DURATION;
	}

	public long getApproximateStreamPosition() {
		if (mediaStatus != null && mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
			return Math.min(ITEM_DURATION, position + SystemClock.uptimeMillis() - positionTime);
		}
		return position;
	}

	public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient client) {
		if (mediaStatus == null) {
			mediaStatus = new MediaStatus(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_NONE);
		}
		return update(position, mediaStatus.getPlayerState(), mediaStatus.getIdleReason(), true);
	}

	public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo info, boolean autoplay) {
		mediaInfo = info;
		return update(0, autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE, true);
	}

	public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
		return update(getApproximateStreamPosition(), MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE, false);
	}

	public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
		return update(getApproximateStreamPosition(), MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE, false);
	}

	public PendingResult<MediaChannelResult> seek(GoogleApiClient client, long pos) {
		return update(Math.min(pos, ITEM_DURATION), mediaStatus.getPlayerState(), mediaStatus.getIdleReason(), false);
	}

	public PendingResult<MediaChannelResult> stop(GoogleApiClient client) {
		return update(0, MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED, false);
	}

	private PendingResult<MediaChannelResult> update(long pos, int state, int idleReason, final boolean metadataChanged) {
		position = pos;
		positionTime = SystemClock.uptimeMillis();
		mediaStatus = new MediaStatus(state, idleReason);
		handler.removeCallbacks(itemFinished);
		if (state == MediaStatus.PLAYER_STATE_PLAYING) {
			handler.postDelayed(itemFinished, ITEM_DURATION - pos);
		}
		handler.post(new Runnable() {
			public void run() {
				if (statusListener != null) {
					statusListener.onStatusUpdated();
				}
				if (metadataChanged && metadataListener != null) {
					metadataListener.onMetadataUpdated();
				}
			}
		});
		return new PendingResult<MediaChannelResult>(new MediaChannelResult() {
			public Status getStatus() {
				return new Status(0);
			}
		});
	}
}
