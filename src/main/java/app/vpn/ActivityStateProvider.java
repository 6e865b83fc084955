package app.vpn;

import android.os.Bundle;

import com.seldatro.vpn.MainActivity;

import state.BundleProvider;

public final class ActivityStateProvider implements BundleProvider {
    public final DelegatingActivity activity;

    public ActivityStateProvider(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Bundle createBundle() {
        // The returned bundle is always empty; getClass() only makes a null delegate fail.
        Bundle bundle = new Bundle();
        activity.delegate().getClass();
        return bundle;
    }
}
