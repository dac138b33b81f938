// Stand-in for the Google Play games services: an opened saved game.
package com.google.android.gms.games.snapshot;

public class Snapshot {

	final String name;
	private final SnapshotContents contents;

	Snapshot(String name, SnapshotContents contents) {
		this.name = name;
		this.contents = contents;
	}

	public SnapshotContents getSnapshotContents() {
		return contents;
	}
}
