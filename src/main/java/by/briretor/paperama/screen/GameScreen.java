/*
 * Runs one paper-folding puzzle level: it wires the four buttons and the paper view once in
 * onFinishInflate, and setLevelInfo loads a level and clears all per-level counters. The paper
 * view reports pixel coverage through onProgressChanged and fold counts through onFoldsChanged.
 * onFoldsChanged pulls the latest coverage, scores it, and then either shows a failure state or
 * calls onSolved. onSolved saves stars, unlocks levels or packs, and opens the win activity after
 * a path animation. The win-dialog callbacks then show comics, a bonus image, an interstitial ad
 * or a rate offer before navigating. Fields such as progress, folds, ignoreProgress, disableFlag,
 * wasComicsShownFlag and wasAdShown carry state between these callbacks, so setLevelInfo must run
 * before any callback that reads levelInfo.
 */
package by.briretor.paperama.screen;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import by.briretor.paperama.achievs.AchievementManager;
import by.briretor.paperama.bonus.BonusAnimationManager;
import by.briretor.paperama.checker.AreaChecker;
import by.briretor.paperama.comics.ComicsManager;
import by.briretor.paperama.dialog.ActivityGameWin;
import by.briretor.paperama.dialog.DialogHint;
import by.briretor.paperama.dialog.DialogNoHint;
import by.briretor.paperama.dialog.DialogRatePromt;
import by.briretor.paperama.levels.LevelData;
import by.briretor.paperama.levels.LevelInfo;
import by.briretor.paperama.levels.LevelManager;
import by.briretor.paperama.levels.LevelPackInfo;
import by.briretor.paperama.sound.SoundManager;
import by.briretor.paperama.state.StateManager;
import by.briretor.paperama.statistics.StatisticsFacade;
import by.briretor.paperama.util.GameResultCalculator;
import by.briretor.paperama.util.Log;
import by.briretor.paperama.util.ProgressCalculator;
import by.briretor.paperama.util.RateOfferrer;
import by.briretor.paperama.view.PaperView;
import by.briretor.paperama.view.TextOverlayView;
import by.briretor.paperama.view.TutorialTextView;
import by.briretor.paperama.view.TutorialView;

import com.fdgentertainment.paperama.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Random;

import pythagoras.i.Dimension;

/**
 * Serves as the click listener for all four buttons and as the paper view's area-check and fold
 * listener, so every button press and paper event reaches this one object.
 */
