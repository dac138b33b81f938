/*
 * Tracks bonus image progress in persisted settings: a count of tiles that may still be opened,
 * and a per-tile visibility array. updateTilesCanOpenCount adds one to the count, and
 * setTileOpened marks a tile visible and takes one away. showBonusImage passes both values to
 * BonusImageActivity as intent extras, while needToShowTilesAnimation and hasTilesForAnimation
 * compare the stored count against fixed thresholds. Every method goes through the
 * application-context SettingsManager, so all callers share one stored state.
 */
package by.briretor.paperama.bonus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;

import by.briretor.paperama.BonusImageActivity;
import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.dialog.DialogBonusPack;
import by.briretor.paperama.levels.LevelManager;
import by.briretor.paperama.screen.Screen;
import by.briretor.paperama.util.SettingsManager;

public class BonusAnimationManager {
    /**
     * Length of the visibility array created when none is stored yet, one slot per tile.
     */
    private static final int BONUS_LEVELS_COUNT = 20;
    private static final int MIN_TILES_COUNT_FOR_FORCE_ANIMATION = 5;

    private static boolean isBonusLevelPackEnabled(Context ctx) {
        LevelManager lvlManager = LevelManager.getInstance(ctx.getApplicationContext());

        return lvlManager.isBonusPackEnabled();
    }

    public static void showBonusPackUnlockedDialog(PaperamaActivity activity) {
        SettingsManager settings = SettingsManager.getInstance(activity.getApplicationContext());

        // The dialog opens only while the settings report it has not been shown; this method does
        // not change that flag.
        if(!settings.isBonusDialogShown()) {
            DialogBonusPack dialog = DialogBonusPack.newInstance();
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

            dialog.show(ft, Screen.DIALOG);
        }
    }

    public static int getTilesForAnimation(Context ctx) {
        SettingsManager settings = SettingsManager.getInstance(ctx.getApplicationContext());

        return settings.getBonusTileCanOpen();
    }

    public static boolean needToShowTilesAnimation(Context ctx) {
        // With a threshold of 5, a stored count of 4 gives false and 5 gives true, while
        // hasTilesForAnimation is already true at 1.
        return getTilesForAnimation(ctx) >= MIN_TILES_COUNT_FOR_FORCE_ANIMATION;
    }

    public static boolean hasTilesForAnimation(Context ctx) {
        return getTilesForAnimation(ctx) > 0;
    }

    public static void updateTilesCanOpenCount(Context ctx) {
        SettingsManager settings = SettingsManager.getInstance(ctx.getApplicationContext());

        int tilesCanOpen = settings.getBonusTileCanOpen() + 1;

        settings.setBonusTileCanOpen(tilesCanOpen);
    }

    private static int[] getBonusTilesVisibility(Context ctx) {
        SettingsManager settings = SettingsManager.getInstance(ctx.getApplicationContext());
        int[] visibility = settings.getBonusImageTilesVisibility();

        // Nothing stored yet means no tile has been opened: a fresh array of 20 zeros is returned,
        // and it stays unsaved until setTileOpened writes it.
        if(visibility == null) {
            visibility = new int[BONUS_LEVELS_COUNT];
        }

        return visibility;
    }

    public static void showBonusImage(Activity activity) {
        int[] visibility = getBonusTilesVisibility(activity.getApplicationContext());
        SettingsManager settings = SettingsManager.getInstance(activity.getApplicationContext());
        int tilesCanOpen = settings.getBonusTileCanOpen();

        Intent intent = new Intent(activity, BonusImageActivity.class);

        intent.putExtra("tiles_visibility", visibility);
        intent.putExtra("tiles_can_open", tilesCanOpen);
        activity.startActivity(intent);
    }

    public static void setTileOpened(Context ctx, int tile) {
        int[] visibility = getBonusTilesVisibility(ctx);

        // Indexes outside 0..length-1, such as the -1 default from TileOpenedReceiver, leave both
        // the array and the count unchanged.
        if (tile < 0 || tile >= visibility.length) {
            return;
        }

        visibility[tile] = 1;

        SettingsManager settings = SettingsManager.getInstance(ctx.getApplicationContext());
        settings.setBonusImageTilesVisibility(visibility);

        // Opening tile 4 with a count of 3 stores visibility[4] = 1 and then a count of 2.
        int tilesCanOpen = settings.getBonusTileCanOpen() - 1;

        settings.setBonusTileCanOpen(tilesCanOpen);
    }
}
