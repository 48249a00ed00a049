// Stand-in for Google Play services' Cast API, speaking for one stand-in Cast device: launching
// the receiver app succeeds with a session id and the app's metadata, and the receiver takes the
// messages sent on a namespace the sender registered, writing each to the log (tag CastReceiver).
package com.google.android.gms.cast;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class Cast {
	public static final String EXTRA_APP_NO_LONGER_RUNNING = "com.google.android.gms.cast.EXTRA_APP_NO_LONGER_RUNNING";
	public static final Api<CastOptions> API = new Api<CastOptions>("Cast.API");
	public static final CastApi CastApi = new StandInReceiver();

	public abstract static class Listener {
		public void onApplicationDisconnected(int statusCode) {
		}
	}

	public interface MessageReceivedCallback {
		void onMessageReceived(CastDevice castDevice, String namespace, String message);
	}

	public interface ApplicationConnectionResult extends Result {
		ApplicationMetadata getApplicationMetadata();

		String getApplicationStatus();

		String getSessionId();

		boolean getWasLaunched();
	}

	public static final class CastOptions {
		public static Builder builder(CastDevice castDevice, Listener listener) {
			return new Builder();
		}

		public static final class Builder {
			public CastOptions build() {
				return new CastOptions();
			}
		}
	}

	public interface CastApi {
		PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId,
				boolean relaunchIfRunning);

		PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId);

		void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks)
				throws IOException;

		void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException;

		PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message);
	}

	private static final class StandInReceiver implements CastApi {
		private static final String TAG = "CastReceiver";
		private final Set<String> namespaces = new HashSet<String>();
		private String sessionId;

		public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client,
				final String applicationId, boolean relaunchIfRunning) {
			final boolean launched = sessionId == null || relaunchIfRunning;
			if (launched)
				sessionId = UUID.randomUUID().toString();
			final String session = sessionId;
			Log.i(TAG, "launched " + applicationId + ", session " + session);
			// Every launch succeeds at once with status 0 and contacts no device, unlike the
			// library, where the result depends on the receiver.
			return new PendingResult<ApplicationConnectionResult>(new ApplicationConnectionResult() {
				public Status getStatus() {
					return new Status(0);
				}

				public ApplicationMetadata getApplicationMetadata() {
					return new ApplicationMetadata(applicationId);
				}

				public String getApplicationStatus() {
					return "Ready";
				}

				public String getSessionId() {
					return session;
				}

				public boolean getWasLaunched() {
					return launched;
				}
			});
		}

		public PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId) {
			Log.i(TAG, "stopped session " + sessionId);
			this.sessionId = null;
			namespaces.clear();
			return new PendingResult<Status>(new Status(0));
		}

		/**
		 * This stub drops the callback, so the sender never gets a message back, unlike the
		 * library, which passes the receiver's messages to it.
		 */
		public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
				MessageReceivedCallback callbacks) {
			namespaces.add(namespace);
		}

		public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) {
			namespaces.remove(namespace);
		}

		public PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message) {
			if (sessionId == null || !namespaces.contains(namespace))
				return new PendingResult<Status>(new Status(2001));
			// Messages go to the log under the CastReceiver tag instead of reaching a device.
			Log.i(TAG, namespace + " " + message);
			return new PendingResult<Status>(new Status(0));
		}
	}
}
