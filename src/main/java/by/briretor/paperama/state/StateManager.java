/*
 * Saves level progress to one Google Play Games snapshot and merges it back in. saveGame and load
 * check the market type and sign-in on the calling thread, then run updateSync or loadSync on an
 * AsyncTask, because both block on await(). updateSync reads the four packs from LevelManager and
 * serializes them as a protobuf Game, with a star count for each level or -1 for a locked one. It
 * writes that with a description naming the furthest pack and level. loadSync parses the same
 * snapshot and only unlocks packs and levels or raises star counts, so stored progress never goes
 * down.
 */
package by.briretor.paperama.state;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import by.briretor.paperama.MarketType;
import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.ParentActivity;
import by.briretor.paperama.levels.LevelInfo;
import by.briretor.paperama.levels.LevelManager;
import by.briretor.paperama.levels.LevelPackInfo;
import by.briretor.paperama.state.proto.SavedGameProto;
import by.briretor.paperama.state.proto.SavedGameProto.Game;
import by.briretor.paperama.state.proto.SavedGameProto.Game.Pack;
import by.briretor.paperama.util.Log;

import com.fdgentertainment.paperama.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots.OpenSnapshotResult;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.List;

public class StateManager {

	private static final String TAG = StateManager.class.getSimpleName();
	/**
	 * The writer and the reader both open this name with the create flag set, so the first open
	 * creates an empty snapshot.
	 */
	private static final String SAVE_FILE_NAME = "paperama_save";
	/**
	 * Gives snapshot descriptions such as "<pack name>, <level title>".
	 */
	private static final String DESCRIPTION_FORMAT = "%s, %s";

