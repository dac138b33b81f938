package by.briretor.paperama.illustration;

/**
 * This is special bridge for {@link CutSceneGdxGame} and it's subclasses.
 * 
 * So only {@link #getSkipString()}, {@link #getExitString()} makes sense to override.
 * 
 */
public abstract class CutSceneActivityBridge implements ActivityBridge {

    /**
     * Only EXIT and SKIP resolve here. Every other ID, including the tile message formats, returns
     * null. CutSceneGdxGame only asks for these two.
     */
    @Override
    public String getString(int id) {
        if (STRING_ID_EXIT == id) {
            return getExitString();
        } else if (STRING_ID_SKIP == id) {
            return getSkipString();

        }
        return null;
    }

    /**
     * String to be shown on last screen of the CutScene
     */
    public abstract String getExitString();

    /**
     * String to be shown near skip button
     */
    public abstract String getSkipString();

}
