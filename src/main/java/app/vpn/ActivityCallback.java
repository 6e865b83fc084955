package app.vpn;

import com.seldatro.vpn.MainActivity;

import callbacks.ReadyListener;

public final class ActivityCallback implements ReadyListener {
    public final DelegatingActivity activity;

    public ActivityCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReady() {
        DelegatingActivity activity = this.activity;
        ActivityDelegate delegate = activity.delegate();
        // Delegate hooks bracket consuming the "androidx:appcompat" entry: before, consume, then
        // after.
        delegate.beforeStateRestore();
        activity.stateController.registry.consume("androidx:appcompat");
        delegate.afterStateRestore();
    }
}
