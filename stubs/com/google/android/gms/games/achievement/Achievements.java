// Stand-in for the Google Play games services: unlocked achievements are kept in the process.
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashSet;
import java.util.Set;

public class Achievements {

	// The ids unlocked so far.
	public static final Set<String> unlocked = new HashSet<String>();

	public void unlock(GoogleApiClient client, String id) {
		unlocked.add(id);
		Log.i("Achievements", "unlocked " + id);
	}

	// The screen of the games app, which the activity starts.
	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}
}
