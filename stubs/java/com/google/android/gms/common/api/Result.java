// Stand-in for Google Play services' result interface.
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
