/*
 * Dialog shown when the game is finished, reporting stars earned out of the maximum possible.
 * onCreateDialog walks every pack from LevelManager, sums each level's stars and three per level
 * as the maximum, and formats both into the message. The single button dismisses it.
 */
package by.briretor.paperama.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import by.briretor.paperama.levels.LevelInfo;
import by.briretor.paperama.levels.LevelManager;
import by.briretor.paperama.levels.LevelPackInfo;

import com.fdgentertainment.paperama.R;

import java.util.List;

public class DialogGameFinished extends SoundedDialogFragment {
	
	public static DialogGameFinished newInstance() {
		return new DialogGameFinished();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.game_finished_dialog);
		dialog.setCanceledOnTouchOutside(true);
		
		LevelManager lvlManager = LevelManager.getInstance(getActivity().getApplicationContext());
		
		List<LevelPackInfo> packs = lvlManager.getLevelPacks();
		int earned = 0;
		int total = 0;
		
		// each level can give up to three stars
		for (LevelPackInfo pack : packs) {
			List<LevelInfo> levels = pack.getLevels();
			// Example: two packs of 24 levels give a total of 2 * 24 * 3 = 144, while earned is
			// the sum of each level's getStars.
			total += levels.size() * 3;
			
			for (LevelInfo level : levels) {
				earned += level.getStars();
			}
		}
		
		TextView message = (TextView) dialog.findViewById(R.id.game_finished_message);
		// Earned and total are passed in that order, matching the format arguments of the message
		// resource.
		String messageText = getString(R.string.game_finished_message, earned, total);
		
		message.setText(messageText);

		View ok = dialog.findViewById(R.id.game_finished_button_1);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return dialog;
	}
}
