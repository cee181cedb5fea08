/*
 * Builds a two-button alert from the fragment's arguments; Yes runs a callback the caller sets,
 * and Cancel only dismisses the dialog.
 */
package app.media.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.valtavo.objects.Constants;

/**
 * Asks the question given in the "title" and "subtitle" arguments; onConfirmListener runs on Yes.
 */
public final class ConfirmDialog extends DialogFragment {
    /**
     * Set by the caller after creating the fragment and not kept in the arguments, so a dialog the
     * system recreates has none.
     */
    public Runnable onConfirmListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(Constants.TITLE))
                .setMessage(args.getString(Constants.SUBTITLE))
                .setPositiveButton("Yes", (dialog, which) -> {
                    // The callback may be null, and Yes then just closes the dialog.
                    if (onConfirmListener != null) {
                        onConfirmListener.run();
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
