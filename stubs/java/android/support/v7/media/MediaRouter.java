// Stand-in for mediarouter-v7's MediaRouter, which no reachable registry serves. It stands in for
// the Chromecast devices on the network: one route per name in the system property
// "cast.devices" (comma-separated; none when it is unset), announced to each callback added.
// The default route is the phone's own. Callbacks arrive later on the main looper.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MediaRouter {
	public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;
	public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 4;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<RouteInfo> routes = new ArrayList<RouteInfo>();
	private final List<Callback> callbacks = new ArrayList<Callback>();
	private final RouteInfo defaultRoute = new RouteInfo("DEFAULT_ROUTE", "Phone", null);
	private RouteInfo selectedRoute = defaultRoute;

	private MediaRouter() {
		String names = System.getProperty("cast.devices", "");
		for (String name : names.split(",")) {
			if (name.trim().length() > 0) {
				Bundle extras = new Bundle();
				// read back by CastDevice.getFromBundle
				extras.putString("cast.device.name", name.trim());
				routes.add(new RouteInfo("cast:" + name.trim(), name.trim(), extras));
			}
		}
	}

	/** Each call scans the network anew. */
	public static MediaRouter getInstance(Context context) {
		// mediarouter keeps one router per context, but this stub builds a new one on each call,
		// with its own callbacks and selected route.
		return new MediaRouter();
	}

	/**
	 * Selector and flags are ignored here, so every route is announced; mediarouter reports only
	 * routes that match the selector.
	 */
	public void addCallback(MediaRouteSelector selector, final Callback callback, int flags) {
		if (callbacks.contains(callback)) {
			return;
		}
		callbacks.add(callback);
		for (final RouteInfo route : routes) {
			handler.post(new Runnable() {
				public void run() {
					callback.onRouteAdded(MediaRouter.this, route);
				}
			});
		}
	}

	public void removeCallback(Callback callback) {
		callbacks.remove(callback);
	}

	public RouteInfo getDefaultRoute() {
		return defaultRoute;
	}

	public void selectRoute(final RouteInfo route) {
		final RouteInfo previous = selectedRoute;
		selectedRoute = route;
		handler.post(new Runnable() {
			public void run() {
				for (Callback callback : new ArrayList<Callback>(callbacks)) {
					if (previous != route) {
						callback.onRouteUnselected(MediaRouter.this, previous);
					}
					callback.onRouteSelected(MediaRouter.this, route);
				}
			}
		});
	}

	public static class RouteInfo {
		private final String id;
		private final String name;
		private final Bundle extras;

		RouteInfo(String id, String name, Bundle extras) {
			this.id = id;
			this.name = name;
			this.extras = extras;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public Bundle getExtras() {
			return extras;
		}
	}

	public abstract static class Callback {
		public void onRouteAdded(MediaRouter router, RouteInfo route) {
		}

		public void onRouteRemoved(MediaRouter router, RouteInfo route) {
		}

		public void onRouteSelected(MediaRouter router, RouteInfo route) {
		}

		public void onRouteUnselected(MediaRouter router, RouteInfo route) {
		}
	}
}
