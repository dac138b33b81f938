/*
 * Handles the tile-opened broadcast by marking the tile named in the intent as opened through
 * BonusAnimationManager.setTileOpened.
 */
package by.briretor.paperama.bonus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TileOpenedReceiver extends BroadcastReceiver {
    public static final String TILES_CAN_OPEN_KEY = "tiles_can_open";
    public static final String ACTION_TILE_OPENED = "by.briretor.paperama.bonus.ACTION_TILE_OPENED";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra named by TILES_CAN_OPEN_KEY is read as a tile index; when it is missing, -1 is
        // out of range and nothing changes.
        int tile = intent.getIntExtra(TILES_CAN_OPEN_KEY, -1);

        BonusAnimationManager.setTileOpened(context, tile);
    }
}
