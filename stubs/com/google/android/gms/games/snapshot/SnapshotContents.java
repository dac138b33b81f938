// Stand-in for the Google Play games services: the bytes of an opened saved game.
package com.google.android.gms.games.snapshot;

public class SnapshotContents {

	private byte[] bytes;

	SnapshotContents(byte[] bytes) {
		this.bytes = bytes;
	}

	public void writeBytes(byte[] content) {
		bytes = content;
	}

	public byte[] readFully() {
		return bytes;
	}
}
