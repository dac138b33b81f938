/*
 * Dialog announcing that the bonus pack is unlocked. The unlock itself happens in the show
 * listener rather than at creation, so the pack is enabled and the dialog marked as shown only
 * once it actually appears. OK just dismisses. Open switches the host PaperamaActivity to the
 * bonus levels screen, then dismisses.
 */
package by.briretor.paperama.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.levels.LevelManager;
import by.briretor.paperama.screen.BonusLevelsScreen;
import by.briretor.paperama.util.SettingsManager;

import com.fdgentertainment.paperama.R;

public class DialogBonusPack extends SoundedDialogFragment {
	
	public static DialogBonusPack newInstance() {
		return new DialogBonusPack();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.bonus_pack_unlocked_dialog);
		dialog.setCanceledOnTouchOutside(true);
		
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				LevelManager lvlManager = LevelManager.getInstance(getActivity().getApplicationContext());
				
				// Runs on every show, so enabling the pack and setting the shown flag must be safe
				// to repeat.
				lvlManager.setBonusPackEnabled();
				SettingsManager.getInstance(getActivity().getApplicationContext()).setBonusDialogShown(true);
			}
		});

		View ok = dialog.findViewById(R.id.bonus_btn_ok);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		View open = dialog.findViewById(R.id.bonus_btn_open);
		
		open.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PaperamaActivity activity = ((PaperamaActivity)getActivity());
				// Casts assume the host is a PaperamaActivity and that its screen container holds
				// a BonusLevelsScreen under this id.
				BonusLevelsScreen bonusScreen = ((BonusLevelsScreen)activity.getScreenContainer().findScreenById(R.id.screen_bonus_levels));
				// Opens the bonus levels screen, passing the packs screen id.
				bonusScreen.showSelf(R.id.screen_packs);
				
				dismiss();
			}
		});

		return dialog;
	}
}
