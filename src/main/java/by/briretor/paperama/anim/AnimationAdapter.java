package by.briretor.paperama.anim;

import android.view.animation.Animation;

/**
 * An AnimationListener with empty methods, so that a listener overrides only what it needs.
 */
public class AnimationAdapter implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
