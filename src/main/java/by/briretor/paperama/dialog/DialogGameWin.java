/*
 * Shows the end-of-level result: a title, the score and one to three earned stars, with buttons
 * for menu, restart and next level. newInstance stores the star count and score as fragment
 * arguments; onCreateDialog uses them to build a fixed view, and onResume replays a staggered
 * rotation and sound for each earned star. Each button dismisses the dialog and then reports the
 * choice to the game screen found through the hosting activity. An optional DialogListener is told
 * each time the fragment resumes.
 */
package by.briretor.paperama.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.screen.GameScreen;
import by.briretor.paperama.sound.SoundManager;
import by.briretor.paperama.util.GameResultCalculator;
import by.briretor.paperama.util.Log;

import com.fdgentertainment.paperama.R;

import java.util.Random;

public class DialogGameWin extends DialogFragment {

	private static final String TAG = DialogGameWin.class.getSimpleName();

	/**
	 * Argument keys shared by newInstance, onCreateDialog and onResume; the three must stay in
	 * agreement.
	 */
	private static final String STARS = "stars";
	private static final String SCORE = "score";

	private static final int ROTATE_STAR_ANIMATION_DURATION = 300;
	private static final int ROTATE_STAR_ANIMATION_START_DELAY = 500;
	/**
	 * With zero gap, each star's rotation starts as the previous one ends: offsets 0, 300 and 600
	 * ms on top of the 500 ms start delay give starts at 500, 800 and 1100 ms.
	 */
	private static final int ROTATE_STAR_ANIMATION_INTERVAL = ROTATE_STAR_ANIMATION_DURATION + 0;

	/**
	 * Shared by every createRotateAnimation call, so each star gets its own random tilt and pivot.
	 */
	private final Random rand = new Random();

	/**
	 * Values go into the arguments bundle rather than fields, so they are still there when the
	 * framework recreates the fragment.
	 */
	public static DialogGameWin newInstance(int stars, int score) {
		DialogGameWin dialog = new DialogGameWin();

		Bundle args = new Bundle();
		args.putInt(STARS, stars);
		args.putInt(SCORE, score);
		dialog.setArguments(args);

		return dialog;
	}

	/**
	 * Plain field, not in the arguments, so a recreated instance has it null until set again;
	 * onResume skips the call when it is null.
	 */
	private DialogListener dialogListener;

