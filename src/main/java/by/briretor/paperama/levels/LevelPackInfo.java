/*
 * Holds one pack's fixed identity (view id, tag, icon, title), its bonus flag, a mutable enabled
 * flag and its level list. The level list stays null until setLevels is called, and until then
 * getDescription reports a count of 24.
 */
package by.briretor.paperama.levels;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fdgentertainment.paperama.R;

import java.util.List;

public class LevelPackInfo {
	private static final int DEFAULT_LEVEL_COUNT = 24;

	private final int id;
	private final String tag;
	private final Drawable icon;
	private final String title;
	private boolean enabled;
	private boolean bonus = false;
	private List<LevelInfo> levels;

	public LevelPackInfo(int id, Drawable icon, String tag, String title, boolean bonus) {
		this.id = id;
		this.tag = tag;
		this.icon = icon;
		this.title = title;
		this.bonus = bonus;
	}

	public LevelPackInfo(int id, Drawable icon, String tag, String title) {
		this(id, icon, tag, title, false);
	}

    public boolean isBonus() {
        return bonus;
    }

    public List<LevelInfo> getLevels() {
		return levels;
	}

	public void setLevels(List<LevelInfo> levels) {
		this.levels = levels;
	}

	public String getTag() {
		return tag;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription(Context ctx) {
		// The count passed to the format string is the loaded list's size, or DEFAULT_LEVEL_COUNT
		// while levels is null.
		return ctx.getString(R.string.packs_box_levels_count, levels != null ? levels.size() : DEFAULT_LEVEL_COUNT);
	}

	public int getId() {
		return id;
	}
}
