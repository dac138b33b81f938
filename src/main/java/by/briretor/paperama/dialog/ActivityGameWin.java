/*
 * Result screen after a won level, launched for a result through startActivityGameWin with the
 * star count and score as extras. onCreate reads those extras and wires three buttons, each
 * finishing with its own result code. It also sets the star backgrounds, visibility and title for
 * the star count. onResume then tilts the earned stars one after another, each with a star sound.
 * Back is ignored, so the caller always receives one of the three result codes.
 */
package by.briretor.paperama.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.sound.SoundManager;
import by.briretor.paperama.util.GameResultCalculator;

import com.fdgentertainment.paperama.R;

import java.util.Random;

public class ActivityGameWin extends Activity {
	
	/**
	 * The caller matches this request code in onActivityResult; the three result codes below tell
	 * it whether to open levels, restart or go to the next level.
	 */
	public static final int GAME_WIN_REQUEST_CODE = 1090;
	public static final int GAME_WIN_RESULT_CODE_LEVELS = 1092;
	public static final int GAME_WIN_RESULT_CODE_RESTART = 1091;
	public static final int GAME_WIN_RESULT_CODE_NEXT = 1093;
	private static final String TAG = ActivityGameWin.class.getSimpleName();
	private static final String SCORE = "score";
	private static final String STARS = "stars";
	/**
	 * All three timings are in milliseconds: star n starts tilting at 500 + (n-1)*300 ms, and its
	 * sound plays at n*300 ms.
	 */
	private static final int ROTATE_STAR_ANIMATION_DURATION = 300;
	private static final int ROTATE_STAR_ANIMATION_INTERVAL = 300;
	private static final int ROTATE_STAR_ANIMATION_START_DELAY = 500;
	private int score;
	private int stars;
	/**
	 * Randomizes each star's tilt angle and pivot so the stars don't move identically.
	 */
	private final Random rand = new Random();
	
	/**
	 * Optional hook called at the end of onResume; it is skipped when null.
	 */
	private DialogListener dialogListener;

	/**
	 * Uses startActivityForResult so the chosen button's result code reaches the calling activity.
	 */
	public static void startActivityGameWin(PaperamaActivity activity, int stars, int score){
		Intent intent = new Intent(activity, ActivityGameWin.class);
		intent.putExtra(STARS, stars);
		intent.putExtra(SCORE, score);
		activity.startActivityForResult(intent, GAME_WIN_REQUEST_CODE);
		new Bundle();
	}
	
	/**
	 * A zero or negative delay plays at once; otherwise the sound is posted to the view's message
	 * queue to fire after delay ms.
	 */
	private void playStarSoundDelayed(View view, int delay) {
		if (delay > 0) {
			view.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					SoundManager.getInstance(getApplicationContext()).play(R.raw.sound_star);
				}
			}, delay);
		} else {
			SoundManager.getInstance(getApplicationContext()).play(R.raw.sound_star);
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();

		ImageView star1 = (ImageView) findViewById(R.id.game_win_star_1);
		ImageView star2 = (ImageView) findViewById(R.id.game_win_star_2);
		ImageView star3 = (ImageView) findViewById(R.id.game_win_star_3);
		
		// Example for 2 stars: star1 sound at 300 ms, rotation at 500 ms; star2 sound at 600 ms,
		// rotation at 800 ms. A count outside 1 to 3 animates nothing.
		switch (stars) {
		case 1:
			star1.startAnimation(createRotateAnimation(0));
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

		
		if (dialogListener != null) {
			dialogListener.onResume();
		}
	}
	
	private Animation createRotateAnimation(int startOffset) {
		// Angle is 8 to 17 degrees (nextInt(10) gives 0 to 9); the pivot lies 0.4 to 0.8 across
		// and 0.6 to 1.0 down the star's own size.
		Animation rotate = new RotateAnimation(0, rand.nextInt(10) + 8, Animation.RELATIVE_TO_SELF, 
				rand.nextFloat() * 0.4f + 0.4f, 
				Animation.RELATIVE_TO_SELF, 
				rand.nextFloat() * 0.4f + 0.6f);
		rotate.setDuration(ROTATE_STAR_ANIMATION_DURATION);
		// Keeps the star in its tilted end pose instead of snapping back when the animation ends.
		rotate.setFillAfter(true);
		// The fixed 500 ms is added to every offset, so even the first star waits before moving.
		rotate.setStartOffset(startOffset + ROTATE_STAR_ANIMATION_START_DELAY);
		rotate.setInterpolator(new DecelerateInterpolator());
		return rotate;
	}

	/**
	 * Empty on purpose: back is disabled, so the screen closes only through the buttons and always
	 * sets a result.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Missing extras fall back to the minimum score and one star.
		score = getIntent().getIntExtra(SCORE, GameResultCalculator.MIN_SCORE);
		stars = getIntent().getIntExtra(STARS, 1);

		setContentView(R.layout.game_win_activity);

		View.OnClickListener onClickListener;
		View menuBtn = findViewById(R.id.game_win_button_1);
		onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToMenu();
			}
		};
		menuBtn.setOnClickListener(onClickListener);

		View restartBtn = findViewById(R.id.game_win_button_2);
		onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				restartLevel();
			}
		};
		restartBtn.setOnClickListener(onClickListener);

		View nextBtn = findViewById(R.id.game_win_button_3);
		onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				forwardToNext();
			}
		};
		nextBtn.setOnClickListener(onClickListener);
		
		TextView message = (TextView) findViewById(R.id.game_win_message);
		message.setText(getString(R.string.game_win_message, score));
		
		ImageView star1background = (ImageView) findViewById(R.id.game_win_star_1_background);
		ImageView star2background = (ImageView) findViewById(R.id.game_win_star_2_background);
		ImageView star3background = (ImageView) findViewById(R.id.game_win_star_3_background);
		
		ImageView star1 = (ImageView) findViewById(R.id.game_win_star_1);
		ImageView star2 = (ImageView) findViewById(R.id.game_win_star_2);
		ImageView star3 = (ImageView) findViewById(R.id.game_win_star_3);
		
		View star2Text = findViewById(R.id.game_win_star_2_text);
		View star3Text = findViewById(R.id.game_win_star_3_text);
		
		TextView title = (TextView) findViewById(R.id.game_win_title);
		
		// Earned stars get a white background and are visible; unearned ones get a blue
		// background, a hidden star and their caption shown. Star 1 has no caption, since at least
		// one star is expected. A count outside 1 to 3 leaves the layout's defaults.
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
	}
	
	/**
	 * Each button handler sets its result code before finish so the code is delivered with the
	 * closing activity.
	 */
	protected void restartLevel() {
		setResult(GAME_WIN_RESULT_CODE_RESTART);
		finish();
	}

	private void backToMenu() {
		setResult(GAME_WIN_RESULT_CODE_LEVELS);
		finish();
	}

	private void forwardToNext() {
		setResult(GAME_WIN_RESULT_CODE_NEXT);
		finish();
	}

	public interface DialogListener {
		void onResume();
	}

}
