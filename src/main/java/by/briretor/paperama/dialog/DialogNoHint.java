/*
 * Shown when the player has no hint points left. It shows how many hints remain and offers the
 * store, the previously opened hint, cancel, or two direct purchase links. The message and
 * previous-hint logic match DialogHint, while the purchase links combine localized counts and SKUs
 * with prices read from PriceHolder. Every action dismisses the dialog first and then calls the
 * game screen, passing the chosen SKU for purchases.
 */
package by.briretor.paperama.dialog;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.screen.GameScreen;
import by.briretor.paperama.store.PriceHolder;
import by.briretor.paperama.util.Log;
import by.briretor.paperama.util.SettingsManager;

import com.fdgentertainment.paperama.R;

public class DialogNoHint extends DialogFragment {

	private static final String TAG = DialogNoHint.class.getSimpleName();

	private static final String HINTS_POSSIBLE_KEY = "hints_possible";
	private static final String HINTS_OPENED_KEY = "hints_opened";

	public static DialogNoHint newInstance(int hintsPossible, int hintsOpened) {
		DialogNoHint dialog = new DialogNoHint();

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
		dialog.setContentView(R.layout.game_no_more_hint_dialog);
		dialog.setCanceledOnTouchOutside(true);

		// A negative or missing value becomes -1, meaning no opened hint; this drives both the
		// count below and the previous-hint button.
		int hintsOpened = getArguments().getInt(HINTS_OPENED_KEY, -1);
		if (hintsOpened < 0) {
			hintsOpened = -1;
		}

		final int hintPoints = SettingsManager.getInstance(getActivity().getApplicationContext()).getHintPoints();
		final int hintsPossible = getArguments().getInt(HINTS_POSSIBLE_KEY, 3);
		// Same arithmetic as DialogHint, for example 3 possible and 0 opened gives 2, but
		// formatted into the run-out message.
		final String messageText = getString(R.string.game_hint_message_run_out, hintsPossible - hintsOpened - 1, hintPoints);

		final TextView message = (TextView) dialog.findViewById(R.id.game_hint_message);
		message.setText(messageText);

		// Unlike DialogHint, this first button opens the store rather than requesting a hint.
		final View getHint = dialog.findViewById(R.id.game_hint_button_1);
		getHint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openStore();
			}
		});

		final View showPrev = dialog.findViewById(R.id.game_hint_button_2);
		// With no opened hint the button stays disabled and has no listener.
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

		// Entries 1 and 2 pair up across resources and PriceHolder: count1, price1 and sku1 build
		// the first link, and count2, price2 and sku2 the second. Prices are read once here, so
		// the text shows whatever PriceHolder holds when the dialog is built.
		final Resources resources = getResources();
		final String count1 = resources.getString(R.string.store_hint_count_1);
		final String count2 = resources.getString(R.string.store_hint_count_2);

		final PriceHolder priceHolder = PriceHolder.getInstance(getActivity().getApplicationContext());
		final String price1 = priceHolder.getHint1Price();
		final String price2 = priceHolder.getHint2Price();

		final String sku1 = resources.getString(R.string.store_hint_sku_1);
		final String sku2 = resources.getString(R.string.store_hint_sku_2);

		final TextView addHint1 = (TextView) dialog.findViewById(R.id.game_hint_add_1);
		// OR-ing keeps the view's existing paint flags and only adds the underline, so the text
		// reads as a link.
		addHint1.setPaintFlags(addHint1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		final String addHint1Text = getString(R.string.game_hint_add_text, count1, price1);
		addHint1.setText(addHint1Text);
		addHint1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				purchaseHint(sku1);
			}
		});

		final TextView addHint2 = (TextView) dialog.findViewById(R.id.game_hint_add_2);
		addHint2.setPaintFlags(addHint2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		final String addHint2Text = getString(R.string.game_hint_add_text, count2, price2);
		addHint2.setText(addHint2Text);
		addHint2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				purchaseHint(sku2);
			}
		});

		return dialog;
	}

	/**
	 * Returns null when detached, or logs and returns null if the screen lookup or cast throws.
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
	 * Dismisses, then passes the captured SKU to the game screen; if the screen isn't found,
	 * nothing is purchased and the dialog just closes.
	 */
	private void purchaseHint(String sku) {
		dismiss();
		final GameScreen gameScreen = getGameScreen();
		if (gameScreen != null) {
			gameScreen.onDialogHintPurchase(sku);
		}
	}

	private void showPrevHint() {
		dismiss();
		final GameScreen gameScreen = getGameScreen();
		if (gameScreen != null) {
			gameScreen.onDialogHintShowPrevSelected();
		}
	}

	/**
	 * Same dismiss-then-forward order as the other handlers.
	 */
	private void openStore() {
		dismiss();
		final GameScreen gameScreen = getGameScreen();
		if (gameScreen != null) {
			gameScreen.onDialogHintOpenStoreSelected();
		}
	}
}
