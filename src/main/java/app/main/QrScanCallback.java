package app.main;

import android.app.Activity;

import com.seldatro.vpn.MainActivity;
import com.seldatro.vpn.R;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import app.analytics.ConnectionInfo;
import kotlin.jvm.internal.Intrinsics;
import app.tasks.FailureListener;

/**
 * Handles two outcomes. onResult takes an activity result that gates connecting with the pending
 * config. onFailure takes a failed QR scan task.
 */
public final class QrScanCallback implements ActivityResultCallback, FailureListener {
    public final MainActivity activity;

    public QrScanCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        ActivityResult result = (ActivityResult) obj;
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        // Only with RESULT_OK is the pending config used. Any other code shows the
        // missing-permission error.
        if (result.getResultCode() == Activity.RESULT_OK) {
            ConnectionInfo config = mainActivity.pendingConnection;
            if (config != null) {
                mainActivity.connectWithConfig(config);
            }
        } else {
            String string = mainActivity.getString(R.string.no_vpn_permission);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            mainActivity.showError(string);
            mainActivity.setConnecting(null, false);
        }
        // The pending config is cleared on both paths, so a later result cannot connect with a
        // stale one.
        mainActivity.pendingConnection = null;
    }

    @Override
    public final void onFailure(Exception exc) {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        Intrinsics.checkNotNullParameter(exc, "it");
        String message = exc.getMessage();
        if (message == null) {
            message = mainActivity.getString(R.string.invalid_qr);
            Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
        }
        mainActivity.showError(message);
    }
}
