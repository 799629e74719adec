/*
 * Shows one message in a dialog and passes its dismissal on to a listener. newInstance keeps the
 * message in the arguments so it survives re-creation. The listener lives only in a field and must
 * be set again on a re-created fragment.
 */
package com.zaltero.sdk.rms;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/** The progress of a rights operation; dismissing it tells the listener (which cancels the operation). */
public class ProgressDialogFragment extends DialogFragment {
    private static final String ARG_MESSAGE = "message";
    private DismissListener dismissListener;

    public interface DismissListener {
        void onDismiss(DialogInterface dialog);
    }

    public static ProgressDialogFragment newInstance(String message, boolean cancelable) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        // When cancelable is false, the back key and outside taps do not dismiss the dialog.
        fragment.setCancelable(cancelable);
        return fragment;
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws for a fragment made without newInstance.
        return new AlertDialog.Builder(requireContext()).setMessage(requireArguments().getString(ARG_MESSAGE)).create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The fragment's own dismissal handling runs before the listener hears of it.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
