package app.main;

import android.text.Editable;
import android.text.TextWatcher;

import com.seldatro.vpn.MainActivity;

/** Watches the server search (kind 2, the only kind): every edit re-renders the server list. */
public final class ServerSearchWatcher implements TextWatcher {
    public final MainActivity activity;

    public ServerSearchWatcher(MainActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        activity.renderAllLocations();
    }
}
