/*
 * Binds a LevelPackInfo onto an existing pack row view. It sets the icon, title and level-count
 * description, greys them out and shows a lock overlay when the pack is disabled. A comics button
 * appears only once enough stars are recorded at milestone levels, and a row click reports the
 * pack id to the listener. updateLevelPacksItems finds each row inside a parent view by the pack's
 * id.
 */
package by.briretor.paperama.levels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import by.briretor.paperama.comics.ComicsManager;

import com.fdgentertainment.paperama.R;

import java.util.List;

public class LevelPackAdapter {

    private final Activity activity;
    private OnLevelPackSelectedListener listener;

    public LevelPackAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnLevelPackSelectedListener(OnLevelPackSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * When isAvailableComics is false, the comics button is hidden regardless of progress.
     */
    public void updateItem(View item, final LevelPackInfo info, boolean isAvailableComics) {
        final Context ctx = this.activity.getApplicationContext();
        final Resources res = ctx.getResources();

        ImageView icon = (ImageView) item.findViewById(R.id.packs_box_item_icon);
        // Gives this row its own Drawable built from the icon's constant state, rather than
        // reusing the Drawable object stored in LevelPackInfo.
        final Drawable d = info.getIcon().mutate().getConstantState().newDrawable(this.activity.getResources());
        icon.setImageDrawable(d);
        icon.setEnabled(info.isEnabled());

        TextView title = (TextView) item.findViewById(R.id.packs_box_item_title);
        title.setText(info.getTitle());
        title.setTextColor(info.isEnabled() ? res.getColor(R.color.pack_box_title_color) : res.getColor(R.color.pack_box_title_disabled_color));

        TextView description = (TextView) item.findViewById(R.id.packs_box_item_description);
        description.setText(info.getDescription(ctx));
        description.setTextColor(info.isEnabled() ? res.getColor(R.color.pack_box_description_color) : res.getColor(R.color.pack_box_description_disabled_color));

        View lock = item.findViewById(R.id.packs_box_item_lock);
        // INVISIBLE keeps the lock's space in the layout when the pack is enabled.
        lock.setVisibility(info.isEnabled() ? View.INVISIBLE : View.VISIBLE);

        View rightButton = item.findViewById(R.id.packs_box_item_comics);
        if (isAvailableComics) {
            final String tag = info.getTag();
            final LevelManager lvlManager = LevelManager.getInstance(ctx);
            final int lastComicsLevel;
            // The highest milestone with more than one star wins, checked at levels 24, 16 and
            // then 8. For example, 3 stars on level 16 and 1 star on level 24 gives
            // COMICS_LEVEL_SECOND, and -1 hides the button.
            if (lvlManager.getLevelStars(tag, 24) > 1) {
                lastComicsLevel = ComicsManager.COMICS_LEVEL_THIRD;
            } else if (lvlManager.getLevelStars(tag, 16) > 1) {
                lastComicsLevel = ComicsManager.COMICS_LEVEL_SECOND;
            } else if (lvlManager.getLevelStars(tag, 8) > 1) {
                lastComicsLevel = ComicsManager.COMICS_LEVEL_FIRST;
            } else {
                lastComicsLevel = -1;
            }
            if (lastComicsLevel > 0) {
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ComicsManager.showComics(activity, info.getTag(), lastComicsLevel);
                    }
                });
            }
            rightButton.setVisibility(lastComicsLevel > 0 ? View.VISIBLE : View.GONE);
        } else {
            rightButton.setVisibility(View.GONE);
        }

        // The listener is read when the row is bound, so rows bound before
        // setOnLevelPackSelectedListener get no click handler.
        if (listener != null) {
            final int id = info.getId();
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLevelPackSelected(id);
                }
            });
        }
    }

    /**
     * Each pack's id must match a view inside parent; that row is made visible and bound with
     * comics allowed.
     */
    public void updateLevelPacksItems(List<LevelPackInfo> packInfos, View parent) {
        for (LevelPackInfo info : packInfos) {
            int id = info.getId();
            View item = parent.findViewById(id);
            item.setVisibility(View.VISIBLE);

            updateItem(item, info, true);
        }
    }

}
