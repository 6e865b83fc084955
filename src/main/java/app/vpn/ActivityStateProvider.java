/*
 * Supplies saved state for the activity's registry; each call returns a new empty Bundle, since
 * nothing from the delegate is written into it.
 */
package app.vpn;

import android.os.Bundle;

import com.seldatro.vpn.MainActivity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.savedstate.SavedStateRegistry;

public final class ActivityStateProvider implements SavedStateRegistry.SavedStateProvider {
    public final AppCompatActivity activity;

    public ActivityStateProvider(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Bundle saveState() {
        Bundle bundle = new Bundle();
        activity.getDelegate().getClass();
        return bundle;
    }
}
