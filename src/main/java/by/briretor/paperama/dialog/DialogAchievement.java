/*
 * Dialog fragment announcing an unlocked achievement. newInstance stores the achievement's enum
 * name in the arguments, and onCreateDialog turns it back with valueOf to fill the name,
 * description and icon. When the player isn't signed in and the market isn't Amazon, a sign-in
 * prompt is shown. Its button dismisses the dialog and starts sign-in on the hosting
 * PaperamaActivity. A second button only dismisses.
 */
package by.briretor.paperama.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import by.briretor.paperama.MarketType;
import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.achievs.AchievementType;

import com.fdgentertainment.paperama.R;

public class DialogAchievement extends SoundedDialogFragment {
	
	/**
	 * Fragment tag for showing this dialog, so it can be found again in the fragment manager.
	 */
	public static final String DIALOG_TAG = "achievement_dialog";
	
	private static final String ACHIEVEMENT = "achievement";

	public static DialogAchievement newInstance(
			AchievementType achievement) {
		DialogAchievement fragment = new DialogAchievement();
		Bundle bundle = new Bundle();
		// Stored as the constant's name so it fits in the Bundle and survives fragment recreation;
		// valueOf throws IllegalArgumentException if the string matches no constant.
		bundle.putString(ACHIEVEMENT, achievement.toString());
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Used only when the fragment has no arguments, such as when it was built without
		// newInstance.
		AchievementType achievement = AchievementType.FLAWLESS_GAME;
		if (bundle != null) {
			String achievement_name = bundle.getString(ACHIEVEMENT);
			achievement = AchievementType.valueOf(achievement_name);
		}
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the layout's own shape show instead of the default
		// dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.achievement_unlocked_dialog);
		dialog.setCanceledOnTouchOutside(true);

		TextView name = (TextView) dialog.findViewById(R.id.dialog_achievs_name);
		TextView desc = (TextView) dialog.findViewById(R.id.dialog_achievs_desc);
		ImageView icon = (ImageView) dialog.findViewById(R.id.achievement_icon);

		// Any constant not listed here keeps the layout's default texts and icon.
		switch (achievement) {
		case PERFECTNESS:
			name.setText(R.string.achievements_name_perfectness);
			desc.setText(R.string.achievements_desc_perfectness);
			icon.setImageResource(R.drawable.achievs_diamond);
			break;
		case FLAWLESS_GAME:
			name.setText(R.string.achievements_name_flawless_game);
			desc.setText(R.string.achievements_desc_flawless_game);
			icon.setImageResource(R.drawable.achievs_star);
			break;
		case PRENTICE:
			name.setText(R.string.achievements_name_origami_prentice);
			desc.setText(R.string.achievements_desc_origami_prentice);
			icon.setImageResource(R.drawable.achievs_crane);
			break;
		case MASTER:
			name.setText(R.string.achievements_name_origami_master);
			desc.setText(R.string.achievements_desc_origami_master);
			icon.setImageResource(R.drawable.achievs_owl);
			break;
		case EXPERT:
			name.setText(R.string.achievements_name_origami_expert);
			desc.setText(R.string.achievements_desc_origami_expert);
			icon.setImageResource(R.drawable.achievs_dragon);
			break;
		}
		
		boolean signedIn = false;
		Activity activity = getActivity();
		// signedIn stays false when the host isn't a PaperamaActivity.
		if (activity instanceof PaperamaActivity) {
			signedIn = ((PaperamaActivity)activity).isSignedIn();
		}
		
		// The sign-in prompt appears only for a signed-out player outside the Amazon market;
		// otherwise both views are removed from layout with GONE.
		if (!signedIn && ((PaperamaActivity) activity).getMarketType() != MarketType.AMAZON) {
			dialog.findViewById(R.id.dialog_sign_in_message).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.dialog_sign_in).setVisibility(View.VISIBLE);
			
			dialog.findViewById(R.id.dialog_sign_in).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The host activity is read again at click time rather than captured, so the
					// current one receives the sign-in request.
					DialogAchievement.this.dismiss();
					Activity activity = getActivity();
					if (activity instanceof PaperamaActivity) {
						((PaperamaActivity)activity).beginUserInitiatedSignIn();
					}
				}
			});
		} else {
			dialog.findViewById(R.id.dialog_sign_in_message).setVisibility(View.GONE);
			dialog.findViewById(R.id.dialog_sign_in).setVisibility(View.GONE);
		}
		
		View ok = dialog.findViewById(R.id.dialog_sign_in_cancel);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return dialog;
	}
}
