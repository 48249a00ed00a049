// Stand-in for Google Play services' Cast device, read from a media route's extras.
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {
	public static final String EXTRA_DEVICE_NAME = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";
	private final String friendlyName;

	private CastDevice(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public static CastDevice getFromBundle(Bundle extras) {
		String name = extras == null ? null : extras.getString(EXTRA_DEVICE_NAME);
		return name == null ? null : new CastDevice(name);
	}

	public String getFriendlyName() {
		return friendlyName;
	}
}
