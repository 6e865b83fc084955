package app.main;

import android.content.Intent;

import com.seldatro.vpn.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Deferred call into MainActivity chosen by action. 0 adds the quick tile; every other value
 * re-runs handleIntent.
 */
public final class MainActivityTask implements Runnable {
    public final int action;
    public final MainActivity activity;

    public MainActivityTask(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (action) {
            case 0: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.addQuickTile(false);
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // The intent is read when the task runs, not when it is built, so it picks up any
                // intent set on the activity in between.
                Intent intent = mainActivity.getIntent();
                Intrinsics.checkNotNullExpressionValue(intent, "getIntent(...)");
                mainActivity.handleIntentData(intent);
                return;
            }
        }
    }
}
