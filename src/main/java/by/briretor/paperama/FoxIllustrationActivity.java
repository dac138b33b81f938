/*
 * Supplies IllustrationActivity with a FoxGdxGame built from the bridge and the start state that
 * the base class reads from its intent.
 */
package by.briretor.paperama;

import by.briretor.paperama.illustration.FoxGdxGame;
import by.briretor.paperama.illustration.CutSceneActivityBridge;
import by.briretor.paperama.illustration.CutSceneGdxGame;

public class FoxIllustrationActivity extends IllustrationActivity {
	
	@Override
	protected CutSceneGdxGame createGame(CutSceneActivityBridge bridge, int startState) {
		return new FoxGdxGame(bridge, startState);
	}
}
