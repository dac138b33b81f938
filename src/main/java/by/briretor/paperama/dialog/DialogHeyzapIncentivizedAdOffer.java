/*
 * Offers the player a Heyzap incentivized video in exchange for hints, using the same layout and
 * message string as the AdColony offer. The dialog has no frame and cannot be cancelled, so it
 * closes only through its two buttons. Each button records a statistics event under the
 * Heyzap_Incentivized label and writes a debug log line. It then notifies the host's ad manager of
 * acceptance or refusal and dismisses the fragment.
 */
package by.briretor.paperama.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.statistics.StatisticsFacade;
import by.briretor.paperama.util.Log;

import com.fdgentertainment.paperama.R;

public class DialogHeyzapIncentivizedAdOffer extends DialogFragment {

	private static final String TAG = DialogHeyzapIncentivizedAdOffer.class.getSimpleName();
	
	public static DialogHeyzapIncentivizedAdOffer newInstance(){
		return new DialogHeyzapIncentivizedAdOffer();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent window background lets the layout's own shape show without the default
		// dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.video_offer_dialog);
		dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setCancelable(false);
        
		TextView title = (TextView)dialog.findViewById(R.id.video_offer_title);
		// The title text comes from the layout and is upper-cased here at runtime, using the
		// default locale.
		title.setText(title.getText().toString().toUpperCase());
		TextView message = (TextView)dialog.findViewById(R.id.video_offer_message);
		// The count placeholder of the shared message is filled with a fixed 2.
		message.setText(getResources().getString(R.string.video_adcolony_message, 2));
		
		final View yes = dialog.findViewById(R.id.video_offer_yes);
		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PaperamaActivity activity = (PaperamaActivity)getActivity();
				activity.getStatistics().onEvent(getActivity(), StatisticsFacade.CATEGORY_VIDEO_AD, "Heyzap_Incentivized", "yes");
				Log.d(TAG, "heyzap video ad offer accepted in dialog");
				activity.getAdManager().onIncentivizedAdOfferAccepted(activity);
				dismiss();
			}
		});
		
		final View no = dialog.findViewById(R.id.video_offer_no);
		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PaperamaActivity activity = (PaperamaActivity)getActivity();
				activity.getStatistics().onEvent(getActivity(), StatisticsFacade.CATEGORY_VIDEO_AD, "Heyzap_Incentivized", "no");
				Log.d(TAG, "heyzap video ad offer declined in dialog");
				activity.getAdManager().onIncentivizedAdOfferDeclined();
				dismiss();
			}
		});
		
		return dialog;
	}
	
}
