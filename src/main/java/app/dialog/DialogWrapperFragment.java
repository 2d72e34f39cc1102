/*
 * Wraps a caller-supplied Dialog in a DialogFragment so the fragment manager controls when it
 * shows. newInstance clears the dialog's own cancel and dismiss listeners and keeps an optional
 * cancel callback, which onCancel forwards to. If no dialog is held, onCreateDialog turns off
 * dialog display and returns an empty AlertDialog. That AlertDialog is built once from the host
 * activity.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

public class DialogWrapperFragment extends DialogFragment {
    private Dialog dialog;

    private DialogInterface.OnCancelListener
            cancelListener;
    private Dialog fallbackDialog;

    /**
     * Throws with the given message when dialog is null. The listeners are cleared because
     * DialogFragment routes cancel and dismiss through itself, so the caller hears about
     * cancellation only through onCancel.
     */
    public static DialogWrapperFragment newInstance(Dialog dialog,
                                                    DialogInterface.OnCancelListener cancelListener) {

        DialogWrapperFragment dialogFragment = new
                DialogWrapperFragment();
        Dialog dialog1 =
                Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        dialog1.setOnCancelListener(null);
        dialog1.setOnDismissListener(null);
        dialogFragment.dialog = dialog1;
        if (cancelListener != null) {
            dialogFragment.cancelListener = cancelListener;
        }

        return dialogFragment;
    }


    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = this.dialog;
        // The dialog lives only in a field, not in arguments or saved state. A fragment rebuilt by
        // the framework therefore reaches this point with it null.
        if (dialog == null) {
            this.setShowsDialog(false);
            // Built lazily and reused on later calls. checkNotNull throws if the fragment has no
            // activity at that moment.
            if (this.fallbackDialog == null) {
                Context context = this.getActivity();
                this.fallbackDialog =
                        (new AlertDialog.Builder(Preconditions.checkNotNull(context))).create();
            }
            dialog = this.fallbackDialog;
        }
        return dialog;
    }

    @Override
    public void show(FragmentManager fragmentManager, String s) {
        super.show(fragmentManager, s);
    }
}
