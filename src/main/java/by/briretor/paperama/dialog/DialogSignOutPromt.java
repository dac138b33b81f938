/*
 * Asks the player to confirm signing out. Yes calls signOut on the host and then closes the
 * dialog, and no only closes it. An outside touch or back also closes it, which counts as
 * declining. It extends DialogFragment directly, so it plays none of the window sounds that
 * SoundedDialogFragment adds.
 */
package by.briretor.paperama.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;

import by.briretor.paperama.PaperamaActivity;

import com.fdgentertainment.paperama.R;

/**
 * Implementation only for {@link PaperamaActivity}
 */
public class DialogSignOutPromt extends DialogFragment{

    public static DialogSignOutPromt newInstance() {
        return new DialogSignOutPromt();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.sign_out_promt_dialog);
        dialog.setCanceledOnTouchOutside(true);

        View yes = dialog.findViewById(R.id.sign_out_yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = DialogSignOutPromt.this.getActivity();
                // A host that is not a PaperamaActivity gets no sign-out, but the dialog still
                // dismisses below.
                if (activity instanceof PaperamaActivity) {
                    ((PaperamaActivity) activity).signOut();
                }
                DialogSignOutPromt.this.dismiss();
            }
        });
        View no = dialog.findViewById(R.id.sign_out_no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSignOutPromt.this.dismiss();
            }
        });
        return dialog;
    }
}
