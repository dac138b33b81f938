/*
 * Runs the dragon bonus image as a libGDX application and links it back to Android. onCreate reads
 * from the intent the tile visibility array and the count of tiles that may open. It hands both,
 * with a Bridge, to DragonBonusImage. The bridge serves localized strings and the sound volume,
 * closes the activity, and broadcasts each opened tile to TileOpenedReceiver.
 */
package by.briretor.paperama;

import android.content.Intent;
import android.os.Bundle;

import by.briretor.paperama.bonus.TileOpenedReceiver;
import by.briretor.paperama.illustration.ActivityBridge;
import by.briretor.paperama.illustration.CallbackBridge;
import by.briretor.paperama.illustration.DragonBonusImage;
import by.briretor.paperama.sound.SoundManager;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.fdgentertainment.paperama.R;

/**
 * Shows the bonus image with the extras of BonusAnimationManager.showBonusImage. Each opened tile
 * goes to TileOpenedReceiver, which saves it.
 */
public class BonusImageActivity extends AndroidApplication {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int[] visibility = getIntent().getIntArrayExtra("tiles_visibility");
		// With no extra the count is 0, and a missing visibility array passes through as null.
		int canOpen = getIntent().getIntExtra("tiles_can_open", 0);
		initialize(new DragonBonusImage(new Bridge(), visibility, canOpen));
	}
	
	private class Bridge implements ActivityBridge, CallbackBridge {
		
		@Override
		public String getString(int id) {
			// Only the three message ids map to string resources; any other id yields null.
			switch (id) {
			case STRING_ID_TAP_ON_MANY_TILES_MSG_FORMAT:
				return BonusImageActivity.this.getString(R.string.bonus_image_tap_on_tiles);
			case STRING_ID_SOLVE_MORE_LEVELS:
				return BonusImageActivity.this.getString(R.string.bonus_image_solve_more_levels);
			case STRING_ID_TAP_ON_ONE_TILE_MSG_FORMAT:
				return BonusImageActivity.this.getString(R.string.bonus_image_tap_on_one_tile);
			}
			return null;
		}
		
		@Override
		public void hide() {
			// Called from the render thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}
		
		@Override
		public float getVolume() {
			return SoundManager.getVolume(getApplicationContext());
		}
		
		@Override
		public void callback(int tile) {
			Intent intent = new Intent(BonusImageActivity.this, TileOpenedReceiver.class);
			intent.setAction(TileOpenedReceiver.ACTION_TILE_OPENED);
			// The receiver reads the opened tile's index under TILES_CAN_OPEN_KEY.
			intent.putExtra(TileOpenedReceiver.TILES_CAN_OPEN_KEY, tile);
			sendBroadcast(intent);
		}
	}
}
