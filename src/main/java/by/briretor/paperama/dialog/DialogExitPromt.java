/*
 * Builds the exit confirmation as an untitled dialog with a see-through window that closes on a
 * touch outside it.
 */
package by.briretor.paperama.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import by.briretor.paperama.PaperamaActivity;

import com.fdgentertainment.paperama.R;

/**
 * Asks whether to leave the game. "Yes" lets the ad manager act on the exit and ends the activity.
 */
public class DialogExitPromt extends SoundedDialogFragment {

	public static DialogExitPromt newInstance() {
		return new DialogExitPromt();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Color 0 is fully transparent, so only the layout's own drawing shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.exit_promt_dialog);
		dialog.setCanceledOnTouchOutside(true);

		dialog.findViewById(R.id.exit_promt_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity is read before dismiss, so the calls after it keep a reference to
				// the host.
				Activity activity = getActivity();
				dismiss();
				// Only PaperamaActivity has an ad manager to tell; any host activity is still
				// finished.
				if (activity instanceof PaperamaActivity) {
					((PaperamaActivity) activity).getAdManager().onExitPromtConfirmed((PaperamaActivity) activity);
				}
				activity.finish();
			}
		});
		dialog.findViewById(R.id.exit_promt_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return dialog;
	}
}
