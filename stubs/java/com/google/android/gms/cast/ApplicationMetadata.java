// Stand-in for Google Play services' receiver app metadata.
package com.google.android.gms.cast;

public class ApplicationMetadata {
	private final String name;

	ApplicationMetadata(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
