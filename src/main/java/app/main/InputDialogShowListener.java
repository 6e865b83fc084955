package app.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.seldatro.vpn.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Fires when the input dialog appears: replaces the positive button's
 * auto-dismissing click with a DialogClickListener for the input.
 */
public final class InputDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final EditText input;
    public final MainActivity activity;

    public InputDialogShowListener(AlertDialog alertDialog, EditText editText, MainActivity mainActivity) {
        this.dialog = alertDialog;
        this.input = editText;
        this.activity = mainActivity;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        EditText editText = this.input;
        Intrinsics.checkNotNullParameter(editText, "$input");
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        AlertDialog alertDialog = this.dialog;
        // The positive button's listener is replaced here because getButton only returns the
        // button once the dialog is shown. Replacing it leaves dismissal to DialogClickListener.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DialogClickListener(alertDialog, editText, mainActivity));
    }
}
