// Stand-in for the realtime database's node reference: reads the node as JSON from the stand-in
// server and hands its value to the listener on the main thread, first when the listener is added
// and then each time a read, once a second, finds it changed, until the listener is removed.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DatabaseReference {
	private static final long POLL_MILLIS = 1000;
	private final String url;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<ValueEventListener, Runnable> polls = new HashMap<ValueEventListener, Runnable>();

	DatabaseReference(String url) {
		this.url = url;
	}

	public ValueEventListener addValueEventListener(final ValueEventListener listener) {
		Runnable poll = new Runnable() {
			private String last;

			public void run() {
				Object value;
				String json;
				try {
					json = read();
					value = toValue(new JSONTokener(json).nextValue());
				} catch (IOException | JSONException e) {
					listener.onCancelled(new DatabaseError(e));
					return;
				}
				if (!json.equals(last)) {
					last = json;
					listener.onDataChange(new DataSnapshot(DatabaseReference.this, value));
				}
				if (polls.get(listener) == this)
					main.postDelayed(this, POLL_MILLIS);
			}
		};
		polls.put(listener, poll);
		main.post(poll);
		return listener;
	}

	public void removeEventListener(ValueEventListener listener) {
		Runnable poll = polls.remove(listener);
		if (poll != null)
			main.removeCallbacks(poll);
	}

	private String read() throws IOException {
		try (InputStream in = new URL(url + ".json").openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	private static Object toValue(Object json) throws JSONException {
		if (json == JSONObject.NULL)
			return null;
		if (!(json instanceof JSONObject))
			return json;
		JSONObject object = (JSONObject) json;
		Map<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> keys = object.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, toValue(object.get(key)));
		}
		return map;
	}

	@Override
	public String toString() {
		return url;
	}
}
