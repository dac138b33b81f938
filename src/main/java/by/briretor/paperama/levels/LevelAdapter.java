/*
 * Binds LevelInfo items to rows of a level list, caching each row's child views in a ViewHolder
 * stored as the view tag. Unlocked levels show a star image chosen by star count. Locked levels
 * with a comic and no stars show the comic icon, and other locked levels show a lock. In every
 * case exactly one of the three indicators is visible.
 */
package by.briretor.paperama.levels;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import by.briretor.paperama.comics.ComicsManager;

import com.fdgentertainment.paperama.R;

import java.util.List;

public class LevelAdapter extends ArrayAdapter<LevelInfo> {

    public LevelAdapter(Activity ctx, List<LevelInfo> levels) {
        super(ctx, R.layout.level_box_item, R.id.level_item_title, levels);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing row is inflated by ArrayAdapter, which also fills level_item_title from
        // toString(); recycled rows are reused as they are.
        if (convertView == null) {
            convertView = super.getView(position, convertView, parent);
        }
        // A row without a holder has just been inflated, so findViewById runs once per row rather
        // than on every bind.
        Object tag = convertView.getTag();
        final TextView title;
        final ImageView icon;
        final TextView comics;
        final ImageView lock;
        if (tag instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) tag;
            title = holder.title;
            icon = holder.icon;
            comics = holder.comics;
            lock = holder.lock;
        } else {
            ViewHolder holder = new ViewHolder();

            title = (TextView) convertView.findViewById(R.id.level_item_title);
            holder.title = title;

            comics = (TextView) convertView.findViewById(R.id.level_item_comics_icon);
            holder.comics = comics;

            icon = (ImageView) convertView.findViewById(R.id.level_item_stars);
            holder.icon = icon;

            lock = (ImageView) convertView.findViewById(R.id.level_item_locked);
            holder.lock = lock;
            convertView.setTag(holder);
        }
        final LevelInfo level = getItem(position);
        // Overwrites the toString() text that ArrayAdapter put in the title with the formatted
        // level title.
        title.setText(level.getName(convertView.getContext()));
        if (level.isAvailable()) {
            icon.setVisibility(View.VISIBLE);
            lock.setVisibility(View.INVISIBLE);
            // Recycled rows may still show another level's indicators, so every branch sets all
            // three visibilities.
            comics.setVisibility(View.INVISIBLE);

            final int stars = level.getStars();
            // The LevelListDrawable shows the item whose level range includes the value passed to
            // setLevel, so a star count of 2 selects the entry covering level 2.
            final LevelListDrawable da = (LevelListDrawable) getDrawable(R.drawable.level_stars);
            icon.setImageDrawable(da);
            da.setLevel(stars);
        } else {
            // Locked levels that unlock a comic show the comic icon instead of the lock.
            final boolean hasComics = ComicsManager.hasComics(level.getTag(), level.getIndex());
            // The comic icon is shown only when the level has a comic and zero stars; otherwise
            // the lock is shown.
            if (hasComics && !level.isAvailable() && level.getStars() == 0) {
                comics.setVisibility(View.VISIBLE);
                ComicsManager.setComicsIcon(level.getTag(), comics);
                lock.setVisibility(View.INVISIBLE);
                icon.setVisibility(View.INVISIBLE);
            } else {
                lock.setVisibility(View.VISIBLE);
                comics.setVisibility(View.INVISIBLE);
                icon.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    private Drawable getDrawable(int id) {
        return getContext().getResources().getDrawable(id);
    }

    /**
     * Holds the four child views of one row so that they are not looked up again when the row is
     * reused.
     */
    private static class ViewHolder {
        TextView title;
        TextView comics;
        ImageView icon;
        ImageView lock;
    }

}
