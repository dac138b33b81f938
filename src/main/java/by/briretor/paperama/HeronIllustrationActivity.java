/*
 * Supplies IllustrationActivity with a HeronGdxGame built from the bridge and the start state that
 * the base class reads from its intent.
 */
package by.briretor.paperama;

import by.briretor.paperama.illustration.HeronGdxGame;
import by.briretor.paperama.illustration.CutSceneActivityBridge;
import by.briretor.paperama.illustration.CutSceneGdxGame;

public class HeronIllustrationActivity extends IllustrationActivity {
	
	@Override
	protected CutSceneGdxGame createGame(CutSceneActivityBridge bridge, int startState) {
		return new HeronGdxGame(bridge, startState);
	}
}
