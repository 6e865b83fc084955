package app.main;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.seldatro.vpn.MainActivity;
import com.seldatro.vpn.R;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.Dispatchers;
import kotlin.jvm.internal.Intrinsics;
import app.encoding.CommonUtils;
import kotlin.jvm.functions.Function0;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.text.StringsKt;

/**
 * One listener type for two views, chosen by the constructor. Action 0 toggles a country group's
 * expansion, with payload as the country code and extra as the rerender callback. Action 1 submits
 * an activation code, with payload as the input and extra as the dialog.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final int action;
    public final Object payload;
    public final MainActivity activity;
    public final Object extra;

    public DialogClickListener(MainActivity mainActivity, String str, Function0 rerender) {
        this.action = 0;
        this.activity = mainActivity;
        this.payload = str;
        this.extra = rerender;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        Object extra = this.extra;
        MainActivity mainActivity = this.activity;
        Object payload = this.payload;
        switch (action) {
            case 0: {
                String str = (String) payload;
                Function0 rerender = (Function0) extra;
                int page = MainActivity.defaultPage;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Intrinsics.checkNotNullParameter(str, "$countryCode");
                Intrinsics.checkNotNullParameter(rerender, "$rerender");
                // Set.add returns false when the code is already present, so one call either adds
                // or removes it.
                if (!mainActivity.expandedGroups.add(str)) {
                    mainActivity.expandedGroups.remove(str);
                }
                // The list is redrawn after the set changes so the group shows its new state.
                rerender.invoke();
                return;
            }
            default: {
                EditText editText = (EditText) payload;
                AlertDialog alertDialog = (AlertDialog) extra;
                int page = MainActivity.defaultPage;
                Intrinsics.checkNotNullParameter(editText, "$input");
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // Length is checked after trimming, so surrounding spaces do not count toward the
                // 6-character minimum.
                String code = StringsKt.trim(editText.getText().toString()).toString();
                if (code.length() < 6) {
                    editText.setError(mainActivity.getString(R.string.invalid_activation_code));
                    return;
                } else {
                    // -1 is DialogInterface.BUTTON_POSITIVE. Disabling it blocks a second submit
                    // while the code is applied in the background.
                    alertDialog.getButton(-1).setEnabled(false);
                    CommonUtils.launchInLifecycle(LifecycleOwnerKt.getLifecycleScope(mainActivity), Dispatchers.getIO(), (scope, continuation) -> ApplyActivationCodeKt.applyActivationCode(mainActivity, code, alertDialog, editText, (Continuation) continuation));
                    return;
                }
            }
        }
    }

    public DialogClickListener(AlertDialog alertDialog, EditText editText, MainActivity mainActivity) {
        this.action = 1;
        this.payload = editText;
        this.activity = mainActivity;
        this.extra = alertDialog;
    }
}
