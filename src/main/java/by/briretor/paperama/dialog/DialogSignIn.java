/*
 * Shows a sign-in prompt with a cancel button and a sign-in button, and both close the dialog.
 * Sign-in starts only when the host is a PaperamaActivity; with any other host the button just
 * dismisses. Extending SoundedDialogFragment adds the open and close sounds.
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

public class DialogSignIn extends SoundedDialogFragment{

    public static DialogSignIn newInstance() {
        return new DialogSignIn();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.achievs_sign_in_dialog);
        // Touching outside or pressing back closes the dialog without starting sign-in, the same
        // as the cancel button.
        dialog.setCanceledOnTouchOutside(true);

        // Although the variable is named ok, it is bound to the cancel view and only dismisses.
        View ok = dialog.findViewById(R.id.dialog_sign_in_cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSignIn.this.dismiss();
            }
        });
        View signIn = dialog.findViewById(R.id.dialog_sign_in);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = DialogSignIn.this.getActivity();
                // The instanceof check makes a different host skip sign-in instead of failing on a
                // cast.
                if (activity instanceof PaperamaActivity) {
                    ((PaperamaActivity) activity).beginUserInitiatedSignIn();
                }
                DialogSignIn.this.dismiss();
            }
        });
        return dialog;
    }
}
