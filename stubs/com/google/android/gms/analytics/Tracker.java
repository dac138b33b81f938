// Stand-in for the Google Analytics SDK: logs each hit it is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	Tracker() {
	}

	public void send(Map<String, String> params) {
		Log.i("Tracker", "send: " + params);
	}
}
