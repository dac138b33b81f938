/*
 * Runs the pack-selection screen: it fills the pack items from the level manager, opens the levels
 * screen for an enabled pack, unlocks the next pack once one is solved, and reveals a bonus
 * button. If levels are not loaded yet, updatePacksIfLoaded registers for the load callback.
 * onLoaded removes that registration and posts updatePacks, and onPause drops any pending one.
 * After resume and after each screen switch, it reads and clears the solved-pack tag from
 * settings. It then either enables the following pack in the fixed tag order or, after the last
 * pack, shows the game-finished dialog.
 */
package by.briretor.paperama.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import by.briretor.paperama.bonus.BonusAnimationManager;
import by.briretor.paperama.dialog.DialogGameFinished;
import by.briretor.paperama.levels.LevelManager;
import by.briretor.paperama.levels.LevelPackAdapter;
import by.briretor.paperama.levels.LevelPackInfo;
import by.briretor.paperama.levels.OnLevelPackSelectedListener;
import by.briretor.paperama.state.StateManager;
import by.briretor.paperama.util.Log;
import by.briretor.paperama.view.AspectRatioButton;
import by.briretor.paperama.view.ViewWithSizeChangeListener;

import com.fdgentertainment.paperama.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PacksScreen extends Screen implements OnLevelPackSelectedListener, LevelManager.LevelsLoadingListener {
	
	private static final String TAG = PacksScreen.class.getSimpleName();

	/**
	 * Tags of the four packs in play order, read from string resources. A pack's position here
	 * decides which pack a solved one unlocks.
	 */
	private final List<String> packs;
	private AspectRatioButton bonusBtn;
	private ViewWithSizeChangeListener sideMarginPlaceholder;
	
	public PacksScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		final String firstTag = getString(R.string.packs_box_levels_tag_first);
		final String secondTag = getString(R.string.packs_box_levels_tag_second);
		final String thirdTag = getString(R.string.packs_box_levels_tag_third);
		final String fourthTag = getString(R.string.packs_box_levels_tag_fourth);

		packs = Collections.unmodifiableList(Arrays.asList(firstTag, secondTag, thirdTag, fourthTag));
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if(isInEditMode()) {
			return;
		}
		updatePacksIfLoaded();
		bonusBtn = (AspectRatioButton) findViewById(R.id.packs_screen_bonus_btn);
		sideMarginPlaceholder = (ViewWithSizeChangeListener) findViewById(R.id.packs_screen_side_margin_placeholder);
		// The bonus button takes the placeholder's width and derives its height from its ratio, so
		// a width of 120 pixels with a ratio of 2 gives a height of 120 / 2 = 60.
		sideMarginPlaceholder.setOnSizeChangeListener(new ViewWithSizeChangeListener.OnSizeChangeListener() {
			
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				LayoutParams params = (LayoutParams) bonusBtn.getLayoutParams();
				params.width = w;
				params.height = Math.round(w / bonusBtn.getRatio());
				bonusBtn.setLayoutParams(params);
			}
		});
		bonusBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// findScreenById inflates the bonus levels screen if it is still a stub, and this
				// screen's id is passed to showSelf.
				BonusLevelsScreen screen = (BonusLevelsScreen) getActivity().getScreenContainer().findScreenById(R.id.screen_bonus_levels);
				screen.showSelf(R.id.screen_packs);
			}
		});
		bonusBtn.setVisibility(INVISIBLE);
	}
	
	@Override
	protected void onEntering() {
		super.onEntering();
		// clearAnimation drops the kept end state of an earlier slide-in, so the button is hidden
		// again before the container snapshots this screen.
		bonusBtn.clearAnimation();
		bonusBtn.setVisibility(INVISIBLE);
	}
	
	private void animateBonusPackButton() {
		// Slides the button from one of its own heights above to its place in 300 ms, slowing at
		// the end; setFillAfter keeps it at the end position.
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0);
		ta.setInterpolator(new DecelerateInterpolator());
		ta.setDuration(300);
		ta.setFillAfter(true);
		bonusBtn.startAnimation(ta);
	}
	
	private void checkBonusPackButton() {
		LevelManager levelManager = getLevelManager();
		if (levelManager.isBonusPackEnabled()) {
			// Posted so the button change and the dialog call run after the current callback
			// returns; this happens on every transformation end while the bonus pack is enabled.
			post(new Runnable() {
				
				@Override
				public void run() {
					if (bonusBtn.getVisibility() != VISIBLE) {
						bonusBtn.setVisibility(View.VISIBLE);
					}
					animateBonusPackButton();
					BonusAnimationManager.showBonusPackUnlockedDialog(getActivity());
				}
			});
		}
	}
	
	/**
	 * The pack's id is used as the id of its item view, so only that item is rebound.
	 */
	private void enablePack(int itemId, LevelPackInfo packInfo) {
		LevelPackAdapter adapter = new LevelPackAdapter(getActivity());
		adapter.setOnLevelPackSelectedListener(this);
		View item = findViewById(itemId);
		adapter.updateItem(item, packInfo, true);
	}

	private void checkIfPackWasSolved() {
		final String solvedPack = getSettingsManager().getSolvedPackTag();
		if(solvedPack == null) {
			return;
		}
		// The tag is cleared before it is handled, so each solved pack is processed once, and an
		// unknown tag is only logged.
		getSettingsManager().setSolvedPackTag(null);
		// With tags A, B, C and D, solving B gives index 1, so C is enabled and saved; solving D
		// gives index 3, the last, so the dialog is shown.
		int index = packs.indexOf(solvedPack);
		if(index < 0) {
			Log.e(TAG, "no pack with tag " + solvedPack);
		} else
		if(index < packs.size() - 1) {
			Log.d(TAG, "pack screen detected that " + (index + 1) + " pack was completed, showing animation " +
					"for the next pack");
			getLevelManager().setPackEnabled(packs.get(index + 1), true);
			StateManager.saveGame(getActivity());
			List<LevelPackInfo> infos = getLevelManager().getLevelPacks();
			int newPackOrdered = index + 1;
			// The pack at the same position in the level manager's list is rebound, and is skipped
			// if that list is shorter.
			if(infos.size() > newPackOrdered) {
				LevelPackInfo packInfo = infos.get(newPackOrdered);
				enablePack(packInfo.getId(), packInfo);
			}
		} else {
			Log.d(TAG, "pack screen detected that last pack was completed, showing dialog");
			post(new Runnable() {
				
				@Override
				public void run() {
					try {
						DialogGameFinished dialog = DialogGameFinished.newInstance();
						dialog.show(getSupportFragmentTransaction(), DIALOG);
						getSettingsManager().setShowCongratsDialog(true);
					} catch(Exception e) {
						Log.e(TAG, "can't show game finished dialog", e);
						// The tag is put back, so the next check tries again.
						getSettingsManager().setSolvedPackTag(solvedPack);
					}
				}
			});
		}
	}

	private void updatePacksIfLoaded() {
		LevelManager lvlManager = getLevelManager();
		if(lvlManager.isLoaded()) {
			Log.d(TAG, "invalidating packs");
			updatePacks();
		} else if(lvlManager.hasLevelsLoadingListener(this)) {
			Log.d(TAG, "level packs are not ready yet and already waiting for it");
		} else {
			Log.d(TAG, "level packs are not ready yet, waiting for it");
			lvlManager.addLevelsLoadingListener(this);
		}
	}

	private void updatePacks() {
		// A fresh adapter rebuilds every pack item in packs_box_list, picking up packs unlocked
		// since the last update.
		List<LevelPackInfo> levels = getLevelManager().getLevelPacks();
		LevelPackAdapter levelPackAdapter = new LevelPackAdapter(this.getActivity());
		levelPackAdapter.setOnLevelPackSelectedListener(this);
		View levelsContainer = findViewById(R.id.packs_box_list);
		levelPackAdapter.updateLevelPacksItems(levels, levelsContainer);
	}

	@Override
	public void onBackPressed() {
		container.animateBackwardTo(R.id.screen_splash_menu);
	}

	@Override
	public void onLevelPackSelected(int levelPackId) {
		getSoundManager().play(R.raw.sound_button_click);
		LevelPackInfo packInfo = getLevelManager().getLevelPackInfo(levelPackId);
		if (!packInfo.isEnabled()) {
			// Do nothing
			return;
		}
		LevelsScreen levels = (LevelsScreen) container.findScreenById(R.id.screen_levels);
		// The pack is set before the switch starts, since animateTo snapshots the levels screen
		// right away.
		levels.setLevelPack(packInfo);
		container.animateForwardTo(R.id.screen_levels);
		Log.d(TAG, "loading pack " + packInfo.getTitle());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updatePacksIfLoaded();
		checkIfPackWasSolved();
	}
	
	@Override
	protected void onTransformationEnd() {
		super.onTransformationEnd();
		// Runs whenever this screen's transformation ends, which the container triggers both when
		// a switch leaves this screen and when one arrives at it.
		updatePacks();
		checkIfPackWasSolved();
		checkBonusPackButton();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// A load that finishes while paused does not touch the views; onResume registers again if
		// still needed.
		getLevelManager().removeLevelsLoadingListener(this);
	}
	
	@Override
	public void onLoaded() {
		LevelManager lvlManager = getLevelManager();
		lvlManager.removeLevelsLoadingListener(this);
		// The listener is already removed, so if the manager is still not loaded, nothing is drawn
		// until updatePacksIfLoaded registers again.
		if(!lvlManager.isLoaded()) {
			return;
		}
		Log.d(TAG, "level packs are loaded, updating views");
		post(new Runnable() {
			
			@Override
			public void run() {
				updatePacks();
			}
		});
	}
	
}
