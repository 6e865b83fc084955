package app.main;

import com.seldatro.vpn.MainActivity;
import com.seldatro.vpn.R;

import app.activity.ActivityResultData;
import app.activity.ResultCallback;
import app.config.VpnConfig;
import app.encoding.Checks;
import app.tasks.FailureListener;

/**
 * Handles two outcomes. onResult takes an activity result that gates connecting with the pending
 * config. onFailure takes a failed QR scan task.
 */
public final class QrScanCallback implements ResultCallback, FailureListener {
    public final MainActivity activity;

    public QrScanCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onResult(Object obj) {
        ActivityResultData result = (ActivityResultData) obj;
        int page = MainActivity.defaultPage;
        MainActivity mainActivity = this.activity;
        Checks.checkNotNullParameter(mainActivity, "this$0");
        // -1 is Activity.RESULT_OK, and only then is the pending config used. Any other code shows
        // the missing-permission error.
        if (result.resultCode == -1) {
            VpnConfig config = mainActivity.sessionStore;
            if (config != null) {
                mainActivity.connectWithConfig(config);
            }
        } else {
            String string = mainActivity.getString(R.string.no_vpn_permission);
            Checks.checkNotNullExpressionValue(string, "getString(...)");
            mainActivity.showError(string);
        }
        // The pending config is cleared on both paths, so a later result cannot connect with a
        // stale one.
        mainActivity.sessionStore = null;
    }

    @Override
    public final void onFailure(Exception exc) {
        int page = MainActivity.defaultPage;
        MainActivity mainActivity = this.activity;
        Checks.checkNotNullParameter(mainActivity, "this$0");
        Checks.checkNotNullParameter(exc, "it");
        String message = exc.getMessage();
        if (message == null) {
            message = mainActivity.getString(R.string.invalid_qr);
            Checks.checkNotNullExpressionValue(message, "getString(...)");
        }
        mainActivity.showError(message);
    }
}
