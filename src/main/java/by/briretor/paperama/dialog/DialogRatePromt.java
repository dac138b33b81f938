/*
 * Asks the player to rate the app, with title and small text formatted with
 * RateOfferrer.FREE_HINTS. Yes opens the app's market page, records the offer as accepted in
 * SettingsManager and closes; No only closes.
 */
package by.briretor.paperama.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import by.briretor.paperama.util.MarketLinker;
import by.briretor.paperama.util.RateOfferrer;
import by.briretor.paperama.util.SettingsManager;

import com.fdgentertainment.paperama.R;

public class DialogRatePromt extends DialogFragment {

	public static DialogRatePromt newInstance() {
		return new DialogRatePromt();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.rate_promt_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		// The fragment-level flag is what DialogFragment applies to its dialog, so together with
		// the dialog calls, back and outside taps can't close it; only Yes or No can.
		setCancelable(false);

		final TextView title = (TextView) dialog.findViewById(R.id.rate_title);
		title.setText(getResources().getString(R.string.rate_promt_title, RateOfferrer.FREE_HINTS));

		final TextView smallText = (TextView) dialog.findViewById(R.id.rate_small_text);
		smallText.setText(getResources().getString(R.string.rate_promt_text_small, RateOfferrer.FREE_HINTS));

		final View yes = dialog.findViewById(R.id.rate_yes);
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The accepted flag is set only on this path; No leaves it untouched.
				MarketLinker.openAppInMarket(getActivity());

				final SettingsManager settingsManager = SettingsManager.getInstance(getActivity().getApplicationContext());
				settingsManager.setRateOfferAccepted(true);

				dismiss();
			}
		});

		final View no = dialog.findViewById(R.id.rate_no);
		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return dialog;
	}

}
