/*
 * Services a game asks of its host: localized strings keyed by the ids below, hiding itself, and
 * the current volume.
 */
package by.briretor.paperama.illustration;

public interface ActivityBridge {
    int STRING_ID_EXIT = 0;
    int STRING_ID_SKIP = 1;

    int STRING_ID_TAP_ON_MANY_TILES_MSG_FORMAT = 2;
    int STRING_ID_SOLVE_MORE_LEVELS = 3;
    int STRING_ID_TAP_ON_ONE_TILE_MSG_FORMAT = 4;

    String getString(int id);

    void hide();

    float getVolume();

}
