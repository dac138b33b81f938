/*
 * Shows an untitled dialog that offers the player a rewarded video ad and cannot be dismissed
 * except by answering. Each button logs a statistics event under the video-ad category with "yes"
 * or "no", passes the choice to the host's ad manager, and then dismisses. The host must be a
 * PaperamaActivity, because both click handlers cast getActivity() to it.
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

public class DialogRewardedAdOffer extends DialogFragment{
    private static final String TAG = DialogRewardedAdOffer.class.getSimpleName();

    public static DialogRewardedAdOffer newInstance() {
        return new DialogRewardedAdOffer();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A zero color is fully transparent, so the layout's own background draws the dialog
        // instead of the default window frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.video_offer_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // DialogFragment copies its own cancelable flag onto the dialog after onCreateDialog.
        // Without this call, the dialog-level false set above would be overwritten, and back would
        // close the offer unanswered.
        setCancelable(false);

        TextView title = (TextView) dialog.findViewById(R.id.video_offer_title);
        // Uppercases whatever text the layout supplies, so the title's casing does not depend on
        // the string resource.
        title.setText(title.getText().toString().toUpperCase());

        TextView message = (TextView) dialog.findViewById(R.id.video_offer_message);
        // The integer 2 fills the format placeholder in the message resource.
        message.setText(getResources().getString(R.string.video_adcolony_message, 2));

        View yes = dialog.findViewById(R.id.video_offer_yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaperamaActivity activity = (PaperamaActivity) getActivity();
                activity.getStatistics().onEvent(DialogRewardedAdOffer.this.getActivity(),
                        StatisticsFacade.CATEGORY_VIDEO_AD, "Heyzap_Incentivized", "yes");
                Log.d(TAG, "heyzap video ad offer accepted in dialog");
                // Accepting passes the activity to the ad manager, while the decline call takes no
                // arguments.
                activity.getAdManager().onIncentivizedAdOfferAccepted(activity);
                // Dismissal comes after the statistics event and the ad-manager call, so both run
                // even though the dialog closes.
                DialogRewardedAdOffer.this.dismiss();
            }
        });

        View no = dialog.findViewById(R.id.video_offer_no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaperamaActivity activity = (PaperamaActivity) getActivity();
                activity.getStatistics().onEvent(DialogRewardedAdOffer.this.getActivity(),
                        StatisticsFacade.CATEGORY_VIDEO_AD, "Heyzap_Incentivized", "no");
                Log.d(TAG, "heyzap video ad offer declined in dialog");
                activity.getAdManager().onIncentivizedAdOfferDeclined();
                DialogRewardedAdOffer.this.dismiss();
            }
        });
        return dialog;
    }
}
