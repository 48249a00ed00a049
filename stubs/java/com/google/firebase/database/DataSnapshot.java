// Stand-in for the realtime database's snapshot: one node's value as read from the stand-in server.
package com.google.firebase.database;

public class DataSnapshot {
	private final DatabaseReference ref;
	private final Object value;

	DataSnapshot(DatabaseReference ref, Object value) {
		this.ref = ref;
		this.value = value;
	}

	public DatabaseReference getRef() {
		return ref;
	}

	public Object getValue() {
		return value;
	}
}