	/**
	 * Returns at once; the save runs in the background and any exception is only logged.
	 */
	public static void saveGame(final PaperamaActivity activity) {

		if (activity.getMarketType() == MarketType.AMAZON) {
			Log.d(TAG, "saveGame ignored, amazon build");
			return;
		}

		if (!activity.isSignedIn()) {
			Log.w(TAG, "can't saveGame: not signed in");
			return;
		}

		class SaveTask extends AsyncTask<Void, Void, Void> {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					StateManager.updateSync(activity);
				} catch (Exception ex) {
					Log.e(TAG, "can't saveGame save in cloud", ex);
				}
				return null;
			}
		}

		new SaveTask().execute();
	}

	/**
	 * Blocks on await(), so it must run off the main thread; it returns true once commitAndClose
	 * has been called, and the commit's own result is not waited for.
	 */
	private static boolean writeBytesSync(final PaperamaActivity activity, byte[] bytes, String description) {
		PendingResult<OpenSnapshotResult> pendingSnapshotResult = Games.Snapshots.open(activity.getGamesClient(), SAVE_FILE_NAME, true);
		if (pendingSnapshotResult == null) {
			Log.e(TAG, "can't get pending snapshot result");
			return false;
		}

		Log.d(TAG, "waiting for snapshot");
		OpenSnapshotResult openSnapshotResult = pendingSnapshotResult.await();
		if (openSnapshotResult == null) {
			Log.e(TAG, "awaited snapshot result but it is null");
			return false;
		}

		Log.d(TAG, "got snapshot result");
		Snapshot snapshot = openSnapshotResult.getSnapshot();
		// Replaces the snapshot contents with the serialized game before the metadata is
		// committed.
		snapshot.getSnapshotContents().writeBytes(bytes);
		Bitmap coverImage = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
		SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder().setCoverImage(coverImage)
				.setDescription(description).build();
		Games.Snapshots.commitAndClose(activity.getGamesClient(), snapshot, metadataChange);
		return true;
	}

	private static void updateSync(final PaperamaActivity activity) {
		if (!activity.isSignedIn()) {
			Log.w(TAG, "updateSync: can't saveGame: not signed in");
			return;
		}

		Log.d(TAG, "updating save in cloud...");

		// The array order fixes each pack's index in the saved Game; loadSync builds the same
		// array in the same order, so the two must stay aligned.
		String[] levelTags = new String[] { activity.getString(R.string.packs_box_levels_tag_first),
				activity.getString(R.string.packs_box_levels_tag_second),
				activity.getString(R.string.packs_box_levels_tag_third),
				activity.getString(R.string.packs_box_levels_tag_fourth) };
		LevelManager lvlManager = LevelManager.getInstance(activity.getApplicationContext());

		// If no pack is enabled, both stay 0 and the description falls back to the first pack
		// name.
		int lastEnabledPack = 0;
		int lastEnabledLevel = 0;

		Game.Builder savedGameBuilder = SavedGameProto.Game.newBuilder();
		for (int i = 0; i < levelTags.length; i++) {
			String levelTag = levelTags[i];
			LevelPackInfo levelPackInfo = lvlManager.getLevelPackInfo(levelTag);
			boolean packEnabled = levelPackInfo.isEnabled();
			Pack.Builder packBuilder = Pack.newBuilder();
			packBuilder.setEnabled(packEnabled);
			if (packEnabled) {
				lastEnabledPack = i;
				List<LevelInfo> levels = levelPackInfo.getLevels();
				// Reset for each enabled pack, so the final value counts the available levels of
				// the last enabled pack only.
				lastEnabledLevel = 0;
				for (LevelInfo levelInfo : levels) {
					boolean levelEnabled = levelInfo.isAvailable();
					// Locked levels are written as -1, which loadSync reads as unavailable; a
					// disabled pack gets no star entries at all.
					packBuilder.addStars(levelEnabled ? levelInfo.getStars() : -1);
					if (levelEnabled) {
						lastEnabledLevel++;
					}
				}
			}
			savedGameBuilder.addPacks(packBuilder.build());
		}
		Game game = savedGameBuilder.build();

		byte[] bytes = game.toByteArray();

		String[] packNames = new String[] { activity.getString(R.string.first_level_pack_name),
				activity.getString(R.string.second_level_pack_name),
				activity.getString(R.string.third_level_pack_name), activity.getString(R.string.fourth_level_pack_name) };
		// Indexed in the same order as levelTags; for example, if the third pack is the last
		// enabled one and it has 7 available levels, the description is the third pack name
		// followed by the level title formatted with 7.
		String packName = packNames[lastEnabledPack];
		String levelName = activity.getString(R.string.level_title, lastEnabledLevel);
		String description = String.format(DESCRIPTION_FORMAT, packName, levelName);
		boolean done = writeBytesSync(activity, bytes, description);

		if (done) {
			Log.d(TAG, "game data saved in cloud");
		} else {
			Log.e(TAG, "game save failed");
		}
	}

	/**
	 * Blocking and called only from LoadTask's background thread.
	 */
	private static void loadSync(Context appContext, GoogleApiClient gamesClient) {
		PendingResult<OpenSnapshotResult> pendingSnapshotResult = Games.Snapshots.open(gamesClient, SAVE_FILE_NAME, true);
		if (pendingSnapshotResult == null) {
			Log.e(TAG, "can't get pending snapshot result");
			return;
		}

		Log.d(TAG, "waiting for snapshot");
		OpenSnapshotResult openSnapshotResult = pendingSnapshotResult.await();
		if (openSnapshotResult == null) {
			Log.e(TAG, "awaited snapshot result but it is null");
			return;
		}

		Log.d(TAG, "got snapshot result");
		Snapshot snapshot = openSnapshotResult.getSnapshot();
		if (snapshot == null) {
			Log.e(TAG, "opened snapshot is null");
			return;
		}

		byte[] bytes;
		try {
			bytes = snapshot.getSnapshotContents().readFully();
		} catch (Exception ex) {
			Log.e(TAG, "can't read bytes from snapshot", ex);
			return;
		} finally {
			// Only the bytes are needed: the save is closed unchanged, so a later open gets it.
			Games.Snapshots.discardAndClose(gamesClient, snapshot);
		}
		// A snapshot that has never been written, such as one just created by the open above,
		// gives no bytes here.
		if (bytes == null || bytes.length == 0) {
			Log.e(TAG, "read empty bytes from snapshot");
			return;
		}

		Game savedGame;
		try {
			savedGame = Game.parseFrom(bytes);
		} catch (InvalidProtocolBufferException ex) {
			Log.e(TAG, "can't parse saved game from snapshot", ex);
			return;
		}
		if (savedGame == null) {
			Log.e(TAG, "parsed saved game from snapshot is null");
			return;
		}

		int packsCount = savedGame.getPacksCount();
		if (packsCount == 0) {
			Log.e(TAG, "no packs in restored game");
			return;
		}

		LevelManager lvlManager = LevelManager.getInstance(appContext);

		String[] levelTags = new String[] { appContext.getString(R.string.packs_box_levels_tag_first),
				appContext.getString(R.string.packs_box_levels_tag_second),
				appContext.getString(R.string.packs_box_levels_tag_third),
				appContext.getString(R.string.packs_box_levels_tag_fourth) };

		// Packs beyond the four known tags are ignored, and a save with fewer packs leaves the
		// remaining packs untouched.
		int packsToProcess = Math.min(packsCount, levelTags.length);

		for (int i = 0; i < packsToProcess; i++) {
			Pack savedPack = savedGame.getPacks(i);
			//check if pack is enabled
			boolean isPackEnabled = lvlManager.getLevelPackInfo(levelTags[i]).isEnabled();
			// The merge only unlocks; a pack disabled in the save never relocks a locally enabled
			// one.
			if (!isPackEnabled && savedPack.getEnabled()) {
				lvlManager.setPackEnabled(levelTags[i], true);
			}
			List<Integer> savedStarsList = savedPack.getStarsList();
			if (savedStarsList == null || savedStarsList.isEmpty()) {
				continue;
			}
			//iterate by levels
			for (int j = 0; j < savedStarsList.size(); j++) {
				int savedStars = savedStarsList.get(j);
				// Any negative value, normally the -1 written by updateSync, means the level was
				// locked.
				boolean savedLevelAvailable = (savedStars >= 0);
				// LevelManager numbers levels from 1, while the stars list is indexed from 0.
				LevelInfo levelInfo = lvlManager.getLevelInfo(levelTags[i], j + 1);
				if (!levelInfo.isAvailable() && savedLevelAvailable) {
					lvlManager.setLevelEnabled(levelTags[i], j + 1, true);
				}
				//check stars count
				if (levelInfo.getStars() < savedStars) {
					lvlManager.setStars(levelInfo, savedStars);
				}
			}
		}
	}

	/**
	 * Returns at once; the merge happens in the background, and failures are only logged.
	 */
	public static void load(ParentActivity activity) {
		if (activity.getMarketType() == MarketType.AMAZON) {
			return;
		}

		if (!activity.isSignedIn()) {
			Log.w(TAG, "can't load: not signed in");
			return;
		}

		// Both are captured here so the background task does not need the activity itself.
		final Context appContext = activity.getApplicationContext();
		final GoogleApiClient gamesClient = activity.getGamesClient();

		class LoadTask extends AsyncTask<Void, Void, Void> {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					StateManager.loadSync(appContext, gamesClient);
				} catch (Exception ex) {
					Log.e(TAG, "can't load save from cloud", ex);
				}
				return null;
			}
		}

		new LoadTask().execute();
	}
}
