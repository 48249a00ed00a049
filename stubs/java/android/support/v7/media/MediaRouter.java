// Stand-in for the support library's media router (mediarouter-v7 is not served). It knows one
// route, the stand-in Cast device, which offers every Cast category; selecting or unselecting it
// tells the callbacks added with addCallback.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class MediaRouter {
	public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 4;
	public static final int UNSELECT_REASON_STOPPED = 2;
	private static final Map<Context, MediaRouter> routers = new WeakHashMap<Context, MediaRouter>();
	private final List<Callback> callbacks = new ArrayList<Callback>();
	private final RouteInfo castRoute = new RouteInfo(this, "Stand-in Cast device");
	/**
	 * Null when nothing is selected, unlike the support library, where getSelectedRoute never
	 * returns null and unselecting falls back to the default route.
	 */
	private RouteInfo selected;

	public static MediaRouter getInstance(Context context) {
		Context app = context.getApplicationContext();
		MediaRouter router = routers.get(app);
		if (router == null) {
			router = new MediaRouter();
			routers.put(app, router);
		}
		return router;
	}

	/**
	 * This stub ignores the selector and flags; the library uses them to filter which route events
	 * reach the callback and whether discovery runs.
	 */
	public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
		if (!callbacks.contains(callback))
			callbacks.add(callback);
	}

	public void removeCallback(Callback callback) {
		callbacks.remove(callback);
	}

	public List<RouteInfo> getRoutes(MediaRouteSelector selector) {
		List<RouteInfo> routes = new ArrayList<RouteInfo>();
		boolean cast = true;
		for (String category : selector.getControlCategories())
			cast &= category.startsWith(CastMediaControlIntent.CATEGORY_CAST);
		if (cast)
			routes.add(castRoute);
		return routes;
	}

	public RouteInfo getSelectedRoute() {
		return selected;
	}

	public void selectRoute(RouteInfo route) {
		unselect(UNSELECT_REASON_STOPPED);
		selected = route;
		for (Callback callback : new ArrayList<Callback>(callbacks))
			callback.onRouteSelected(this, route);
	}

	public void unselect(int reason) {
		RouteInfo route = selected;
		selected = null;
		if (route != null)
			for (Callback callback : new ArrayList<Callback>(callbacks))
				callback.onRouteUnselected(this, route);
	}

	public abstract static class Callback {
		public void onRouteSelected(MediaRouter router, RouteInfo route) {
		}

		public void onRouteUnselected(MediaRouter router, RouteInfo route) {
		}
	}

	public static final class RouteInfo {
		private final MediaRouter router;
		private final String name;
		private final Bundle extras = new Bundle();

		RouteInfo(MediaRouter router, String name) {
			this.router = router;
			this.name = name;
			extras.putString(CastDevice.EXTRA_DEVICE_NAME, name);
		}

		public String getName() {
			return name;
		}

		public Bundle getExtras() {
			return extras;
		}

		public void select() {
			router.selectRoute(this);
		}

		@Override
		public String toString() {
			return "RouteInfo{ name=" + name + " }";
		}
	}
}
