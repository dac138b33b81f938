/*
 * Base dialog fragment that plays an opening sound on attach and a closing sound on detach, so
 * subclasses get both.
 */
package by.briretor.paperama.dialog;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

import by.briretor.paperama.sound.SoundManager;

import com.fdgentertainment.paperama.R;

public class SoundedDialogFragment extends DialogFragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        SoundManager.getInstance(activity).play(R.raw.sound_window_open);
    }

    @Override
    public void onDetach() {
        // Plays before super.onDetach while getActivity() still returns the host.
        SoundManager.getInstance(getActivity()).play(R.raw.sound_window_close);
        super.onDetach();
    }
}