public class GameScreen extends Screen implements View.OnClickListener, AreaChecker.AreaCheckerListener,
        PaperView.OnFoldListener {

    private static final String TAG = GameScreen.class.getSimpleName();
    /**
     * Milliseconds between steps of the handler-driven margin animation; with the 400 ms duration
     * this gives about 20 steps.
     */
    private static final int MARGIN_ANIMATION_DELAY = 20;
    /**
     * Length in milliseconds of both the reset button fade and the button column's margin slide,
     * so the two finish together.
     */
    private static final int BUTTONS_ANIMATION_DURATION = 400;

    /**
     * Message codes for animationHandler; both are removed before either is sent, so only one
     * margin animation runs at a time.
     */
    private static final int MSG_ANIMATE_MARGIN_SHOW = 1;
    private static final int MSG_ANIMATE_MARGIN_HIDE = 2;
    /**
     * Width-to-height threshold for the compact layout: 4:3 (1.33) and 3:2 (1.5) get small
     * paddings, while 16:9 (1.78) keeps the normal ones.
     */
    private static final float MIN_SCREEN_RATIO = 3f / 2f;
    /**
     * Fallback ratio used when the display metrics report a zero side, which keeps the normal
     * paddings.
     */
    private static final float NORMAL_SCREEN_RATIO = 16f / 9f;
    private TextOverlayView scoreText;
    private TextView foldsText;
    private TextView limitText;
    private TextView title;
    private TextView message;
    private View comicsIcon;

    private View reset;
    private View undo;
    private View menu;
    private View hint;
    private LevelInfo levelInfo;

    /**
     * True while the first level shows its instruction message in place of the title;
     * onFoldsChanged and updateLevelTitle leave the title alone until the first-fold broadcast
     * clears it.
     */
    private boolean firstLevelInstructions = false;

    private PaperView paperView;

    /**
     * Set once the level is solved so later coverage callbacks cannot overwrite the score passed
     * to the win screen; resetProgress clears it.
     */
    private boolean ignoreProgress = false;
    /**
     * Last computed score; it is compared against 97 and 100 here and mapped to a result by
     * GameResultCalculator.
     */
    private int progress;

    /**
     * Elapsed-realtime timestamp taken in setLevelInfo; onSolved uses it to report the solve time.
     */
    private long puzzleStartTime = -1;

    /**
     * Blocks clicks and back presses through isInputAvailable from the start of the win animation
     * until DIALOG_HANG_TIME after the win activity is launched.
     */
    private boolean disableFlag = false;

    /**
     * Recent timestamped scores, used on the final fold to restore a slightly better score seen
     * moments earlier.
     */
    private LinkedList<ProgressResult> progressHistoryQueue = new LinkedList<ProgressResult>();
    /**
     * Largest gap that can be restored: a final score of 90 with a recent 96 becomes 96, but a
     * recent 98 (gap 8) is not restored.
     */
    private static final int PROGRESS_RECOVERY_MAX_DIFF = 7;
    /**
     * Samples older than this many milliseconds are dropped and returned to the pool by
     * drainProgressHistoryQueue.
     */
    private static final int PROGRESS_STALE_TIME = 1500;
    /**
     * Half-period of the pulsing fail message; the fade reverses forever.
     */
    private static final int MESSAGE_FADE_INTERVAL = 800;
    /**
     * The reset button first shakes 4 s after a failure and then every 6 s.
     */
    private static final int RESET_ANIMATION_START_DELAY = 4000;
    private static final int RESET_ANIMATION_INTERVAL_DELAY = 6000;

    /**
     * Window in milliseconds during which a triggered extra score keeps forcing the score to 100.
     */
    private static final int EXTRA_SCORE_TIME = 1000;
    /**
     * Per-update odds of the extra score, 1 in 30; a score of exactly 97 uses 1 in 45.
     */
    private static final int EXTRA_SCORE_CHANCE_ONE_FROM = 30;
    /**
     * Delay after the win activity is launched before disableFlag is cleared.
     */
    private static final int DIALOG_HANG_TIME = 1000;
    /**
     * Delay before navigating back after an interstitial ad was shown; that navigation is not
     * animated.
     */
    private static final int ADS_STARTUP_HANG_TIME = 500;
    /**
     * How long the screen stays disabled after comics or a bonus image is shown, and how long
     * navigation waits after them.
     */
    private static final int COMICS_STARTUP_HANG_TIME = 1000;

    private final Random random = new Random();
    /**
     * Fold count mirrored from the paper view; doExtraScoreMagic compares it with the level's fold
     * limit.
     */
    private int folds = 0;
    /**
     * Start time of the current extra-score window; the initial -1 makes the first elapsed check
     * always count as expired.
     */
    private long extraScoreTriggeredTime = -1;
    private boolean extraScoreTriggered = false;

    /**
     * Set when comics or a bonus image was shown after a win; it selects delayed navigation, and
     * onResume uses it to try the rate offer afterwards.
     */
    private boolean wasComicsShownFlag = false;

    /**
     * Counts failures since the last solve; onSolved resets it to zero.
     */
    private int levelFailsCount = 0;

    /**
     * Builds the two rotating failure messages, the first formatted with
     * GameResultCalculator.MIN_SCORE. This is skipped in the layout editor preview. Back
     * navigation defaults to the levels screen.
     */
    public GameScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            String message1 = getResources()
                    .getString(R.string.game_not_enough_score_messages_1, GameResultCalculator.MIN_SCORE);
            String message2 = getString(R.string.game_not_enough_score_messages_2);
            failMessages = new String[] {message1, message2};
        }
        prevId = R.id.screen_levels;
    }

    /**
     * Returns the display size oriented as landscape: the longer side is the width and the shorter
     * side the height, so 1080x1920 and 1920x1080 both give 1920x1080.
     */
    private Dimension getScreenSize() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return new Dimension(Math.max(metrics.widthPixels, metrics.heightPixels), Math.min(metrics.widthPixels,
                metrics.heightPixels));
    }

    /**
     * Resolves views and listeners once after inflation. On displays no wider than 3:2 it shrinks
     * the root's side padding and the outer side padding of both panels and the reset container.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            float ratio = NORMAL_SCREEN_RATIO;
            Dimension d = getScreenSize();
            if (d.height > 0 && d.width > 0) {
                // Example: 1920/1080 = 1.78 keeps the normal layout, while 1024/768 = 1.33 passes
                // the check below.
                ratio = ((float) d.width) / d.height;
            }
            if (ratio <= MIN_SCREEN_RATIO) {
                Log.d(TAG, "screen ratio is 4:3, reducing paddings");
                ViewGroup viewGroup = (ViewGroup) findViewById(R.id.game_root_container);
                int smallPadding = getResources().getDimensionPixelSize(R.dimen.game_padding_small);
                viewGroup.setPadding(smallPadding, viewGroup.getPaddingTop(), smallPadding, viewGroup.getPaddingBottom());
                int sideSmallPadding = getResources().getDimensionPixelSize(R.dimen.game_panels_side_padding_small);
                ViewGroup leftPanel = (ViewGroup) findViewById(R.id.game_panel_left);
                leftPanel.setPadding(sideSmallPadding, leftPanel.getPaddingTop(), leftPanel.getPaddingRight(),
                        leftPanel.getPaddingBottom());
                ViewGroup rightPanel = (ViewGroup) findViewById(R.id.game_panel_right);
                rightPanel.setPadding(rightPanel.getPaddingLeft(), rightPanel.getPaddingTop(), sideSmallPadding,
                        rightPanel.getPaddingBottom());
                ViewGroup rightStubPanel = (ViewGroup) findViewById(R.id.game_reset_button_container);
                rightStubPanel.setPadding(rightStubPanel.getPaddingLeft(), rightStubPanel.getPaddingTop(),
                        sideSmallPadding, rightStubPanel.getPaddingBottom());
            }
            // The paper view reports both area coverage and fold counts back to this screen.
            paperView = (PaperView) findViewById(R.id.game_paper_view);
            paperView.setAreaCheckListener(this);
            paperView.setOnFoldListener(this);
            scoreText = (TextOverlayView) findViewById(R.id.game_score_text);
            foldsText = (TextView) findViewById(R.id.game_folds_text);
            limitText = (TextView) findViewById(R.id.game_limit_text);
            title = (TextView) findViewById(R.id.game_level_title);
            message = (TextView) findViewById(R.id.game_level_message);
            // Button ids map as 0 reset, 1 undo, 2 hint and 3 menu, matching the branches in
            // onClick.
            reset = findViewById(R.id.game_button_0);
            reset.setOnClickListener(this);
            undo = findViewById(R.id.game_button_1);
            undo.setOnClickListener(this);
            hint = findViewById(R.id.game_button_2);
            hint.setOnClickListener(this);
            menu = findViewById(R.id.game_button_3);
            menu.setOnClickListener(this);
            comicsIcon = findViewById(R.id.game_comics_icon);

            String welcomeTag = getString(R.string.packs_box_levels_tag_first);

            // If either of the first two welcome levels has no stars, the tutorial stub is
            // inflated now but kept invisible, so showTutorialIfNeeded can find the view later.
            int firstStars = getLevelManager().getLevelStars(welcomeTag, 1);
            int secondStars = getLevelManager().getLevelStars(welcomeTag, 2);

            if (firstStars == 0 || secondStars == 0) {
                ViewStub stub = (ViewStub) findViewById(R.id.game_tutorial_view_stub);
                stub.inflate().setVisibility(View.INVISIBLE);
            }

            // The progress sample pool is static and outlives this screen, so it is only topped up
            // here.
            ProgressResult.initPool();
        }
    }

    /**
     * Tutorial and instructions are shown 600 ms after the screen starts entering.
     */
    @Override
    protected void onEntering() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showTutorial();
            }
        }, 600);
    }

    /**
     * Restores menu music, hides any tutorial, collapses the reset button at once and clears
     * disableFlag so input is not still blocked on return.
     */
    @Override
    protected void onLeaving() {
        SoundManager.getInstance(getContext()).startMenuMusic();
        TutorialView tutorial = getTutorialView();
        if (tutorial != null) {
            tutorial.setVisibility(View.INVISIBLE);
        }
        hideReset();
        disableFlag = false;
    }

    /**
     * Back undoes the last fold while one exists and leaves the screen only when none remain; it
     * is ignored while input is blocked.
     */
    @Override
    public void onBackPressed() {
        if (!isInputAvailable()) {
            Log.w(TAG, "back press ignored");
        } else {
            if (paperView.canGoBack()) {
                undo();
            } else {
                navigateBack();
            }
        }
    }

    /**
     * Undoing the last remaining fold on the very first level brings the tutorial and instructions
     * back.
     */
    private void undo() {
        if (paperView.canGoBack()) {
            paperView.back();
            if (!paperView.canGoBack() && isFirstLevelEver()) {
                showTutorial();
            }
        }
    }

    /**
     * Order matters: the instructions set firstLevelInstructions first, the tutorial visibility is
     * decided next, and the fade runs only if the tutorial ended up visible.
     */
    private void showTutorial() {
        showInstructionsIfNeeded();
        showTutorialIfNeeded();
        animateTutorialIfVisible();
    }

    private void animateTutorialIfVisible() {
        TutorialView tutorial = (TutorialView) findViewById(R.id.game_tutorial_view);
        if (tutorial != null && tutorial.getVisibility() == View.VISIBLE) {
            Animation fade = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
            tutorial.clearAnimation();
            tutorial.startAnimation(fade);
        }
    }

    /**
     * Input is rejected while the win flow holds disableFlag, while the paper is being touched, or
     * while the path animation plays.
     */
    private boolean isInputAvailable() {
        boolean available = false;
        if (disableFlag) {
            Log.w(TAG, "wouldn't process click - disable flag is set");
        } else if (paperView.isTouched()) {
            Log.w(TAG, "wouldn't process click - paper is touched");
        } else if (paperView.isPathAnimationPlaying()) {
            Log.w(TAG, "wouldn't process click - path animation in progress");
        } else {
            available = true;
        }
        return available;
    }

    /**
     * Clears all folds, hides the reset button with its slide, and on the first level shows the
     * tutorial again.
     */
    private void reset() {
        paperView.reset(true);
        paperView.setFirstMoveInLevel(false);
        animateResetHideIfVisible();
        if (isFirstLevelEver()) {
            showTutorial();
        }
    }

    /**
     * Handler for the undo button: undoes one fold when possible, otherwise resets the paper, and
     * hides the reset button in both cases.
     */
    private void back() {
        if (paperView.canGoBack()) {
            undo();
            if (!paperView.canGoBack()) {
            }
        } else {
            paperView.reset();
        }
        animateResetHideIfVisible();
    }

    @Override
    public void onClick(View view) {
        if (!isInputAvailable()) {
            Log.w(TAG, "button click ignored");
            return;
        }
        // Each branch runs only after isInputAvailable has passed above.
        if (view.getId() == R.id.game_button_0) {
            reset();
        } else if (view.getId() == R.id.game_button_1) {
            back();
        } else if (view.getId() == R.id.game_button_2) {
            // A negative stored value means no hint has been opened yet, as
            // onDialogHintGetNewSelected shows.
            int openedHints = getLevelManager().getLevelOpenedHints(levelInfo.getTag(), levelInfo.getNumber());
            int hintPoints = getSettingsManager().getHintPoints();
            DialogFragment dialog;
            // With hint points left the player can open a hint; with none, a dialog without a free
            // hint is shown instead. Both receive the total hint count and the opened index.
            if (hintPoints > 0) {
                dialog = DialogHint.newInstance(paperView.getHintsCount(), openedHints);
            } else {
                dialog = DialogNoHint.newInstance(paperView.getHintsCount(), openedHints);
            }
            dialog.show(getSupportFragmentTransaction(), DIALOG);
        } else if (view.getId() == R.id.game_button_3) {
            navigateBack();
        }
    }

    /**
     * Opens the store and tells it to return to this game screen rather than its default.
     */
    public void onDialogHintOpenStoreSelected() {
        StoreScreen storeScreen = (StoreScreen) getActivity().getScreenContainer().findScreenById(R.id.screen_store);
        storeScreen.setPrevScreenId(R.id.screen_game);
        container.animateForwardTo(R.id.screen_store);
    }

    /**
     * Opens the next hint index. A stored -1 (none opened) becomes 0 and a stored 0 becomes 1. A
     * point is spent and the index saved only if the paper view actually shows the hint.
     */
    public void onDialogHintGetNewSelected() {
        int hintPoints = getSettingsManager().getHintPoints();
        if (hintPoints <= 0) {
            Log.e(TAG, "wtf, no hint points, how did I get there");
        } else {
            int openedHints = getLevelManager().getLevelOpenedHints(levelInfo.getTag(), levelInfo.getNumber());
            if (openedHints < 0) {
                openedHints = 0;
            } else {
                openedHints += 1;
            }
            boolean shown = paperView.showHint(openedHints);
            Log.d(TAG, "get new hint shown: " + shown);
            if (shown) {
                animateResetHideIfVisible();
                getSoundManager().play(R.raw.sound_hint);
                hintPoints--;
                getSettingsManager().setHintPoints(hintPoints);
                getLevelManager()
                        .setLevelOpenedHints(levelInfo.getTag(), levelInfo.getNumber(), openedHints);
                // The first event reports the points left; the second reports the number of hints
                // opened, which is the index plus one.
                getActivity().getStatistics().onEvent(
                        getActivity(),
                        StatisticsFacade.CATEGORY_HINTS,
                        StatisticsFacade.EVENT_HINT_GET_OK,
                        levelInfo.getLevelData().getNameKey(),
                        hintPoints);
                getActivity().getStatistics().onEvent(
                        getActivity(),
                        StatisticsFacade.CATEGORY_HINTS,
                        StatisticsFacade.EVENT_HINT_OPENED,
                        levelInfo.getLevelData().getNameKey(),
                        openedHints + 1);
            } else {
                Log.w(TAG, "hint failed to open, index = " + openedHints);
                getActivity().getStatistics().onEvent(
                        getActivity(),
                        StatisticsFacade.CATEGORY_HINTS,
                        StatisticsFacade.EVENT_HINT_GET_FAIL,
                        levelInfo.getLevelData().getNameKey(),
                        hintPoints);
            }
        }
    }

    /**
     * Shows the highest already-opened hint again at no cost; nothing happens when the stored
     * index is negative.
     */
    public void onDialogHintShowPrevSelected() {
        int openedHints = getLevelManager().getLevelOpenedHints(levelInfo.getTag(), levelInfo.getNumber());
        if (openedHints >= 0) {
            boolean shown = paperView.showHint(openedHints);
            if (shown) {
                animateResetHideIfVisible();
            }
            getActivity().getStatistics().onEvent(
                    getActivity(),
                    StatisticsFacade.CATEGORY_HINTS,
                    StatisticsFacade.EVENT_HINT_SHOW,
                    levelInfo.getLevelData().getNameKey(),
                    openedHints);
            Log.d(TAG, "prev hint shown: " + shown);
        }
    }

    /**
     * Pipeline for each coverage update: compute the score, apply the extra-score chance, zero
     * everything if the paper has no progress, refresh the text, drop stale samples, then record
     * the new sample.
     */
    @Override
    public void onProgressChanged(int totalPixels, int innerIncorrectPixels, int outerIncorrectPixels) {
        if (ignoreProgress) {
            Log.d(TAG, "onProgressChanged, ignore: " + progress);
        } else {
            // The window manager is passed on so ProgressCalculator can take the display into
            // account.
            WindowManager wm = getActivity().getWindowManager();
            int paperSize = paperView.getPaperSize();
            boolean disableInnerReduction = levelInfo.getLevelData().isDisableInnerReduction();
            boolean disableOuterReduction = levelInfo.getLevelData().isDisableOuterReduction();
            float outerMultiplicator = levelInfo.getLevelData().getOuterMultiplicator();
            float innerMultiplicator = levelInfo.getLevelData().getInnerMultiplicator();
            progress = ProgressCalculator
                    .calculateProgress(wm,
                            paperSize,
                            totalPixels,
                            innerIncorrectPixels,
                            outerIncorrectPixels,
                            disableInnerReduction,
                            disableOuterReduction,
                            outerMultiplicator,
                            innerMultiplicator);
            doExtraScoreMagic();
            // When the paper reports no progress, resetProgress zeroes the score, the fold count
            // and the history, so the text below shows 0.
            if (!paperView.hasProgress()) {
                resetProgress();
            }
            invalidateProgress();
            drainProgressHistoryQueue();
            // Samples come from the static pool to avoid allocating one per update;
            // drainProgressHistoryQueue returns them.
            ProgressResult progressResult = ProgressResult.retrieveItem();
            progressResult.progress = progress;
            progressResult.timestamp = SystemClock.elapsedRealtime();
            progressHistoryQueue.add(progressResult);
        }
    }

    /**
     * Applies only while the completed folds are one short of the limit, that is, while the final
     * fold is pending. A score of 97 to 99 rolls a die, and a hit forces the score to 100 for
     * EXTRA_SCORE_TIME. Leaving that score range cancels the trigger.
     */
    private void doExtraScoreMagic() {
        /* extra score magic */
        int limit = levelInfo.getLevelData().getFolds().length;
        if (folds == limit - 1) {
            if (progress >= 97 && progress < 100) {
                // The trigger expires once a full second has passed since it fired.
                if (SystemClock.elapsedRealtime() - extraScoreTriggeredTime >= EXTRA_SCORE_TIME) {
                    extraScoreTriggered = false;
                }
                if (extraScoreTriggered) {
                    progress = 100;
                } else {
                    // Example: at 97 the die has Math.round(30 * 1.5) = 45 sides; at 98 or 99 it
                    // has 30. Only a roll of 0 triggers.
                    int diceSides = progress == 97 ? Math.round(EXTRA_SCORE_CHANCE_ONE_FROM * 1.5f)
                            : EXTRA_SCORE_CHANCE_ONE_FROM;
                    int dice = random.nextInt(diceSides);
                    if (dice == 0) {
                        extraScoreTriggered = true;
                        extraScoreTriggeredTime = SystemClock.elapsedRealtime();
                        Log.d(TAG, "got extra score");
                    }
                }
            } else {
                if (extraScoreTriggered) {
                    extraScoreTriggered = false;
                }
            }
        }
    }

    /**
     * Iterates with an explicit iterator because removing from the LinkedList inside a for-each
     * loop would throw ConcurrentModificationException.
     */
    private void drainProgressHistoryQueue() {
        Iterator<ProgressResult> iterator = progressHistoryQueue.iterator();
        while (iterator.hasNext()) {
            ProgressResult progressResult = iterator.next();
            if (SystemClock.elapsedRealtime() - progressResult.timestamp >= PROGRESS_STALE_TIME) {
                iterator.remove();
                ProgressResult.returnItem(progressResult);
            }
        }
    }

    /**
     * Updates the score text only when the displayed string actually differs; a null current text
     * always counts as changed.
     */
    private void invalidateProgress() {
        String newProgress = String.valueOf(progress);
        boolean changed = true;
        if (scoreText.getText() != null) {
            String oldProgress = scoreText.getText();
            if (!oldProgress.equals(newProgress)) {
                changed = true;
            } else {
                changed = false;
            }
        }
        if (changed) {
            scoreText.setText(newProgress);
        }
    }

    /**
     * Called after each fold or undo. It enables undo only when folds exist and recomputes the
     * score from a synchronous coverage read. On the final fold it may raise the score. It then
     * shows failure, restores the normal display, or finishes the level.
     */
    @Override
    public void onFoldsChanged(int folds, boolean hintUsed) {
        this.folds = folds;
        undo.setEnabled(folds > 0);
        foldsText.setText(String.valueOf(folds));
        int limit = levelInfo.getLevelData().getFolds().length;
        // The array holds total, inner-incorrect and outer-incorrect pixel counts, in the order
        // onProgressChanged takes them.
        int[] mostRecentProgress = paperView.getProgressSync();
        onProgressChanged(mostRecentProgress[0], mostRecentProgress[1], mostRecentProgress[2]);

        if (folds == limit) {
            // A hint-driven final fold always scores a full 100.
            if (hintUsed) {
                progress = 100;
                invalidateProgress();
                Log.d(TAG, "solved by hint");
            } else {
                /* restore a recent better result if it is close enough */
                drainProgressHistoryQueue();
                // Starting from MIN_VALUE means an empty history never beats the current score and
                // ends in the no-better-result branch.
                int max = Integer.MIN_VALUE;
                for (ProgressResult result : progressHistoryQueue) {
                    if (result.progress > max) {
                        max = result.progress;
                    }
                }
                if (max > progress) {
                    if (max - progress <= PROGRESS_RECOVERY_MAX_DIFF) {
                        Log.d(TAG, "had better result, restored from " + progress + " to " + max);
                        progress = max;
                        invalidateProgress();
                    } else {
                        Log.d(TAG, "had better result, but diff is too big, can't restore from " + progress + " to "
                                + max);
                    }
                } else {
                    Log.d(TAG, "no better result, max was " + max);
                }
            }
        }

        GameResultCalculator.GameResult result = GameResultCalculator.getGameResult(progress);
        // With every fold used, a FAIL score shows the failure state and disables the paper.
        if (folds >= limit) {
            if (result == GameResultCalculator.GameResult.FAIL) {
                onFailedToSolve();
                paperView.setEnabled(false, true);
            }
        } else {
            // While folds remain, leaving failure mode stops the reset shake and re-enables the
            // paper. It also swaps the fail message back to the title, unless the first-level
            // instructions still occupy that spot.
            if (!firstLevelInstructions) {
                undo.clearAnimation();
                undo.removeCallbacks(rotateReset);
                paperView.setEnabled(true);
                boolean hasComics = ComicsManager.hasComics(levelInfo.getTag(), levelInfo.getIndex());
                if (hasComics) {
                    comicsIcon.setVisibility(View.VISIBLE);
                }
                title.setVisibility(View.VISIBLE);
                message.clearAnimation();
                message.setVisibility(View.INVISIBLE);
            }
        }

        // Solved when all folds are used with a passing score, or as soon as the score is AWESAME,
        // even with folds to spare. ignoreProgress then freezes the score for the win screen.
        if ((folds == limit && result != GameResultCalculator.GameResult.FAIL)
                || result == GameResultCalculator.GameResult.AWESAME) {
            ignoreProgress = true;
            onSolved(result, hintUsed);
            paperView.setEnabled(false, false);
        }
    }

    /**
     * Maps the result to stars and a sound, reports statistics, saves stars and unlocks the next
     * level or pack, then plays the path animation and opens the win activity 800 ms later.
     */
    private void onSolved(final GameResultCalculator.GameResult result, final boolean hintUsed) {
        levelFailsCount = 0;
        getActivity().getAdManager().increaseAdLevelCounter();

        // Show result
        final int stars;
        int sound;
        switch (result) {
        case OK:
            stars = 1;
            sound = R.raw.sound_win_good;
            break;
        case GOOD:
            stars = 2;
            sound = R.raw.sound_win_perfect;
            break;
        case AWESAME:
            stars = 3;
            sound = R.raw.sound_win_awesome;
            break;
        // Any other result is treated like OK.
        default:
            stars = 1;
            sound = R.raw.sound_win_good;
            break;
        }
        getSoundManager().play(sound);

        // Seconds rounded to the nearest whole: 12,600 ms gives 12.6 and reports 13.
        int elapsed = Math.round((float) (SystemClock.elapsedRealtime() - puzzleStartTime) / 1000f);

        getActivity().getStatistics().onEvent(
                getActivity(),
                StatisticsFacade.CATEGORY_LEVELS,
                StatisticsFacade.EVENT_LEVEL_TIME,
                levelInfo.getLevelData().getNameKey(),
                elapsed);

        getActivity().getStatistics().onEvent(
                getActivity(),
                StatisticsFacade.CATEGORY_LEVELS,
                StatisticsFacade.EVENT_LEVEL_STARS,
                levelInfo.getLevelData().getNameKey(),
                stars);

        // Adding one turns the stored index into a count, so -1 (none opened) reports 0.
        int openedHints = getLevelManager().getLevelOpenedHints(levelInfo.getTag(), levelInfo.getNumber());
        getActivity().getStatistics().onEvent(
                getActivity(),
                StatisticsFacade.CATEGORY_LEVELS,
                StatisticsFacade.EVENT_LEVEL_OPENED_HINTS,
                levelInfo.getLevelData().getNameKey(),
                openedHints + 1);
        String summary = "Level " + levelInfo.getNumber() + ": " + levelInfo.getLevelData().getNameKey()
                + " solved in " + elapsed + " seconds with " + stars + " stars";
        Log.d(TAG, summary);

        String bonusTag = getString(R.string.packs_box_levels_tag_bonus_1);
        // Only the first solve of a bonus level, when it still has no stars, updates the count of
        // bonus tiles that can open.
        if (bonusTag.equals(levelInfo.getTag())) {
            if (levelInfo.getStars() <= 0) {
                BonusAnimationManager.updateTilesCanOpenCount(getContext());
            }
        }

        // Unlock levels and save game
        LevelManager lvlManager = getLevelManager();
        // Stars are saved only when they improve. The levels screen that led here is refreshed. If
        // the previous screen is not a LevelsScreen, both the bonus and main level lists are
        // refreshed.
        if (levelInfo.getStars() < stars) {
            lvlManager.setStars(levelInfo, stars);
            View prevView = container.findViewById(prevId);
            LevelsScreen levelsScreen;
            if (prevView instanceof LevelsScreen) {
                levelsScreen = (LevelsScreen) prevView;
            } else {
                Log.e(TAG, "previous view is not levels screen");
                LevelsScreen bonusLevelsScreen = (LevelsScreen) container.findViewById(R.id.screen_bonus_levels);
                bonusLevelsScreen.notifyLevelsDataSetChanged();
                levelsScreen = (LevelsScreen) container.findViewById(R.id.screen_levels);
            }
            levelsScreen.notifyLevelsDataSetChanged();
        }

        // Enables the next level when there is one; otherwise the pack is finished and
        // unlockNextPack records it.
        boolean hasNext = isNotTheLastLevel();
        if (hasNext) {
            if (!lvlManager.isLevelEnabled(levelInfo.getTag(), levelInfo.getNumber() + 1)) {
                lvlManager.setLevelEnabled(levelInfo.getTag(), levelInfo.getNumber() + 1, true);
            }
        } else {
            Log.d(TAG, "no more levels");
            unlockNextPack();
        }

        StateManager.saveGame(getActivity());

        // Animate win, then show the win screen
        disableFlag = true;
        paperView.startPathAnimation();
        paperView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityGameWin.startActivityGameWin(getActivity(), stars, progress);
                postDelayed(resetDisableFlag, DIALOG_HANG_TIME);
                AchievementManager.onLevelSolved(getActivity(), levelInfo, progress, hintUsed);
            }
        }, 800);
    }

    /**
     * Records the solved pack's tag with the settings manager when the pack after it is not
     * enabled yet. For the fourth pack it records the tag only while the congratulations dialog
     * has not been shown. Any other tag, such as a bonus pack, changes nothing.
     */
    private void unlockNextPack() {
        String currentTag = levelInfo.getTag();

        String firstTag = getString(R.string.packs_box_levels_tag_first);
        String secondTag = getString(R.string.packs_box_levels_tag_second);
        String thirdTag = getString(R.string.packs_box_levels_tag_third);
        String fourTag = getString(R.string.packs_box_levels_tag_fourth);

        if (currentTag.equals(firstTag)) {
            Log.d(TAG, "first pack completed");
            LevelPackInfo info = getLevelManager().getLevelPackInfo(secondTag);
            if (info.isEnabled()) {
                // do nothing, all fine
            } else {
                Log.d(TAG, "second pack is not unlocked yet, initiating unlock");
                getSettingsManager().setSolvedPackTag(firstTag);
            }
        } else if (currentTag.equals(secondTag)) {
            Log.d(TAG, "second pack completed");
            LevelPackInfo info = getLevelManager().getLevelPackInfo(thirdTag);
            if (info.isEnabled()) {
                // do nothing, all fine
            } else {
                Log.d(TAG, "third pack is not unlocked yet, initiating unlock");
                getSettingsManager().setSolvedPackTag(secondTag);
            }
        } else if (currentTag.equals(thirdTag)) {
            Log.d(TAG, "third pack completed");
            LevelPackInfo info = getLevelManager().getLevelPackInfo(fourTag);
            if (info.isEnabled()) {
                // do nothing, all fine
            } else {
                Log.d(TAG, "fourth pack is not unlocked yet, initiating unlock");
                getSettingsManager().setSolvedPackTag(thirdTag);
            }
        } else if (currentTag.equals(fourTag)) {
            Log.d(TAG, "fourth pack completed");
            boolean shown = getSettingsManager().isShowCongratsDialog();
            if (!shown) {
                Log.d(TAG, "congrats dialog wasn't show yet, will be shown");
                getSettingsManager().setSolvedPackTag(fourTag);
            }
        }
    }

    /**
     * Shows comics linked to the current level, if any, and disables the screen for
     * COMICS_STARTUP_HANG_TIME. It sets wasComicsShownFlag so callers delay navigation and
     * onResume tries the rate offer.
     */
    private boolean showComicsIfAvailable() {
        boolean shown;
        if (levelInfo == null || !ComicsManager.hasComics(levelInfo.getTag(), levelInfo.getIndex())) {
            shown = false;
        } else {
            shown = true;
            wasComicsShownFlag = true;
            setEnabled(false);
            ComicsManager.showComics(getActivity(), levelInfo.getTag(), levelInfo.getIndex());
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setEnabled(true);
                }
            }, COMICS_STARTUP_HANG_TIME);
        }
        return shown;
    }

    /**
     * Bonus-pack counterpart of showComicsIfAvailable: it shows the bonus tiles image when one is
     * pending and sets the same flag and delay.
     */
    private boolean showBonusImageIfAvailable() {
        boolean shown;
        if (!BonusAnimationManager.needToShowTilesAnimation(getContext())) {
            shown = false;
        } else {
            shown = true;
            wasComicsShownFlag = true;
            setEnabled(false);
            BonusAnimationManager.showBonusImage(getActivity());
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setEnabled(true);
                }
            }, COMICS_STARTUP_HANG_TIME);
        }
        return shown;
    }

    /**
     * Example: with 20 levels in the pack, index 18 gives 19 < 20 (more follow), while index 19
     * gives 20 < 20 (last level).
     */
    private boolean isNotTheLastLevel() {
        int total = getLevelManager().getLevelsCount(levelInfo.getTag());
        return levelInfo.getIndex() + 1 < total;
    }

    /**
     * Restart from the win screen: resetProgress also clears ignoreProgress so scoring resumes on
     * the cleared paper.
     */
    public void onDialogGameWinRestartSelected() {
        resetProgress();
        paperView.reset(true);
    }

    /**
     * Shows the rate prompt when RateOfferrer says the current level and score qualify, and
     * returns whether it was shown.
     */
    private boolean tryToShowRateOffer() {
        boolean offered;
        boolean need = RateOfferrer.isNeedToOfferRate(getContext(), levelInfo, progress);
        if (need) {
            DialogRatePromt dialog = DialogRatePromt.newInstance();
            dialog.show(getSupportFragmentTransaction(), DIALOG);
            offered = true;
        } else {
            offered = false;
        }
        return offered;
    }

    /**
     * Records whether showAfterLevelInfo displayed an interstitial ad; navigateBack reads it to
     * delay and skip the animation, then clears it.
     */
    private boolean wasAdShown = false;

    /**
     * Shows at most one extra item in priority order: bonus image (bonus pack) or comics, else an
     * interstitial ad, else the rate offer.
     */
    private void showAfterLevelInfo() {
        wasAdShown = false; /* so we don't get previous value if no ads shown */
        boolean shown;
        if (isBonusLevelPack()) {
            shown = showBonusImageIfAvailable();
        } else {
            shown = showComicsIfAvailable();
        }
        if (!shown) {
            wasAdShown = showInterstitialAd();
            if (!wasAdShown) {
                tryToShowRateOffer();
            }
        }
    }

    /**
     * A comics or bonus image shown after a win returns here, and the rate offer skipped then is
     * tried now. This happens only when a next level exists or no level is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (wasComicsShownFlag) {
            wasComicsShownFlag = false;
            /*
             * comics or bonus image was shown instead of the ad and the rate
             * offer, so the rate offer is tried here
             */
            if (levelInfo == null || isNotTheLastLevel()) {
                tryToShowRateOffer();
            }
        }
    }

    /**
     * Menu from the win screen: return to the levels list, waiting out the comics delay if comics
     * were shown; on the pack's last level, handle the completed pack instead.
     */
    public void onDialogGameWinMenuSelected() {
        showAfterLevelInfo();
        if (isNotTheLastLevel()) {
            if (!wasComicsShownFlag) {
                navigateBack();
            } else {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        container.show(prevId);
                    }
                }, COMICS_STARTUP_HANG_TIME);
            }
        } else {
            handlePackSolution(wasComicsShownFlag);
        }
    }

    /**
     * Next from the win screen: advance at once, or after COMICS_STARTUP_HANG_TIME when comics or
     * a bonus image was just shown.
     */
    public void onDialogGameWinNextSelected() {
        if (levelInfo == null) {
            Log.w(TAG, "no current level info");
            navigateBack();
        } else {
            showAfterLevelInfo();
            if (!wasComicsShownFlag) {
                moveToTheNextLevel(false);
            } else {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveToTheNextLevel(true);
                    }
                }, COMICS_STARTUP_HANG_TIME);
            }
        }
    }

    /**
     * After an ad, waits ADS_STARTUP_HANG_TIME and switches without animation; otherwise it
     * animates back. The flag is cleared so later back navigation animates normally.
     */
    private void navigateBack() {
        if (wasAdShown) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateBack(false);
                }
            }, ADS_STARTUP_HANG_TIME);
        } else {
            navigateBack(true);
        }
        wasAdShown = false;
    }

    private void navigateBack(boolean animated) {
        if (animated) {
            container.animateBackwardTo(prevId);
        } else {
            container.show(prevId);
        }
    }

    /**
     * Returns to the packs screen once a pack is done. A bonus pack with pending tiles first shows
     * its bonus image, and any shown image delays the switch by COMICS_STARTUP_HANG_TIME.
     */
    private void handlePackSolution(boolean comicsShown) {
        Log.d(TAG, "no next level: pack is completed");
        if (!comicsShown && isBonusLevelPack()) {
            int tiles = BonusAnimationManager.getTilesForAnimation(getContext());
            if (tiles > 0) {
                BonusAnimationManager.showBonusImage(getActivity());
                comicsShown = true;
            }
        }
        if (comicsShown) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    container.show(R.id.screen_packs);
                }
            }, COMICS_STARTUP_HANG_TIME);
        } else {
            container.animateBackwardTo(R.id.screen_packs);
        }
    }

    /**
     * Returns whether the ad manager actually displayed an ad for this pack and level.
     */
    private boolean showInterstitialAd() {
        return (getActivity().getAdManager().showInterstitialAd(getActivity(), levelInfo.getTag(),
                levelInfo.getNumber()));
    }

    /**
     * True only for the bonus pack tag; false when no level is set.
     */
    private boolean isBonusLevelPack() {
        boolean isBonus;
        if (levelInfo == null) {
            isBonus = false;
        } else {
            String bonusTag = getString(R.string.packs_box_levels_tag_bonus_1);
            isBonus = bonusTag.equals(levelInfo.getTag());
        }
        return isBonus;
    }

    /**
     * In the bonus pack, picks the first unstarred level after the current one, then falls back to
     * the nearest unstarred level before it. Example: current 3 of 6, with 4 to 6 starred and 2
     * unstarred, gives 2. With none left, the pack is handled as solved. Other packs go to number
     * + 1 and show the tutorial.
     */
    private void moveToTheNextLevel(boolean comicsShown) {
        String bonusTag = getString(R.string.packs_box_levels_tag_bonus_1);

        if (bonusTag.equals(levelInfo.getTag())) {
            LevelManager lvlManager = getLevelManager();
            int total = lvlManager.getLevelsCount(levelInfo.getTag());
            int nextLevel = -1;
            // Level numbers here are 1-based and the loop includes the last one, hence the <=
            // total bound.
            for (int i = levelInfo.getNumber() + 1; i <= total; i++) {
                int stars = lvlManager.getLevelStars(bonusTag, i);
                if (stars <= 0) {
                    nextLevel = i;
                    break;
                }
            }

            if (nextLevel < 0) {
                for (int i = levelInfo.getNumber() - 1; i >= 1; i--) {
                    int stars = lvlManager.getLevelStars(bonusTag, i);
                    if (stars <= 0) {
                        nextLevel = i;
                        break;
                    }
                }
            }

            if (nextLevel > 0) {
                LevelInfo nextLevelInfo = getLevelManager().getLevelInfo(levelInfo.getTag(), nextLevel);
                setLevelInfo(nextLevelInfo);
            } else {
                handlePackSolution(comicsShown);
            }
        } else {
            if (isNotTheLastLevel()) {
                LevelInfo nextLevelInfo = getLevelManager().getLevelInfo(levelInfo.getTag(), levelInfo.getNumber() + 1);
                setLevelInfo(nextLevelInfo);
                showTutorial();
            } else {
                handlePackSolution(comicsShown);
            }
        }
    }

    /**
     * Shifts the button column by its top padding. Left and bottom padding are set to zero and
     * right padding is kept.
     */
    private void setButtonsContainerMargin(int margin) {
        View parent = (View) undo.getParent();
        parent.setPadding(0, margin, parent.getPaddingRight(), 0);
        parent.requestLayout();
    }

    /**
     * Computes how far the column must move so undo sits below reset with the vertical margin.
     * Example: y1 = 200, y2 = 200, reset height 80 and margin 10 give 90.
     */
    private int calculateMargin() {
        int[] coords = new int[2];

        reset.getLocationOnScreen(coords);
        int y1 = coords[1];

        undo.getLocationOnScreen(coords);
        int y2 = coords[1];

        return y2 + reset.getHeight() + getResources().getDimensionPixelSize(R.dimen.game_buttons_vertical_margin)
                - y1;
    }

    /**
     * Shared by the show and hide animations; each start overwrites both values and cancels
     * pending steps, so a new animation replaces a running one.
     */
    private long animateMarginStartTime;
    private int animateMarginAmmount;

    /**
     * Fades the reset button in and starts sliding the column down by the computed margin.
     */
    private void animateResetShow() {
        reset.setVisibility(View.VISIBLE);
        AlphaAnimation fade = new AlphaAnimation(0, 1);
        fade.setDuration(BUTTONS_ANIMATION_DURATION);
        reset.startAnimation(fade);

        animateMarginAmmount = calculateMargin();
        animateMarginStartTime = SystemClock.elapsedRealtime();
        animationHandler.removeMessages(MSG_ANIMATE_MARGIN_SHOW);
        animationHandler.removeMessages(MSG_ANIMATE_MARGIN_HIDE);
        animationHandler.sendEmptyMessage(MSG_ANIMATE_MARGIN_SHOW);
    }

    /**
     * Starts the hide from the current top padding, so an interrupted show slides back from where
     * it stopped.
     */
    private void animateResetHideIfVisible() {
        if (reset.getVisibility() == View.VISIBLE) {
            reset.setVisibility(View.INVISIBLE);
            AlphaAnimation fade = new AlphaAnimation(1, 0);
            fade.setDuration(BUTTONS_ANIMATION_DURATION);
            reset.startAnimation(fade);

            View parent = (View) undo.getParent();
            animateMarginAmmount = parent.getPaddingTop();
            animateMarginStartTime = SystemClock.elapsedRealtime();
            animationHandler.removeMessages(MSG_ANIMATE_MARGIN_SHOW);
            animationHandler.removeMessages(MSG_ANIMATE_MARGIN_HIDE);
            animationHandler.sendEmptyMessage(MSG_ANIMATE_MARGIN_HIDE);
        }
    }

    /**
     * Collapses the column and removes the reset button at once, with no animation.
     */
    private void hideReset() {
        setButtonsContainerMargin(0);
        reset.setVisibility(View.GONE);
    }

    /**
     * Linear margin animation: margin = elapsed / 400 * amount, so an amount of 90 is 45 at 200
     * ms. It reposts every 20 ms and snaps to the final value once 400 ms have passed.
     */
    @SuppressLint("HandlerLeak")
    private Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long elapsed = SystemClock.elapsedRealtime() - animateMarginStartTime;
            int margin = Math.round(((float) elapsed / BUTTONS_ANIMATION_DURATION) * animateMarginAmmount);
            switch (msg.what) {
            case MSG_ANIMATE_MARGIN_SHOW:
                if (elapsed >= BUTTONS_ANIMATION_DURATION) {
                    setButtonsContainerMargin(animateMarginAmmount);
                } else {
                    setButtonsContainerMargin(margin);
                    sendEmptyMessageDelayed(MSG_ANIMATE_MARGIN_SHOW, MARGIN_ANIMATION_DELAY);
                }
                break;
            case MSG_ANIMATE_MARGIN_HIDE:
                if (elapsed >= BUTTONS_ANIMATION_DURATION) {
                    setButtonsContainerMargin(0);
                } else {
                    setButtonsContainerMargin(animateMarginAmmount - margin);
                    sendEmptyMessageDelayed(MSG_ANIMATE_MARGIN_HIDE, MARGIN_ANIMATION_DELAY);
                }
                break;
            }

        }
    };

    /**
     * Index into failMessages; onFailedToSolve resets it to 0 and rotateReset advances it
     * cyclically.
     */
    private int messageIndex;
    private String[] failMessages;

    /**
     * Failure state: plays the lose sound, reveals the reset button, and swaps the title and
     * comics icon for a pulsing red message. The shake cycle is scheduled after
     * RESET_ANIMATION_START_DELAY; onFoldsChanged cancels it when folds remain again.
     */
    private void onFailedToSolve() {
        levelFailsCount++;
        getSoundManager().play(R.raw.sound_lose);
        animateResetShow();
        comicsIcon.setVisibility(View.INVISIBLE);
        title.clearAnimation();
        title.setVisibility(View.INVISIBLE);
        message.setTextColor(getResources().getColor(R.color.game_error_message_color));
        message.setVisibility(View.VISIBLE);
        messageIndex = 0;
        message.setText(failMessages[messageIndex]);
        AlphaAnimation fade = new AlphaAnimation(0.2f, 1f);
        fade.setDuration(MESSAGE_FADE_INTERVAL);
        fade.setRepeatMode(Animation.REVERSE);
        fade.setRepeatCount(Animation.INFINITE);
        message.clearAnimation();
        message.startAnimation(fade);
        reset.postDelayed(rotateReset, RESET_ANIMATION_START_DELAY);
    }

    /**
     * Reposts itself every 6 s. Each run shakes the reset button and advances to the next failure
     * message, wrapping with the modulo. From the first run on, the message is shown in white.
     */
    private final Runnable rotateReset = new Runnable() {
        @Override
        public void run() {
            Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
            reset.startAnimation(rotate);
            reset.postDelayed(rotateReset, RESET_ANIMATION_INTERVAL_DELAY);
            messageIndex = (messageIndex + 1) % failMessages.length;
            message.setText(failMessages[messageIndex]);
            message.setTextColor(0xffffffff);
        }
    };

    /**
     * Finds the tutorial view, inflating its stub on first use. Once inflated, the stub is gone
     * from the hierarchy. If the tutorial view has also been removed, this returns null.
     */
    private TutorialTextView getTutorialView() {
        TutorialTextView tutorial = (TutorialTextView) findViewById(R.id.game_tutorial_view);
        if (tutorial == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.game_tutorial_view_stub);
            if (stub != null) {
                tutorial = (TutorialTextView) stub.inflate();
            }
        }
        return tutorial;
    }

    /**
     * On welcome levels 1 and 2 the tutorial shows only while the level has no stars, in the
     * matching mode. On any other level the tutorial view is removed from this screen entirely.
     */
    private boolean showTutorialIfNeeded() {
        boolean shown = true;
        String welcomeTag = getString(R.string.packs_box_levels_tag_first);
        if (welcomeTag.equals(levelInfo.getTag()) && levelInfo.getNumber() < 3) {
            TutorialTextView tutorial = getTutorialView();
            if (tutorial != null) {
                if (levelInfo.getStars() == 0) {
                    tutorial.setTutorialMode(levelInfo.getNumber() == 1 ? TutorialTextView.TutorialMode.LEVEL_ONE
                            : TutorialTextView.TutorialMode.LEVEL_TWO);
                    tutorial.setVisibility(View.VISIBLE);
                } else {
                    shown = false;
                    tutorial.setVisibility(View.INVISIBLE);
                }
            } else {
                shown = false;
            }
        } else {
            TutorialView tutorial = (TutorialView) findViewById(R.id.game_tutorial_view);
            if (tutorial != null) {
                tutorial.setVisibility(View.GONE);
                removeView(tutorial);
                Log.d(TAG, "tutorial removed");
            }
            shown = false;
        }
        return shown;
    }

    /**
     * Only on the first welcome level without stars: the white instruction message replaces the
     * title until the first-fold broadcast arrives.
     */
    private void showInstructionsIfNeeded() {
        if (isFirstLevelEver() && levelInfo.getStars() == 0) {
            firstLevelInstructions = true;
            message.clearAnimation();
            message.setText(R.string.game_first_message_ever);
            message.setTextColor(0xffffffff);
            message.setVisibility(View.VISIBLE);
            title.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True only for level 1 of the first (welcome) pack; false when no level is set.
     */
    private boolean isFirstLevelEver() {
        boolean first = false;
        if (levelInfo != null) {
            String welcomeTag = getString(R.string.packs_box_levels_tag_first);
            if (welcomeTag.equals(levelInfo.getTag()) && levelInfo.getNumber() == 1) {
                first = true;
            }
        }
        return first;
    }

    /**
     * Listens for the paper view's first-fold broadcast only while attached; onDetachedFromWindow
     * unregisters the same receiver.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(PaperView.FIRST_FOLD_ACTION);
        LocalBroadcastManager.getInstance(getContext().getApplicationContext()).registerReceiver(receiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext().getApplicationContext()).unregisterReceiver(receiver);
    }

    /**
     * On the first fold of the unsolved first level, swaps the instruction message for a fading-in
     * title. The flag must be cleared before updateLevelTitle, which skips while it is set.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFirstLevelEver()) {
                if (levelInfo.getStars() == 0) {
                    firstLevelInstructions = false;
                    updateLevelTitle();
                    message.setVisibility(View.INVISIBLE);
                    title.setVisibility(View.VISIBLE);
                    Animation fade = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                    title.startAnimation(fade);
                }
            }
        }
    };

    /**
     * Posted DIALOG_HANG_TIME after the win activity starts, to accept input again.
     */
    private Runnable resetDisableFlag = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "disable flag was reset");
            disableFlag = false;
        }
    };

    /**
     * Fills the level title with its number and localized name, uppercased with Locale.US so the
     * casing does not depend on the device locale. It does nothing while the first-level
     * instructions are showing.
     */
    private void updateLevelTitle() {
        if (levelInfo != null && !firstLevelInstructions) {
            LevelData levelData = levelInfo.getLevelData();
            String text = getContext().getString(R.string.game_level_title, levelInfo.getNumber(),
                    levelData.getName(getContext()));
            text = text.toUpperCase(Locale.US);

            title.setText(text);

            // the duplicate title view is kept in sync with the title
            View view = findViewById(R.id.game_level_title_duplicate_for_stupid_fix);
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
        }
    }

    /**
     * Static pool of score samples shared by every instance. It holds at most POOL_SIZE idle items
     * and allocates a new one whenever it is empty.
     */
    private static class ProgressResult {

        private static final int POOL_SIZE = 100;

        /**
         * Count of items currently in sPool, kept in step with it by retrieveItem and returnItem.
         */
        private static int sSize = 0;
        private static final LinkedList<ProgressResult> sPool = new LinkedList<ProgressResult>();

        public int progress;
        public long timestamp;

        /**
         * Because sSize is set to POOL_SIZE at the end, a later call with a full pool adds
         * nothing.
         */
        public static void initPool() {
            // Tops the pool up to POOL_SIZE, as it outlives the screen.
            for (int i = sSize; i < POOL_SIZE; i++) {
                sPool.add(new ProgressResult());
            }
            sSize = POOL_SIZE;
        }

        /**
         * Items returned while the pool is full are simply not kept.
         */
        public static synchronized void returnItem(ProgressResult item) {
            if (sSize < POOL_SIZE) {
                sPool.add(item);
                sSize++;
            }
        }

        public static synchronized ProgressResult retrieveItem() {
            ProgressResult result;
            if (sPool.isEmpty()) {
                result = new ProgressResult();
            } else {
                sSize--;
                result = sPool.remove();
            }
            return result;
        }
    }

    /**
     * Clears the score, fold count and history and lets coverage updates change the score again.
     */
    private void resetProgress() {
        ignoreProgress = false;
        progress = 0;
        progressHistoryQueue.clear();
        folds = 0;
    }

    /**
     * The hint button is disabled on welcome levels 1 and 2 and enabled everywhere else.
     */
    private void invalidateHintsButton() {
        String welcomeTag = getString(R.string.packs_box_levels_tag_first);
        boolean enabled = !(welcomeTag.equals(levelInfo.getTag()) && levelInfo.getNumber() <= 2);
        hint.setEnabled(enabled);
    }

    /**
     * Loads a level. It reports the open event and clears input blocking, scores and instruction
     * state before levelInfo is replaced. It then hides the reset button, sets the title and fold
     * limit, gives the paper its data and shows the comics icon when available. Finally it starts
     * the solve timer and sets the hint button.
     */
    public void setLevelInfo(LevelInfo info) {
        getActivity().getStatistics().onEvent(
                getActivity(),
                StatisticsFacade.CATEGORY_LEVELS,
                StatisticsFacade.EVENT_LEVEL_OPENED,
                info.getLevelData().getNameKey());

        disableFlag = false;
        resetProgress();
        firstLevelInstructions = false;
        levelInfo = info;
        paperView.reset();
        hideReset();
        updateLevelTitle();
        LevelData levelData = info.getLevelData();
        // The fold limit shown is the number of folds defined in the level data, the same limit
        // onFoldsChanged checks.
        String maxFolds = String.valueOf(levelData.getFolds().length);
        limitText.setText(maxFolds);
        paperView.setLevelData(levelData);
        paperView.setEnabled(true);
        paperView.reset();
        boolean hasComics = ComicsManager.hasComics(info.getTag(), info.getIndex());
        if (hasComics) {
            comicsIcon.setEnabled(true);
            comicsIcon.setVisibility(View.VISIBLE);
            ComicsManager.setComicsIcon(info.getTag(), (TextView) comicsIcon);
            Animation fade = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
            // The comics icon fades in 600 ms after the level is set.
            fade.setStartOffset(600);
            comicsIcon.startAnimation(fade);
        } else {
            comicsIcon.setEnabled(false);
            comicsIcon.setVisibility(View.GONE);
        }
        undo.setEnabled(false);
        puzzleStartTime = SystemClock.elapsedRealtime();
        invalidateHintsButton();

        String welcomeTag = getString(R.string.packs_box_levels_tag_first);
        if (!welcomeTag.equals(levelInfo.getTag()) || levelInfo.getNumber() > 2) {
            // tutorial levels play no gameplay music
            SoundManager.getInstance(getContext()).startGameplayMusic();
        }
    }

    /**
     * Forwards the chosen product id to the activity's purchase flow.
     */
    public void onDialogHintPurchase(String sku) {
        getActivity().startPurchaseHints(sku);
    }
}
