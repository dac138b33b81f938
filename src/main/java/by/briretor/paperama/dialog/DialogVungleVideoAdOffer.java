/*
 * Offers the player a Vungle video in exchange for the number of free hints that AdManager defines
 * for Vungle. It builds the same borderless dialog as the other video offers, and that dialog
 * cannot be cancelled either, so the player can leave only through yes or no. Either button
 * records a Vungle statistics event, hands the choice to the host activity's ad manager, and
 * dismisses the fragment.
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
import by.briretor.paperama.ad.AdManager;
import by.briretor.paperama.statistics.StatisticsFacade;

import com.fdgentertainment.paperama.R;

public class DialogVungleVideoAdOffer extends DialogFragment {

	public static DialogVungleVideoAdOffer newInstance(){
		// Takes no arguments, so a recreated fragment needs no saved state, because onCreateDialog
		// rebuilds everything from resources.
		return new DialogVungleVideoAdOffer();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.video_offer_dialog);
		dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setCancelable(false);

		TextView title = (TextView)dialog.findViewById(R.id.video_offer_title);
		// Upper-casing runs on every creation, starting from the text the layout sets.
		title.setText(title.getText().toString().toUpperCase());
		TextView message = (TextView)dialog.findViewById(R.id.video_offer_message);
		// Unlike the other offers, this one uses its own string.
		message.setText(getResources().getString(R.string.video_vungle_message, AdManager.VUNGLE_FREE_HINTS));
		
		final View yes = dialog.findViewById(R.id.video_offer_yes);
		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PaperamaActivity activity = (PaperamaActivity)getActivity();
				activity.getStatistics().onEvent(getActivity(), StatisticsFacade.CATEGORY_VIDEO_AD, "Vungle", "yes");
				// Only the accept path hands the activity to the ad manager. The decline call
				// takes no arguments.
				activity.getAdManager().onIncentivizedAdOfferAccepted(activity);
				dismiss();
			}
		});
		
		final View no = dialog.findViewById(R.id.video_offer_no);
		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PaperamaActivity activity = (PaperamaActivity)getActivity();
				activity.getStatistics().onEvent(getActivity(), StatisticsFacade.CATEGORY_VIDEO_AD, "Vungle", "no");
				activity.getAdManager().onIncentivizedAdOfferDeclined();
				dismiss();
			}
		});
		
		return dialog;
	}
	
}
