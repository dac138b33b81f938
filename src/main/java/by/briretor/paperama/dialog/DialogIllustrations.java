/*
 * Lists twelve illustration scenes, four scenes of three parts each. Picking one starts the
 * matching illustration activity with a start-state extra and closes the list. The fragment is its
 * own click listener, so the selection index feeds straight into the switch in onClick.
 */
package by.briretor.paperama.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import by.briretor.paperama.BirdsIllustrationActivity;
import by.briretor.paperama.FoxIllustrationActivity;
import by.briretor.paperama.HeronIllustrationActivity;
import by.briretor.paperama.OwlIllustrationActivity;
import by.briretor.paperama.illustration.BirdsGdxGame;
import by.briretor.paperama.illustration.FoxGdxGame;
import by.briretor.paperama.illustration.HeronGdxGame;
import by.briretor.paperama.illustration.OwlGdxGame;

public class DialogIllustrations extends SoundedDialogFragment implements DialogInterface.OnClickListener {

	public static DialogIllustrations newInstance() {
		return new DialogIllustrations();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The order here defines the indices onClick switches on; reordering or inserting an entry
		// shifts which scene each one opens.
		final CharSequence[] items = { "Scene 1 Part 1", "Scene 1 Part 2",
				"Scene 1 Part 3", "Scene 2 Part 1", "Scene 2 Part 2",
				"Scene 2 Part 3", "Scene 3 Part 1", "Scene 3 Part 2",
				"Scene 3 Part 3", "Scene 4 Part 1", "Scene 4 Part 2",
				"Scene 4 Part 3" };
		// -1 leaves no item checked; tapping an item calls onClick at once, since there is no
		// confirm button.
		builder.setSingleChoiceItems(items, -1, this);
		return builder.create();
	}

	/**
	 * Index divided by 3 picks the scene activity and index mod 3 picks the part: for example, 4
	 * gives FoxIllustrationActivity with FoxGdxGame.START_STATE_LITTLE_MOVE, and 9 gives the owl
	 * scene with START_STATE_STARS_MOON.
	 */
	@Override
	public void onClick(DialogInterface dialog, int id) {
		Intent intent = null;
		switch(id) {
		case 0:
			intent = new Intent(getActivity(), BirdsIllustrationActivity.class);
			intent.putExtra("EXTRA_START_STATE", BirdsGdxGame.START_STATE_SUNRISE);
			break;
		case 1:
			intent = new Intent(getActivity(),BirdsIllustrationActivity.class);
			intent.putExtra("EXTRA_START_STATE", BirdsGdxGame.START_STATE_RELOCATION);
			break;
		case 2:
			intent = new Intent(getActivity(),BirdsIllustrationActivity.class);
			intent.putExtra("EXTRA_START_STATE", BirdsGdxGame.START_STATE_FLY_AWAY);
			break;
		case 3:
			intent = new Intent(getActivity(),FoxIllustrationActivity.class);
			intent.putExtra("EXTRA_START_STATE", FoxGdxGame.START_STATE_CLOUDS_WIND);
			break;
		case 4:
			intent = new Intent(getActivity(),FoxIllustrationActivity.class);
			intent.putExtra("EXTRA_START_STATE", FoxGdxGame.START_STATE_LITTLE_MOVE);
			break;
		case 5:
			intent = new Intent(getActivity(),FoxIllustrationActivity.class);
			intent.putExtra("EXTRA_START_STATE", FoxGdxGame.START_STATE_RUN_AWAY);
			break;
		case 6:
			intent = new Intent(getActivity(),HeronIllustrationActivity.class);
			intent.putExtra("EXTRA_START_STATE", HeronGdxGame.START_STATE_SUN_CLOUDS);
			break;
		case 7:
			intent = new Intent(getActivity(),HeronIllustrationActivity.class);
			intent.putExtra("EXTRA_START_STATE", HeronGdxGame.START_STATE_LITTLE_MOVE);
			break;
		case 8:
			intent = new Intent(getActivity(),HeronIllustrationActivity.class);
			intent.putExtra("EXTRA_START_STATE", HeronGdxGame.START_STATE_FLY_AWAY);
			break;
		case 9:
			intent = new Intent(getActivity(),OwlIllustrationActivity.class);
			intent.putExtra("EXTRA_START_STATE", OwlGdxGame.START_STATE_STARS_MOON);
			break;
		case 10:
			intent = new Intent(getActivity(),OwlIllustrationActivity.class);
			intent.putExtra("EXTRA_START_STATE", OwlGdxGame.START_STATE_WAKE_UP);
			break;
		case 11:
			intent = new Intent(getActivity(),OwlIllustrationActivity.class);
			intent.putExtra("EXTRA_START_STATE", OwlGdxGame.START_STATE_FLY_AWAY);
			break;	
		}
		// An index outside 0..11 leaves intent null, so nothing starts, but the dialog is still
		// dismissed.
		if (null != intent)	{
			getActivity().startActivity(intent);
		}
		dismiss();
	}
}
