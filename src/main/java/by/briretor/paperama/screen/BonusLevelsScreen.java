/*
 * Level grid for the bonus pack, reusing LevelsScreen's grid and click handling. showSelf loads
 * the first bonus pack and moves to this screen, and back returns to the screen that prevId names.
 * An icon pulses while the screen is shown and bonus tiles are available. Entering, resuming,
 * leaving and pausing start or stop the pulse, and tapping the icon opens the bonus image and
 * stops it.
 */
package by.briretor.paperama.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import by.briretor.paperama.bonus.BonusAnimationManager;
import by.briretor.paperama.levels.LevelManager;
import by.briretor.paperama.levels.LevelPackInfo;
import by.briretor.paperama.util.Log;

import com.fdgentertainment.paperama.R;

import java.util.List;

public class BonusLevelsScreen extends LevelsScreen {

    private static final String TAG = BonusLevelsScreen.class.getSimpleName();
    private View bonusImageIcon;

    public BonusLevelsScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        // prevId starts as the splash menu; showSelf passes a new value through setPrevScreenId.
        prevId = R.id.screen_splash_menu;
    }

    @Override
    protected void onEntering() {
        super.onEntering();
        startAnimation();
    }

    @Override
    protected void onLeaving() {
        super.onLeaving();
        stopAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getVisibility() == View.VISIBLE) {
            startAnimation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getVisibility() == View.VISIBLE) {
            stopAnimation();
        }
    }

    private void startAnimation() {
        // If no tiles are available, the icon stays still.
        if (BonusAnimationManager.hasTilesForAnimation(getContext())) {
            // Scales between 90% and 115% around a point 80% across and halfway down the icon,
            // reversing every second with no end.
            Animation anim = new ScaleAnimation(.9f, 1.15f, 0.9f, 1.15f, Animation.RELATIVE_TO_SELF, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(1000);
            bonusImageIcon.startAnimation(anim);
        }
    }

    private void stopAnimation() {
        bonusImageIcon.clearAnimation();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bonusImageIcon = findViewById(R.id.bonus_screen_image_text_view);
        bonusImageIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                BonusAnimationManager.showBonusImage(getActivity());
                stopAnimation();
            }
        });
    }

    @Override
    public void onBackPressed() {
        container.animateBackwardTo(prevId);
    }

    public void showSelf(int prevScreenId) {
        LevelManager lvlManager = LevelManager.getInstance(getContext().getApplicationContext());
        List<LevelPackInfo> bonusPacks = lvlManager.getBonusLevelPacks();
        // When no bonus pack is loaded, the empty list is logged and the current screen stays;
        // otherwise only the first pack is shown.
        if(bonusPacks.isEmpty()) {
            Log.e(TAG, "no bonus packs loaded");
        } else {
            LevelPackInfo packInfo = bonusPacks.get(0);
            setPrevScreenId(prevScreenId);
            setLevelPack(packInfo);
            container.animateForwardTo(R.id.screen_bonus_levels);
        }
    }
}
