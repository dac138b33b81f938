/*
 * Tracks one level's place in a list (tag and 1-based number), its earned stars and whether it is
 * unlocked, optionally together with its LevelData. Stars and availability can change after
 * construction; tag, number and the data reference cannot.
 */
package by.briretor.paperama.levels;

import android.content.Context;

import com.fdgentertainment.paperama.R;

public class LevelInfo {

    private int stars;

    private boolean available;

    private final int number;

    private final String tag;

    private LevelData levelData;

    public LevelInfo(String tag, int number, int stars, boolean available, LevelData levelData) {
        // Only this constructor sets levelData; the four-argument one leaves it null.
        this(tag, number, stars, available);
        this.levelData = levelData;
    }

    public LevelInfo(String tag, int number, int stars, boolean available) {
        this.tag = tag;
        this.number = number;
        this.stars = stars;
        this.available = available;
    }
    
    public LevelData getLevelData() {
        return levelData;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int getNumber() {
        return number;
    }

    // Level numbers start at 1, indices at 0.
    public int getIndex() {
        return number - 1;
    }

    public String getName(Context ctx) {
        // Formats the title from the level number alone and ignores any name held in LevelData.
        return ctx.getString(R.string.level_title, number);
    }

    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        // Without data, this is the tag followed by the number, so tag "a" with number 3 gives
        // "a3"; with data, it is the data's literal name key.
        return levelData == null ? tag + number : levelData.getNameKey();
    }

}
