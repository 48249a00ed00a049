// Stand-in for Google Play services' Cast device, read from a media route's extras.
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {
	public static final String EXTRA_DEVICE_NAME = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

	private CastDevice() {
	}

	public static CastDevice getFromBundle(Bundle extras) {
		return extras == null || extras.getString(EXTRA_DEVICE_NAME) == null ? null : new CastDevice();
	}
}
