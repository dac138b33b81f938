/*
 * Keeps one shared catalogue of level packs and per-level progress, backed by a private
 * SharedPreferences file named "lvl". load() hands loadSync to a thread pool. It builds the five
 * pack descriptors and reads each pack's manifest and level files from assets in parallel. It then
 * splits the packs that survived into regular and bonus lists and notifies the registered
 * listeners. Setters for stars and enabled flags commit to preferences at once and update the
 * in-memory LevelInfo or LevelPackInfo when one is loaded. Unlocks cascade: stars unlock the next
 * level and the pack, enabling a pack unlocks its level 1, and enabling it can also enable the
 * bonus pack.
 */
package by.briretor.paperama.levels;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import by.briretor.paperama.util.FileUtil;
import by.briretor.paperama.util.Log;

import com.fdgentertainment.paperama.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class LevelManager {

    private static final String TAG = LevelManager.class.getSimpleName();

    /**
     * Asset paths built from a pack tag and, for level files, a 1-based level number; tag "t" with
     * number 3 gives "levels/t/3.ppr".
     */
    private static final String PACK_MANIFEST_FORMAT = "levels/%s/manifest.json";
    private static final String LEVEL_FILE_NAME_FORMAT = "levels/%s/%d.ppr";

    private static final String PREFS_NAME = "lvl";
    /**
     * Keys in the "lvl" preferences file; each embeds the pack tag, and the per-level keys also
     * embed the 1-based level number, so stars for level 5 of pack "t" live under
     * "level_t_5_stars".
     */
    private static final String PREF_PACK_ENABLED_FORMAT = "pack_enabled_%s";
    private static final String PREF_LEVEL_ENABLED_FORMAT = "level_%s_%d_enabled";
    private static final String PREF_LEVEL_STARS_COUNT_FORMAT = "level_%s_%d_stars";
    private static final String PREF_LEVEL_HINT_FORMAT = "hint_%s_%d_opened";

    private static final String JSON_MANIFEST_FIELD_COUNT = "count";
    /**
     * Prefix pattern for the R.string field name that getLocalizedLevelNameId builds from a
     * level's name key.
     */
    private static final String LEVEL_NAME_FORMAT = "level_name_%s";
    /**
     * Number of placeholder entries put into stubLevels.
     */
    private static final int DEFAULT_COUNT = 36;

    /**
     * Created lazily in getInstance under the lock object, so concurrent first calls still produce
     * a single instance.
     */
    private static LevelManager instance;
    private static final Object lock = new Object();
    /**
     * Copy-on-write because the loader removes failed packs on a pool thread while other threads
     * may iterate this list; each iteration sees a fixed snapshot and does not throw.
     */
    private final List<LevelPackInfo> packs = new CopyOnWriteArrayList<LevelPackInfo>();
    /**
     * Both lists are cleared and refilled at the end of every loadSync, and the getters return
     * them directly.
     */
    private final List<LevelPackInfo> regularPacks = new ArrayList<LevelPackInfo>();
    private final List<LevelPackInfo> bonusPacks = new ArrayList<LevelPackInfo>();
    private final List<LevelInfo> stubLevels = new ArrayList<LevelInfo>();
    /**
     * Keyed by each pack's id and filled only for packs that loaded successfully.
     */
    private final SparseArray<LevelPackInfo> infoMap = new SparseArray<LevelPackInfo>();
    private final Context ctx;
    /**
     * Volatile because loadSync sets it on a pool thread, while isLoaded and load read it on other
     * threads.
     */
    private volatile boolean loaded = false;
    /**
     * The same pool runs the outer load task and the per-pack callables. The outer task blocks in
     * invokeAll, and with at least two threads a free thread always remains for the pack tasks.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);
    private final List<LevelsLoadingListener> listeners = new CopyOnWriteArrayList<LevelsLoadingListener>();
    private SharedPreferences prefs;

    /**
     * Keeps the application context, so the singleton does not hold on to the Context that was
     * passed in. Stub levels are built here, so getStubLevels works before any load.
     */
    private LevelManager(Context ctx) {
        this.ctx = ctx.getApplicationContext();
        prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        loadStubLevels(stubLevels);
    }

    /**
     * Only the Context from the first call is used; later calls return the existing instance and
     * ignore their argument.
     */
    public static LevelManager getInstance(Context ctx) {
        synchronized (lock) {
            if (instance == null) {
                instance = new LevelManager(ctx.getApplicationContext());
            }
            return instance;
        }
    }

    public void addLevelsLoadingListener(LevelsLoadingListener listener) {
        listeners.add(listener);
    }

    public boolean hasLevelsLoadingListener(LevelsLoadingListener listener) {
        return listeners.contains(listener);
    }

    public void removeLevelsLoadingListener(LevelsLoadingListener listener) {
        listeners.remove(listener);
    }

    /**
     * Fills the list with DEFAULT_COUNT placeholders numbered 1 to 36, each with an empty tag, 0
     * stars and not available.
     */
    private void loadStubLevels(List<LevelInfo> levels) {
        levels.clear();
        for (int i = 0; i < LevelManager.DEFAULT_COUNT; i++) {
            LevelInfo level = new LevelInfo("", i + 1, 0, false);
            levels.add(level);
        }
    }

    public List<LevelInfo> getStubLevels() {
        return stubLevels;
    }

    /**
     * Rebuilds the pack list, loads every pack concurrently and registers the successes in
     * infoMap. A failed welcome pack aborts the load with an exception, while any other failed
     * pack is dropped from the list.
     */
    private void loadLevels(final List<LevelPackInfo> packs) throws Exception {
        packs.clear();

        // The order of these adds fixes the display order; the four regular packs come first, then
        // the one pack built with the bonus flag set to true.
        packs.add(new LevelPackInfo(R.id.level_pack_one, ctx.getResources().getDrawable(R.drawable.packs_welcome_enabled), ctx.getString(R.string.packs_box_levels_tag_first), ctx.getString(R.string.first_level_pack_name)));
        packs.add(new LevelPackInfo(R.id.level_pack_two, ctx.getResources().getDrawable(R.drawable.pack_animals), ctx.getString(R.string.packs_box_levels_tag_second), ctx.getString(R.string.second_level_pack_name)));
        packs.add(new LevelPackInfo(R.id.level_pack_three, ctx.getResources().getDrawable(R.drawable.pack_technics), ctx.getString(R.string.packs_box_levels_tag_third), ctx.getString(R.string.third_level_pack_name)));
        packs.add(new LevelPackInfo(R.id.level_pack_four, ctx.getResources().getDrawable(R.drawable.pack_four), ctx.getString(R.string.packs_box_levels_tag_fourth), ctx.getString(R.string.fourth_level_pack_name)));

        packs.add(new LevelPackInfo(R.id.level_pack_bonus_1, ctx.getResources().getDrawable(R.drawable.packs_welcome_enabled), ctx.getString(R.string.packs_box_levels_tag_bonus_1), ctx.getString(R.string.bonus_title), true));

        // On first run the welcome flag is false, so the welcome pack and its level 1 are enabled
        // here. Levels are not loaded yet, so only the preferences change, and the per-pack
        // loaders then read these values.
        final String welcomeTag = ctx.getString(R.string.packs_box_levels_tag_first);
        if (!isPackEnabled(welcomeTag)) {
            setPackEnabled(welcomeTag, true);
            setLevelEnabled(welcomeTag, 1, true);
        }

        List<Callable<LevelLoadingResult>> callables = new ArrayList<Callable<LevelLoadingResult>>();
        for (final LevelPackInfo info : packs) {
            // Each task reads its pack's enabled flag from preferences and its levels from assets.
            // Any exception is caught and turned into a failed result, so one bad pack does not
            // stop the others.
            Callable<LevelLoadingResult> callable = new Callable<LevelLoadingResult>() {
                @Override
                public LevelLoadingResult call() throws Exception {
                    LevelLoadingResult result;

                    try {
                        info.setEnabled(isPackEnabled(info.getTag()));
                        loadLevels(info);
                        Log.d(TAG, "pack loaded " + info.getTag() + ", " + info.getLevels().size() + " levels");
                        result = new LevelLoadingResult(info, true);
                    } catch (Exception e) {
                        Log.e(TAG, "can't load pack " + info.getTag(), e);
                        result = new LevelLoadingResult(info, false);
                    }

                    return result;
                }
            };
            callables.add(callable);
        }
        // invokeAll waits for every task and returns futures in the same order as the callables,
        // so the loop sees the packs in the order they were added.
        List<Future<LevelLoadingResult>> futures = executor.invokeAll(callables);
        for (Future<LevelLoadingResult> future : futures) {
            LevelLoadingResult result = future.get();
            if (result.loaded) {
                infoMap.put(result.pack.getId(), result.pack);
            } else {
                if (welcomeTag.equals(result.pack.getTag())) {
                    Log.e(TAG, "can't load WELCOME pack, that's fail");
                    throw new IllegalArgumentException("can't load welcome pack");
                } else {
                    Log.e(TAG, "can't load " + result.pack.getTag() + " but we will continue");
                    // After removal, tag lookups such as getLevelPackInfo(String) and
                    // getLevelsCount no longer find this pack.
                    packs.remove(result.pack);
                }
            }
        }

        // Re-runs the unlock chain against the stored stars, so packs earned earlier are enabled
        // after every load.
        unlockNextPackIfNeeded();
    }

    /**
     * Pairs a pack with whether its levels loaded, as returned from each loading task.
     */
    private static class LevelLoadingResult {
        final LevelPackInfo pack;
        final boolean loaded;

        public LevelLoadingResult(LevelPackInfo pack, boolean loaded) {
            this.pack = pack;
            this.loaded = loaded;
        }
    }

    /**
     * Each regular pack whose levels all have stars enables the next pack, and a solved fourth
     * pack enables the bonus pack. Flags are only ever set to true here. Each regular tag must
     * still be in packs with its levels loaded, because isAllLevelsSolved reads that list
     * directly.
     */
    public void unlockNextPackIfNeeded() {
        String firstPackTag = ctx.getString(R.string.packs_box_levels_tag_first);
        String secondPackTag = ctx.getString(R.string.packs_box_levels_tag_second);
        String thirdPackTag = ctx.getString(R.string.packs_box_levels_tag_third);
        String fourthPackTag = ctx.getString(R.string.packs_box_levels_tag_fourth);

        String bonusPackTag = ctx.getString(R.string.packs_box_levels_tag_bonus_1);

        // enable second pack if all levels solved
        if (isAllLevelsSolved(firstPackTag)) {
            // Besides the flag, setPackEnabled unlocks level 1 of that pack and may also enable
            // the bonus pack.
            setPackEnabled(secondPackTag, true);
        }

        // enable third pack if all levels solved
        if (isAllLevelsSolved(secondPackTag)) {
            setPackEnabled(thirdPackTag, true);
        }

        // enable fourth pack if all levels solved
        if (isAllLevelsSolved(thirdPackTag)) {
            setPackEnabled(fourthPackTag, true);
        }

        // enable fourth pack if all levels solved
        if (isAllLevelsSolved(thirdPackTag)) {
            setPackEnabled(fourthPackTag, true);
        }

        // enable bonus pack if all levels solved
        if (isAllLevelsSolved(fourthPackTag)) {
            setBonusPackEnabled();
        }
    }

    /**
     * A pack counts as solved when none of its levels has 0 stars; an empty level list yields
     * true. The tag must belong to a pack in packs whose levels are set.
     */
    public boolean isAllLevelsSolved(String pack) {
        boolean allSolved = true;
        LevelPackInfo info = getLevelPackInfo(pack);
        List<LevelInfo> levels = info.getLevels();
        for (LevelInfo level : levels) {
            if (level.getStars() == 0) {
                allSolved = false;
                break;
            }
        }
        return allSolved;
    }

    /**
     * A pack that has never been written reads as disabled.
     */
    public boolean isPackEnabled(String tag) {
        String pref = String.format(PREF_PACK_ENABLED_FORMAT, tag);
        return prefs.getBoolean(pref, false);
    }

    /**
     * Persists the flag, then updates the matching in-memory pack and unlocks its level 1; that
     * unlock happens even when enabled is false. Enabling any pack other than the welcome or bonus
     * pack also enables the bonus pack. The nested setPackEnabled call for the bonus tag stops
     * because that tag is excluded from this check.
     */
    public void setPackEnabled(String tag, boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        String pref = String.format(PREF_PACK_ENABLED_FORMAT, tag);
        editor.putBoolean(pref, enabled);
        // commit writes synchronously, so the isBonusPackEnabled read below already sees the new
        // value.
        editor.commit();

        for (LevelPackInfo info : packs) {
            if (tag.equals(info.getTag())) {
                info.setEnabled(enabled);
                setLevelEnabled(tag, 1, true);
                break;
            }
        }

        if (enabled && !isBonusPackEnabled()) {
            String welcomeTag = ctx.getString(R.string.packs_box_levels_tag_first);
            String bonusTag = ctx.getString(R.string.packs_box_levels_tag_bonus_1);
            if (!welcomeTag.equals(tag) && !bonusTag.equals(tag)) {
                setBonusPackEnabled();
            }
        }
    }

    /**
     * Always writes the preference. The LevelInfo is updated only when its pack's levels are
     * loaded, and a later load picks up the stored value through loadLevelInfo.
     */
    @SuppressLint("DefaultLocale")
    public void setLevelEnabled(String tag, int number, boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        String pref = String.format(PREF_LEVEL_ENABLED_FORMAT, tag, number);
        editor.putBoolean(pref, enabled);
        editor.commit();

        LevelInfo levelInfo = getLevelInfo(tag, number);
        if (levelInfo != null) {
            levelInfo.setAvailable(enabled);
        }
    }

    /**
     * Converts the 1-based number to a list position. It returns null for a number below 1, an
     * unknown tag, a pack whose levels are not loaded, or a number past the end. The position in
     * the list, not the number stored in LevelInfo, decides which entry comes back.
     */
    public LevelInfo getLevelInfo(String tag, int number) {
        LevelInfo levelInfo = null;
        int index = number - 1;
        if (index >= 0) {
            for (LevelPackInfo levelPackInfo : packs) {
                if (tag.equals(levelPackInfo.getTag())) {
                    if (levelPackInfo.getLevels() != null && levelPackInfo.getLevels().size() > index) {
                        levelInfo = levelPackInfo.getLevels().get(index);
                    }
                    break;
                }
            }
        }
        return levelInfo;
    }

    @SuppressLint("DefaultLocale")
    public int getLevelOpenedHints(String tag, int number) {
        String key = String.format(PREF_LEVEL_HINT_FORMAT, tag, number);
        return prefs.getInt(key, -1);
    }

    @SuppressLint("DefaultLocale")
    public void setLevelOpenedHints(String tag, int number, int hints) {
        SharedPreferences.Editor editor = prefs.edit();
        String pref = String.format(PREF_LEVEL_HINT_FORMAT, tag, number);
        editor.putInt(pref, hints);
        editor.commit();
    }

    public boolean isBonusPackEnabled() {
        String key = ctx.getString(R.string.packs_box_levels_tag_bonus_1);
        return isPackEnabled(key);
    }

    public void setBonusPackEnabled() {
        String key = ctx.getString(R.string.packs_box_levels_tag_bonus_1);
        setPackEnabled(key, true);
    }

    @SuppressLint("DefaultLocale")
    public boolean isLevelEnabled(String tag, int number) {
        boolean enabled;
        String bonusPackTag = ctx.getString(R.string.packs_box_levels_tag_bonus_1);
        if (bonusPackTag.equals(tag)) {
            enabled = true;
        } else {
            String pref = String.format(PREF_LEVEL_ENABLED_FORMAT, tag, number);
            enabled = prefs.getBoolean(pref, false);
        }
        return enabled;
    }

    /**
     * Returns 0 when nothing was stored, and 0 is what isAllLevelsSolved and setStars treat as
     * unsolved.
     */
    public int getLevelStars(String tag, int number) {
        String levelKey = String.format(PREF_LEVEL_STARS_COUNT_FORMAT, tag, number);
        return prefs.getInt(levelKey, 0);
    }

    @SuppressLint("DefaultLocale")
    private void loadLevels(LevelPackInfo pack) throws Exception {
        String tag = pack.getTag();
        String manifest = String.format(PACK_MANIFEST_FORMAT, tag);
        InputStream is = ctx.getAssets().open(manifest);

        String jsonString = FileUtil.readFromStream(is);
        if (TextUtils.isEmpty(jsonString)) {
            throw new IllegalArgumentException("no manifest for tag " + tag);
        }

        JSONObject root = new JSONObject(jsonString);
        int count = root.getInt(JSON_MANIFEST_FIELD_COUNT);

        List<LevelInfo> levelInfos = new ArrayList<LevelInfo>();
        // Numbers run from 1 to count inclusive, so count 24 opens files 1 to 24; Locale.US keeps
        // the digits in the file name ASCII.
        for (int i = 1; i < count + 1; i++) {
            String levelFileName = String.format(Locale.US, LEVEL_FILE_NAME_FORMAT, tag, i);

            is = ctx.getAssets().open(levelFileName);

            String levelJson = FileUtil.readFromStream(is);
            if (TextUtils.isEmpty(levelJson)) {
                Log.e(TAG, "no level data at " + levelFileName);
            } else {
                LevelData level = LevelParser.getLevel(levelJson);
                if (level == null) {
                    Log.e(TAG, "can't parse level " + levelFileName);
                } else {
                    // An unknown name key throws a RuntimeException from getLocalizedLevelNameId,
                    // which fails the whole pack.
                    int resId = getLocalizedLevelNameId(level.getNameKey());
                    level.setNameResId(resId);

                    // Combines the parsed data with the enabled flag and star count read from
                    // preferences for this level.
                    LevelInfo levelInfo = loadLevelInfo(tag, i, level);
                    if (levelInfo == null) {
                        Log.e(TAG, "can't load level stats " + levelFileName);
                    } else {
                        levelInfos.add(levelInfo);
                    }
                }
            }
        }

        // A pack that loads successfully therefore always has a non-empty level list.
        if (levelInfos.isEmpty()) {
            throw new IllegalArgumentException("no levels loaded for tag " + tag);
        } else {
            pack.setLevels(levelInfos);
        }
    }

    @SuppressLint("DefaultLocale")
    private int getLocalizedLevelNameId(String nameKey) {
        int resId = -1;
        if (TextUtils.isEmpty(nameKey)) {
            Log.e(TAG, "no name for level");
        } else {
            String fieldName = nameKey.replace(" ", "_").toLowerCase(Locale.US);
            String id = String.format(LEVEL_NAME_FORMAT, fieldName);
            try {
                Field field = R.string.class.getField(id);
                // The field is static, so getInt ignores the null receiver and returns the
                // resource id.
                resId = field.getInt(null);
            } catch (NoSuchFieldException e) {
                throw new RuntimeException("no such field: " + id);
            } catch (Exception ex) {
                Log.e(TAG, "can't access field: " + id, ex);
            }
        }
        return resId;
    }

    @SuppressLint("DefaultLocale")
    private LevelInfo loadLevelInfo(String tag, int number, LevelData levelData) {
        boolean enabled = isLevelEnabled(tag, number);
        int stars = getLevelStars(tag, number);

        return new LevelInfo(tag, number, stars, enabled, levelData);
    }

    /**
     * Linear search by tag; returns null for a tag that is unknown or whose pack was dropped at
     * load.
     */
    public LevelPackInfo getLevelPackInfo(String tag) {
        LevelPackInfo levelPackInfo = null;
        for (LevelPackInfo info : packs) {
            if (tag.equals(info.getTag())) {
                levelPackInfo = info;
                break;
            }
        }
        return levelPackInfo;
    }

    /**
     * Looks the pack up by its id in infoMap, so it returns null before a load and for packs that
     * failed to load.
     */
    public LevelPackInfo getLevelPackInfo(int id) {
        return infoMap.get(id);
    }

    /**
     * Returns 0 for an unknown tag or a pack whose levels are not loaded.
     */
    public int getLevelsCount(String tag) {
        int count = 0;
        for (LevelPackInfo info : packs) {
            if (tag.equals(info.getTag())) {
                List<LevelInfo> list = info.getLevels();
                if (list != null) {
                    count = list.size();
                }
                break;
            }
        }
        return count;
    }

    /**
     * Synchronized, so loads submitted more than once run one after another; each run clears and
     * rebuilds packs. Listeners are notified whether or not loading succeeded, so only isLoaded
     * tells them the outcome.
     */
    private synchronized void loadSync() {
        try {
            loadLevels(packs);
            loaded = true;
        } catch (Exception e) {
            Log.e(TAG, "can't load levels", e);
            loaded = false;
        }

        // Splits whatever packs remain, which is possibly fewer than five, into the regular and
        // bonus lists, emptied first since a load may run again.
        regularPacks.clear();
        bonusPacks.clear();
        for (LevelPackInfo info : packs) {
            if (!info.isBonus()) {
                regularPacks.add(info);
            } else {
                bonusPacks.add(info);
            }
        }

        // An enabled second pack implies an enabled bonus pack on every load.
        onAfterLevelsLoaded();

        Log.d(TAG, "puzzles loaded, listeners to notify: " + listeners.size());
        if (!listeners.isEmpty()) {
            // Callbacks run on the pool thread that performed the load, not on the thread that
            // called load.
            for (LevelsLoadingListener listener : listeners) {
                listener.onLoaded();
            }
        }
    }

    private void onAfterLevelsLoaded() {
        String secondPackTag = ctx.getString(R.string.packs_box_levels_tag_second);
        if (isPackEnabled(secondPackTag)) {
            setBonusPackEnabled();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Returns at once. Once loading has succeeded, this does nothing and notifies no one; calls
     * made before that submit another load.
     */
    public void load() {
        if (loaded) {
            Log.d(TAG, "already loaded");
        } else {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "starting to load levels");

                    // Starting from the negated start time and adding the end time leaves the
                    // elapsed milliseconds.
                    long time = -SystemClock.elapsedRealtime();
                    loadSync();
                    time += SystemClock.elapsedRealtime();

                    Log.d(TAG, "loading took " + time + " ms");
                }
            });
        }
    }

    /**
     * Returns the live list, which holds the packs without the bonus flag; it is a plain ArrayList
     * that each load clears and refills.
     */
    public List<LevelPackInfo> getLevelPacks() {
        return regularPacks;
    }

    public List<LevelPackInfo> getBonusLevelPacks() {
        return bonusPacks;
    }

    /**
     * Only logs when the level cannot be found, for example before the levels are loaded.
     */
    public void setLevelStars(String tag, int number, int stars) {
        LevelInfo info = getLevelInfo(tag, number);
        if (info != null) {
            setStars(info, stars);
        } else {
            Log.e(TAG, "can't set level stars, info is null");
        }
    }

    /**
     * Updates the in-memory stars, persists them, unlocks the following level and enables the
     * pack, in that order. The next level is unlocked even when stars is 0, as long as
     * getIndex()+1 is below the pack's level count.
     */
    public void setStars(LevelInfo levelInfo, int stars) {
        // set stars
        levelInfo.setStars(stars);

        // put to config
        String levelKey = String.format(PREF_LEVEL_STARS_COUNT_FORMAT, levelInfo.getTag(), levelInfo.getNumber());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(levelKey, stars);
        editor.commit();

        // unlock next level if it's not the last one in the pack
        int levels = getLevelsCount(levelInfo.getTag());
        final boolean enableNext = levelInfo.getIndex() + 1 < levels;
        if (enableNext) {
            setLevelEnabled(levelInfo.getTag(), levelInfo.getNumber() + 1, true);
        }

        // enable the current pack once a level in it got stars
        if (stars > 0 && !isPackEnabled(levelInfo.getTag())) {
            // setPackEnabled also unlocks level 1 again and may enable the bonus pack.
            setPackEnabled(levelInfo.getTag(), true);
        }
    }

    /**
     * Enables every pack still in packs, which also turns on the bonus pack, and every level from
     * 1 to that pack's size. Each pack's levels must be loaded, because their size is read
     * directly.
     */
    public void unlockAllLevels() {
        for (LevelPackInfo info : packs) {
            setPackEnabled(info.getTag(), true);
            final String tag = info.getTag();
            int size = info.getLevels().size();
            for (int i = 1; i < size + 1; i++) {
                setLevelEnabled(tag, i, true);
            }
        }
    }


    /**
     * onLoaded is called on the loading thread after every loadSync, whether the load succeeded or
     * failed.
     */
    public interface LevelsLoadingListener {
        void onLoaded();
    }
}
