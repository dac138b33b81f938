/*
 * Callback that receives the id of a level pack the user picked.
 */
package by.briretor.paperama.levels;

public interface OnLevelPackSelectedListener {
    void onLevelPackSelected(int levelPackId);
}
