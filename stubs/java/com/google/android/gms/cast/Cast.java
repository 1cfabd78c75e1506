// Stand-in for Play services cast's Cast entry point (no reachable registry serves Play
// services): the simulated Chromecast launches the receiver application at once and keeps no
// channel of its own; RemoteMediaPlayer plays the media.
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

public final class Cast {
	public static final String EXTRA_APP_NO_LONGER_RUNNING = "com.google.android.gms.cast.EXTRA_APP_NO_LONGER_RUNNING";
	public static final Api<CastOptions> API = new Api<CastOptions>();
	public static final CastApi CastApi = new CastApi();

	public static class CastApi {
		private String applicationStatus = "";

		public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, final String applicationId, boolean relaunchIfRunning) {
			applicationStatus = "Ready";
			return new PendingResult<ApplicationConnectionResult>(new ApplicationConnectionResult() {
				public Status getStatus() {
					return new Status(0);
				}

				public ApplicationMetadata getApplicationMetadata() {
					return new ApplicationMetadata(applicationId);
				}

				public String getSessionId() {
					return "session-" + applicationId;
				}

				public String getApplicationStatus() {
					return applicationStatus;
				}

				public boolean getWasLaunched() {
					return true;
				}
			});
		}

		public PendingResult<Status> stopApplication(GoogleApiClient client) {
			applicationStatus = "";
			return new PendingResult<Status>(new Status(0));
		}

		public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks) throws IOException {
		}

		public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException {
		}

		public String getApplicationStatus(GoogleApiClient client) {
			return applicationStatus;
		}

		public double getVolume(GoogleApiClient client) {
			return 1.0;
		}
	}

	public interface MessageReceivedCallback {
	}

	public interface ApplicationConnectionResult extends Result {
		ApplicationMetadata getApplicationMetadata();

		String getSessionId();

		String getApplicationStatus();

		boolean getWasLaunched();
	}

	public abstract static class Listener {
		public void onApplicationStatusChanged() {
		}

		public void onVolumeChanged() {
		}

		public void onApplicationDisconnected(int statusCode) {
		}
	}

	public static final class CastOptions {
		public static Builder builder(CastDevice device, Listener listener) {
			return new Builder();
		}

		public static final class Builder {
			public Builder setVerboseLoggingEnabled(boolean enabled) {
				return this;
			}

			public CastOptions build() {
				return new CastOptions();
			}
		}
	}
}