	public void setDialogListener(DialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	/**
	 * A positive delay posts the sound on the view's message queue, so getActivity is read only
	 * when the runnable runs; zero or a negative delay plays it at once.
	 */
	private void playStarSoundDelayed(View view, int delay) {
		if(delay > 0) {
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					SoundManager.getInstance(getActivity()).play(R.raw.sound_star);
				}
			}, delay);
		}
		else{
			SoundManager.getInstance(getActivity()).play(R.raw.sound_star);
		}
	}

	/**
	 * Runs on every resume, not just the first, so the star animations and sounds replay, for
	 * example, after returning from the background.
	 */
	@Override
	public void onResume() {
		super.onResume();

		final Dialog dialog = this.getDialog();
		if (dialog != null) {
			// Defaults to 1 if the argument is missing; a value outside 1..3 matches no case and
			// starts nothing.
			final int stars = getArguments().getInt(STARS, 1);
			final ImageView star1 = (ImageView) dialog.findViewById(R.id.game_win_star_1);
			final ImageView star2 = (ImageView) dialog.findViewById(R.id.game_win_star_2);
			final ImageView star3 = (ImageView) dialog.findViewById(R.id.game_win_star_3);
			switch (stars) {
			case 1:
				star1.startAnimation(createRotateAnimation(0));
				// Star n's sound is posted n intervals after resume: 300, 600 and 900 ms for stars
				// 1, 2 and 3.
				playStarSoundDelayed(star1, ROTATE_STAR_ANIMATION_INTERVAL);
				break;
			case 2:
				star1.startAnimation(createRotateAnimation(0));
				playStarSoundDelayed(star1, ROTATE_STAR_ANIMATION_INTERVAL);
				star2.startAnimation(createRotateAnimation(ROTATE_STAR_ANIMATION_INTERVAL));
				playStarSoundDelayed(star2, ROTATE_STAR_ANIMATION_INTERVAL * 2);
				break;
			case 3:
				star1.startAnimation(createRotateAnimation(0));
				playStarSoundDelayed(star1, ROTATE_STAR_ANIMATION_INTERVAL);
				star2.startAnimation(createRotateAnimation(ROTATE_STAR_ANIMATION_INTERVAL));
				playStarSoundDelayed(star2, ROTATE_STAR_ANIMATION_INTERVAL * 2);
				star3.startAnimation(createRotateAnimation(ROTATE_STAR_ANIMATION_INTERVAL * 2));
				playStarSoundDelayed(star3, ROTATE_STAR_ANIMATION_INTERVAL * 3);
				break;
			}
		}
		// Called even when getDialog returned null and no animation ran.
		if(dialogListener != null) {
			dialogListener.onResume();
		}
	}

	/**
	 * Angle is 8 to 17 degrees (nextInt(10) gives 0..9). The pivot lies 40 to 80 % across and 60
	 * to 100 % down the star. fillAfter keeps the star in its tilted end pose, and the start
	 * offset adds the caller's stagger to the fixed 500 ms delay.
	 */
	private Animation createRotateAnimation(int startOffset) {
		RotateAnimation animation = new RotateAnimation(0, 8 + rand.nextInt(10),
				Animation.RELATIVE_TO_SELF, 0.4f + rand.nextFloat() * 0.4f, Animation.RELATIVE_TO_SELF, 0.6f + rand.nextFloat() * 0.4f);
		animation.setDuration(ROTATE_STAR_ANIMATION_DURATION);
		animation.setFillAfter(true);
		animation.setStartOffset(ROTATE_STAR_ANIMATION_START_DELAY + startOffset);
		animation.setInterpolator(new DecelerateInterpolator());
		return animation;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.game_win_dialog_background_padded);
		dialog.setContentView(R.layout.game_win_dialog);
		dialog.setCancelable(false);
		// DialogFragment applies its own cancelable flag to the dialog it shows, so this call,
		// together with the dialog-level ones, keeps back and outside taps from closing the result
		// screen; only the three buttons do.
		setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		final View menuBtn = dialog.findViewById(R.id.game_win_button_1);
		menuBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToMenu();
			}
		});

		final View restartBtn = dialog.findViewById(R.id.game_win_button_2);
		restartBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				restartLevel();
			}
		});

		final View nextBtn = dialog.findViewById(R.id.game_win_button_3);
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				forwardToNext();
			}
		});
		// Filled into the formatted game_win_message string; falls back to
		// GameResultCalculator.MIN_SCORE when missing.
		final int score = getArguments().getInt(SCORE, GameResultCalculator.MIN_SCORE);

		final TextView message = (TextView) dialog.findViewById(R.id.game_win_message);
		message.setText(getString(R.string.game_win_message, score));

		final ImageView star1background = (ImageView) dialog.findViewById(R.id.game_win_star_1_background);
		final ImageView star2background = (ImageView) dialog.findViewById(R.id.game_win_star_2_background);
		final ImageView star3background = (ImageView) dialog.findViewById(R.id.game_win_star_3_background);
		
		final ImageView star1 = (ImageView) dialog.findViewById(R.id.game_win_star_1);
		final ImageView star2 = (ImageView) dialog.findViewById(R.id.game_win_star_2);
		final ImageView star3 = (ImageView) dialog.findViewById(R.id.game_win_star_3);
		
		final View star2Text = dialog.findViewById(R.id.game_win_star_2_text);
		final View star3Text = dialog.findViewById(R.id.game_win_star_3_text);
		
		final TextView title = (TextView) dialog.findViewById(R.id.game_win_title);

		// Earned stars get a white background and a visible foreground star; unearned ones get a
		// blue background, a hidden star and their caption shown. Example with 2: stars 1 and 2
		// are white and visible, star 3 is blue, hidden and captioned, and the title is
		// game_result_better. A value outside 1..3 leaves the layout's defaults.
		final int stars = getArguments().getInt(STARS, 1);
		switch (stars) {
		case 1:
			star1background.setImageResource(R.drawable.game_star_white);
			star2background.setImageResource(R.drawable.game_star_blue);
			star3background.setImageResource(R.drawable.game_star_blue);
			
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.INVISIBLE);
			star3.setVisibility(View.INVISIBLE);
			
			star2Text.setVisibility(View.VISIBLE);
			star3Text.setVisibility(View.VISIBLE);
			
			title.setText(R.string.game_result_good);
			break;
		case 2:
			star1background.setImageResource(R.drawable.game_star_white);
			star2background.setImageResource(R.drawable.game_star_white);
			star3background.setImageResource(R.drawable.game_star_blue);

			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.INVISIBLE);
			
			star2Text.setVisibility(View.INVISIBLE);
			star3Text.setVisibility(View.VISIBLE);
			
			title.setText(R.string.game_result_better);
			break;
		case 3:
			star1background.setImageResource(R.drawable.game_star_white);
			star2background.setImageResource(R.drawable.game_star_white);
			star3background.setImageResource(R.drawable.game_star_white);
			
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.VISIBLE);
			
			star2Text.setVisibility(View.INVISIBLE);
			star3Text.setVisibility(View.INVISIBLE);
			
			title.setText(R.string.game_result_best);
			break;
		}
		return dialog;
	}

	/**
	 * A null activity returns null; any exception while looking up or casting the game screen is
	 * logged, and null is returned.
	 */
	private GameScreen getGameScreen() {
		final PaperamaActivity activity = (PaperamaActivity) getActivity();
		if (activity == null) {
			return null;
		}
		GameScreen gameScreen = null;
		try {
			gameScreen = (GameScreen) activity.getScreenContainer().findScreenById(R.id.screen_game);
		} catch (Exception ex) {
			Log.e(TAG, "can't get game screen", ex);
		}
		return gameScreen;
	}

	/**
	 * Dismisses first, then forwards the choice; if the screen can't be found, the dialog just
	 * closes. backToMenu and forwardToNext follow the same order.
	 */
	protected void restartLevel() {
		dismiss();
		final GameScreen gameScreen = getGameScreen();
		if (gameScreen != null) {
			gameScreen.onDialogGameWinRestartSelected();
		}
	}

	private void backToMenu() {
		dismiss();
		final GameScreen gameScreen = getGameScreen();
		if (gameScreen != null) {
			gameScreen.onDialogGameWinMenuSelected();
		}
	}

	private void forwardToNext() {
		dismiss();
		final GameScreen gameScreen = getGameScreen();
		if (gameScreen != null) {
			gameScreen.onDialogGameWinNextSelected();
		}
	}
	
	/**
	 * Single callback, fired at the end of each onResume.
	 */
	public interface DialogListener {
		
		void onResume();
	}
}
