// Stand-in for the Google Play games services: saved games keep their bytes in memory for the
// process, by name.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Snapshots {

	private static final Map<String, byte[]> saved = new ConcurrentHashMap<String, byte[]>();

	public static class OpenSnapshotResult {

		private final Snapshot snapshot;

		OpenSnapshotResult(Snapshot snapshot) {
			this.snapshot = snapshot;
		}

		public Snapshot getSnapshot() {
			return snapshot;
		}
	}

	// A missing snapshot opens empty.
	public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound) {
		byte[] bytes = saved.get(fileName);
		SnapshotContents contents = new SnapshotContents(bytes != null ? bytes : new byte[0]);
		return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(new Snapshot(fileName, contents)));
	}

	public void commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange metadataChange) {
		saved.put(snapshot.name, snapshot.getSnapshotContents().readFully());
	}

	// Closes without saving: the kept bytes stay as they were.
	public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
	}
}
