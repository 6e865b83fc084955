package app.main;

import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.seldatro.vpn.MainActivity;
import com.seldatro.vpn.R;

import kotlin.jvm.internal.Intrinsics;
import app.storage.AppPreferences;

/**
 * Saves the general settings dialog. Spinner and switch state are read at click time, not when the
 * listener is built.
 */
public final class GeneralSettingsSaveListener implements DialogInterface.OnClickListener {
    public final Spinner languageSpinner;
    public final Spinner themeSpinner;
    public final MainActivity activity;
    public final SwitchCompat autoConnectSwitch;

    public GeneralSettingsSaveListener(Spinner languageSpinner, Spinner themeSpinner, MainActivity mainActivity, SwitchCompat autoConnectSwitch) {
        this.languageSpinner = languageSpinner;
        this.themeSpinner = themeSpinner;
        this.activity = mainActivity;
        this.autoConnectSwitch = autoConnectSwitch;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String language;
        String theme;
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        int languagePosition = languageSpinner.getSelectedItemPosition();
        String englishCode = "en";
        // Only position 1 is English. Every other position, including -1 for no selection, maps to
        // "ar".
        if (languagePosition != 1) {
            language = "ar";
        } else {
            language = englishCode;
        }
        // non-zero when language or theme changed
        int changed = 2;
        int themePosition = themeSpinner.getSelectedItemPosition();
        // Theme positions: 1 is light, 2 is system, and anything else is dark.
        if (themePosition != 1) {
            if (themePosition != 2) {
                theme = "dark";
            } else {
                theme = "system";
            }
        } else {
            theme = "light";
        }
        // Resulting values: 1 when the language differs, and 2 (kept from the start) when only the
        // theme differs. 0 when both match. The auto-connect switch alone never counts as a
        // change.
        AppPreferences languagePrefs = mainActivity.appPreferences;
        if (languagePrefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appPreferences");
            throw null;
        } else if (!Intrinsics.areEqual(language, languagePrefs.getLanguage())) {
            changed = 1;
        } else {
            AppPreferences themePrefs = mainActivity.appPreferences;
            if (themePrefs == null) {
                Intrinsics.throwUninitializedPropertyAccessException("appPreferences");
                throw null;
            } else if (Intrinsics.areEqual(theme, themePrefs.getTheme())) {
                changed = 0;
            }
        }
        AppPreferences savePrefs = mainActivity.appPreferences;
        if (savePrefs != null) {
            // All three values are written on every save, whichever branch follows. apply updates
            // the in-memory values at once and writes to disk in the background.
            savePrefs.prefs.edit().putString("language", language).putString("theme", theme).putBoolean("auto_connect", this.autoConnectSwitch.isChecked()).apply();
            // A language or theme change goes through applyChanges and returns without the toast.
            // Otherwise only the summary is refreshed and the save is confirmed.
            if (changed != 0) {
                AppPreferences applyPrefs = mainActivity.appPreferences;
                if (applyPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("appPreferences");
                    throw null;
                }
                applyPrefs.applyChanges();
                return;
            }
            mainActivity.updateGeneralSummary();
            Toast.makeText(mainActivity, R.string.settings_saved, Toast.LENGTH_SHORT).show();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("appPreferences");
        throw null;
    }
}
