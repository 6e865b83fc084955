/*
 * Runs once the activity's context is available, preparing its AppCompat delegate before any views
 * are inflated.
 */
package app.vpn;

import com.seldatro.vpn.MainActivity;

import android.content.Context;
import android.os.Bundle;
import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

public final class ActivityCallback implements OnContextAvailableListener {
    public final AppCompatActivity activity;

    public ActivityCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onContextAvailable(Context context) {
        AppCompatDelegate delegate = activity.getDelegate();
        delegate.installViewFactory();
        // Consuming removes the bundle saved under this key from the registry; on a fresh start it
        // is null and the delegate initializes from scratch.
        Bundle state = activity.getSavedStateRegistry().consumeRestoredStateForKey("androidx:appcompat");
        delegate.onCreate(state);
    }
}
