/*
 * Offers the player a new hint, the previously opened hint or cancel, showing the current hint
 * points and how many hints remain. newInstance passes the possible and opened counts as
 * arguments; onCreateDialog turns them into the title and message text and enables the
 * previous-hint button only when a hint has been opened. Both action buttons dismiss the dialog
 * and then forward the choice to the game screen; an outside tap also closes it.
 */
package by.briretor.paperama.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.screen.GameScreen;
import by.briretor.paperama.util.Log;
import by.briretor.paperama.util.SettingsManager;

import com.fdgentertainment.paperama.R;

public class DialogHint extends SoundedDialogFragment {

	private static final String TAG = DialogHint.class.getSimpleName();

	private static final String HINTS_POSSIBLE_KEY = "hints_possible";
	private static final String HINTS_OPENED_KEY = "hints_opened";

	public static DialogHint newInstance(int hintsPossible, int hintsOpened) {
		DialogHint dialog = new DialogHint();

		Bundle args = new Bundle();
		args.putInt(HINTS_POSSIBLE_KEY, hintsPossible);
		args.putInt(HINTS_OPENED_KEY, hintsOpened);
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.game_hint_dialog);
		dialog.setCanceledOnTouchOutside(true);

		// Any negative value, including a missing argument, is folded to -1, the value meaning no
		// hint opened; that also disables the previous-hint button.
		int hintsOpened = getArguments().getInt(HINTS_OPENED_KEY, -1);
		if (hintsOpened < 0) {
			hintsOpened = -1;
		}

		final int hintPoints = SettingsManager.getInstance(getActivity().getApplicationContext()).getHintPoints();
		final int hintsPossible = getArguments().getInt(HINTS_POSSIBLE_KEY, 3);
		// Remaining count is possible minus opened minus one: with the default of 3 possible, -1
		// opened gives 3 and 0 opened gives 2.
		final String messageText = getString(R.string.game_hint_message, hintsPossible - hintsOpened - 1, hintPoints);
		final String titleText = getString(R.string.game_hint_title, hintPoints);

		final TextView title = (TextView) dialog.findViewById(R.id.game_hint_title);
		title.setText(titleText);

		final TextView message = (TextView) dialog.findViewById(R.id.game_hint_message);
		message.setText(messageText);

		final View getHint = dialog.findViewById(R.id.game_hint_button_1);
		getHint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getNewHint();
			}
		});

		final View showPrev = dialog.findViewById(R.id.game_hint_button_2);
		// With no opened hint the button is disabled and no listener is attached.
		final boolean enablePrevHintBtn = hintsOpened >= 0;
		showPrev.setEnabled(enablePrevHintBtn);
		if (enablePrevHintBtn) {
			showPrev.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					showPrevHint();
				}
			});
		}

		final View cancel = dialog.findViewById(R.id.game_hint_button_3);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		return dialog;
	}

	/**
	 * Returns null when detached, or when the screen lookup or cast throws; the exception is
	 * logged.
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
	 * Dismisses before forwarding; a missing game screen makes this only a dismiss, and getNewHint
	 * behaves the same way.
	 */
	private void showPrevHint() {
		dismiss();
		final GameScreen gameScreen = getGameScreen();
		if (gameScreen != null) {
			gameScreen.onDialogHintShowPrevSelected();
		}
	}

	private void getNewHint() {
		dismiss();
		final GameScreen gameScreen = getGameScreen();
		if (gameScreen != null) {
			gameScreen.onDialogHintGetNewSelected();
		}
	}
}
