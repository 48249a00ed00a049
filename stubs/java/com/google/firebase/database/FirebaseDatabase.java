// Stand-in for the realtime database's client (com.google.firebase:firebase-database is not
// served): each reference is a node that the stand-in server in stubs/ serves as JSON.
package com.google.firebase.database;

public class FirebaseDatabase {
	static final String ROOT = "http://realtime-db.example/";
	private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

	public static FirebaseDatabase getInstance() {
		return INSTANCE;
	}

	public DatabaseReference getReference(String path) {
		return new DatabaseReference(ROOT + path);
	}
}
