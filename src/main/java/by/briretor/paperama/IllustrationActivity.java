package by.briretor.paperama;

import android.os.Bundle;

import by.briretor.paperama.illustration.CutSceneActivityBridge;
import by.briretor.paperama.illustration.CutSceneGdxGame;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.fdgentertainment.paperama.R;

/**
 * Base of the comics activities. Reads the extras ComicsManager sets; DialogIllustrations sends
 * only the state, so the defaults are state 0, volume 0 and no skip.
 */
public abstract class IllustrationActivity extends AndroidApplication {
	
	protected abstract CutSceneGdxGame createGame(CutSceneActivityBridge bridge, int startState);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final float volume = getIntent().getFloatExtra("VOLUME", 0f);
		CutSceneGdxGame game = createGame(new CutSceneActivityBridge() {
			@Override
			public String getExitString() {
				return IllustrationActivity.this.getString(R.string.illustration_exit);
			}
			
			@Override
			public String getSkipString() {
				return IllustrationActivity.this.getString(R.string.illustration_skip);
			}
			
			@Override
			public float getVolume() {
				return volume;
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
		}, getIntent().getIntExtra("EXTRA_START_STATE", 0));
		// Must come before initialize, which leads to create().
		game.setCanSkip(getIntent().getBooleanExtra("CAN_SKIP", false));
		initialize(game);
	}
}
