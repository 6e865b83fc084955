package app.main;

import android.view.View;

import com.seldatro.vpn.MainActivity;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import app.model.LocationInfo;

public final class FavoriteToggleListener implements View.OnClickListener {
    public final MainActivity activity;
    public final LocationInfo location;

    public FavoriteToggleListener(MainActivity mainActivity, LocationInfo locationInfo) {
        this.activity = mainActivity;
        this.location = locationInfo;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        LocationInfo locationInfo = this.location;
        Intrinsics.checkNotNullParameter(locationInfo, "$location");
        // Edited on a copy, so the set returned by getFavorites is not changed in place.
        // LinkedHashSet keeps the existing order and appends new ids.
        Set<String> favorites = mainActivity.getFavorites();
        Set<String> updated = new LinkedHashSet<>(favorites);
        String id = locationInfo.id;
        // add returns false for an id already present, so the same click removes it instead.
        if (!updated.add(id)) {
            updated.remove(id);
        }
        mainActivity.getPrefs().edit().putStringSet("favorites", updated).apply();
        mainActivity.refreshLists();
    }
}
