/*
 * Grid of levels for one level pack. Tapping an unlocked level hands it to the game screen; a
 * locked one plays a sound and shows a toast. The adapter is built over this screen's own levels
 * list, so each change replaces that list's contents and then notifies the adapter. If
 * LevelManager has not finished loading when the layout inflates, stub levels are shown and the
 * screen registers as a loading listener; onLoaded or onResume later swaps in pack one's levels.
 * setLevelPack lets other screens show a different pack.
 */
package by.briretor.paperama.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import by.briretor.paperama.levels.LevelAdapter;
import by.briretor.paperama.levels.LevelInfo;
import by.briretor.paperama.levels.LevelManager;
import by.briretor.paperama.levels.LevelPackInfo;
import by.briretor.paperama.util.Log;

import com.fdgentertainment.paperama.R;

import java.util.ArrayList;
import java.util.List;

public class LevelsScreen extends Screen implements AdapterView.OnItemClickListener, LevelManager.LevelsLoadingListener {

    private static final String TAG = LevelsScreen.class.getSimpleName();

    private GridView grid;

    private TextView title;

    /**
     * Pack whose levels are shown; it stays null while stub levels are shown.
     */
    private LevelPackInfo levelPackInfo;

    /**
     * The LevelAdapter holds this same list, so it is changed in place and never reassigned.
     */
    private final List<LevelInfo> levels = new ArrayList<LevelInfo>();

    public LevelsScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            title = (TextView) findViewById(R.id.levels_title);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            grid = (GridView) findViewById(R.id.levels_grid);
            LevelManager lvlManager = LevelManager.getInstance(getContext().getApplicationContext());
            if (lvlManager.isLoaded()) {
                Log.d(TAG, "levels are ready, preloading WELCOME levels");
                levelPackInfo = lvlManager.getLevelPackInfo(R.id.level_pack_one);
                List<LevelInfo> welcomeLevels = levelPackInfo.getLevels();
                levels.addAll(welcomeLevels);
            } else {
                Log.d(TAG, "levels are not ready, preloading stub levels");
                List<LevelInfo> stubLevels = lvlManager.getStubLevels();
                levels.addAll(stubLevels);
                // Registered only while loading is pending; onLoaded removes the registration.
                lvlManager.addLevelsLoadingListener(this);
            }

            LevelAdapter adapter = new LevelAdapter(getActivity(), levels);
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(this);
        }

    }

    /**
     * Notifies the adapter and redraws the grid after the list contents have been replaced.
     */
    public void notifyLevelsDataSetChanged() {
        ((LevelAdapter) grid.getAdapter()).notifyDataSetChanged();
        grid.invalidate();
    }

    /**
     * Rebinds the children the grid already shows by passing each one to getView as the view to
     * reuse, so they show the new data at once instead of waiting for a new layout.
     */
    private void updateVisibleItems() {
        LevelAdapter levelAdapter = (LevelAdapter)grid.getAdapter();
        int firstVisiblePosition = grid.getFirstVisiblePosition();
        int visibleItemsCount = grid.getLastVisiblePosition() - firstVisiblePosition + 1;
        int visibleChildCount = grid.getChildCount();
        // Child i shows position firstVisiblePosition + i.
        int count = Math.min(Math.min(visibleItemsCount, visibleChildCount), levels.size() - firstVisiblePosition);
        // Example: first visible 4 and last visible 15 give 12 items; with 12 children and 10
        // levels the count is min(12, 12, 10 - 4) = 6, so positions 4 to 9 are rebound.
        for(int i = 0; i < count; ++i) {
            final View child = grid.getChildAt(i);
            levelAdapter.getView(firstVisiblePosition + i, child, grid);
        }
    }

    public void setLevelPack(LevelPackInfo levelPackInfo) {
        levels.clear();
        levels.addAll(levelPackInfo.getLevels());
        LevelAdapter levelAdapter = (LevelAdapter)grid.getAdapter();
        levelAdapter.notifyDataSetChanged();
        updateVisibleItems();
        // The selection is posted so that it runs after the grid has handled the data change.
        grid.post(new Runnable() {
            @Override
            public void run() {
                grid.setSelection(0);
            }
        });
        // A non-null levelPackInfo also stops onResume from replacing this pack with pack one.
        this.levelPackInfo = levelPackInfo;
        // title stays null when the view is inflated in edit mode.
        if(title != null) {
            title.setText(levelPackInfo.getTitle());
        }
    }

    @Override
    public void onBackPressed() {
        container.animateBackwardTo(R.id.screen_packs);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        Log.d(TAG, "level selected " + position);
        // A position outside the list is logged and ignored.
        if (levels.size() <= position) {
            Log.e(TAG, "can't load level #" + position + ", levels list has only " + levels.size() + " items");
        } else {
            LevelInfo info = levels.get(position);
            if (info.isAvailable()) {
                getSoundManager().play(R.raw.sound_button_click);
                // The game screen is told to return to this screen's id when it is left.
                GameScreen gameScreen = (GameScreen) container.findScreenById(R.id.screen_game);
                gameScreen.setPrevScreenId(getId());
                gameScreen.setLevelInfo(info);
                container.animateForwardTo(R.id.screen_game);
            } else {
                getSoundManager().play(R.raw.sound_locked_level_click);
                Toast.makeText(getContext(), R.string.level_locked_toast, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Replaces the stub levels with pack one's levels and sets levelPackInfo, which ends the
     * waiting in onResume.
     */
    private void setWelcomeLevels() {
        levelPackInfo = LevelManager.getInstance(getContext().getApplicationContext()).getLevelPackInfo(R.id.level_pack_one);
        List<LevelInfo> welcomeLevels = levelPackInfo.getLevels();
        levels.clear();
        levels.addAll(welcomeLevels);
        notifyLevelsDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        LevelManager lvlManager = LevelManager.getInstance(getContext().getApplicationContext());
        // Stops waiting for load callbacks while paused; onResume waits again if the stub levels
        // are still shown.
        lvlManager.removeLevelsLoadingListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // levelPackInfo is still null while the stub levels are shown.
        if (levelPackInfo == null) {
            LevelManager lvlManager = LevelManager.getInstance(getContext().getApplicationContext());
            if (lvlManager.isLoaded()) {
                // Loading finished while the screen was paused and unregistered, so the missed
                // callback is run directly.
                onLoaded();
            } else if (!lvlManager.hasLevelsLoadingListener(this)) {
                lvlManager.addLevelsLoadingListener(this);
            }
        }
    }

    @Override
    public void onLoaded() {
        LevelManager lvlManager = LevelManager.getInstance(getContext().getApplicationContext());
        // Unregisters first, so one registration gives at most one callback.
        lvlManager.removeLevelsLoadingListener(this);
        if (lvlManager.isLoaded()) {
            Log.d(TAG, "levels loaded now: preloading WELCOME levels");
            // The list change is posted to the view's queue, so it runs on the UI thread whatever
            // thread called onLoaded.
            post(new Runnable() {
                @Override
                public void run() {
                    setWelcomeLevels();
                }
            });
        }

    }

}
