// Stand-in for the realtime database's error: why a node could not be read.
package com.google.firebase.database;

public class DatabaseError {
	private final Exception cause;

	DatabaseError(Exception cause) {
		this.cause = cause;
	}

	public Exception toException() {
		return cause;
	}
}
