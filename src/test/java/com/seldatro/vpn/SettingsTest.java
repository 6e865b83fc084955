/*
 * UI tests for the settings rows of MainActivity. They cover the general settings dialog, the kill
 * switch explanation, the about, help and notification rows, the quick settings tile request and
 * the diagnostics report. General settings are read back from the xs_vpn_preferences file. The
 * TileAnswer shadow records which tile was requested and replies that it was added.
 */
package com.seldatro.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.StatusBarManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.seldatro.vpn.vpn.QuickSettingsTileService;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** The settings. */
public class SettingsTest extends UiTest {
    /** The system UI's answer to a tile request: Robolectric's StatusBarManager never answers. */
    @Implements(StatusBarManager.class)
    public static class TileAnswer {
        /**
         * Static so the test can read the component the activity asked for; the test resets it
         * between the automatic and the manual request.
         */
        static ComponentName requested;

        @Implementation
        protected void requestAddTileService(ComponentName tile, CharSequence label, Icon icon, Executor executor, Consumer<Integer> callback) {
            requested = tile;
            // The answer is delivered through the executor the caller passed, so the callback runs
            // where the activity asked for it.
            executor.execute(() -> callback.accept(StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ADDED));
        }
    }

    private SharedPreferences settings() {
        return app.getSharedPreferences("xs_vpn_preferences", 0);
    }

    private String summary() {
        return ((TextView) activity.findViewById(R.id.generalSummary)).getText().toString();
    }

    /**
     * Opens the general settings dialog, picks both spinners by position, sets the switch and
     * confirms. Per the assertions, language 0 is stored as ar, 1 shows English, theme 0 shows
     * Dark and theme 1 is stored as light.
     */
    private void generalSettings(int language, int theme, boolean autoConnect) {
        click(R.id.generalSettings);
        AlertDialog d = dialog();
        ((Spinner) d.findViewById(R.id.languageSpinner)).setSelection(language);
        ((Spinner) d.findViewById(R.id.themeSpinner)).setSelection(theme);
        ((SwitchCompat) d.findViewById(R.id.autoConnectSwitch)).setChecked(autoConnect);
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void savingAutoConnectAloneConfirmsAndUpdatesSummary() {
        start();
        assertEquals("English · Dark · Auto-connect: Off", summary());
        // Language 1 and theme 0 keep English and Dark, so only auto-connect changes. The activity
        // therefore stays, confirming with a toast and a new summary.
        generalSettings(1, 0, true);
        assertTrue(settings().getBoolean("auto_connect", false));
        assertEquals(activity.getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("English · Dark · Auto-connect: On", summary());
    }

    @Test
    public void languageOrThemeChangeIsAppliedByRecreating() {
        start();
        try {
            generalSettings(0, 1, false);
            assertEquals("ar", settings().getString("language", null));
            assertEquals("light", settings().getString("theme", null));
            // The light theme is applied through the AppCompat default night mode, which is
            // process-wide, so finally resets it to unspecified.
            assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
            // A language or theme change destroys the activity; ctl.get() returns the new
            // instance, whose summary is in Arabic.
            assertTrue(activity.isDestroyed());
            activity = ctl.get();
            assertEquals("العربية · فاتح · الاتصال التلقائي: متوقف", summary());
        } finally {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        }
    }

    @Test
    public void killSwitchInfoFollowsTheSystemSettingAndOpensVpnSettings() {
        start();
        click(R.id.killSwitchRow);
        // Without an always-on VPN set for this app, the row explains the setup, and the positive
        // button opens the system VPN settings.
        assertEquals(activity.getString(R.string.kill_switch_setup_message), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_VPN_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Naming this package as the always-on app with lockdown set to 1 makes the row report the
        // kill switch as enabled and checks the switch.
        Settings.Secure.putString(activity.getContentResolver(), "always_on_vpn_app", activity.getPackageName());
        Settings.Secure.putInt(activity.getContentResolver(), "always_on_vpn_lockdown", 1);
        click(R.id.killSwitchRow);
        assertEquals(activity.getString(R.string.kill_switch_enabled_message), message(dialog()));
        assertTrue(((SwitchCompat) activity.findViewById(R.id.killSwitch)).isChecked());
    }

    @Test
    public void aboutHelpAndNotificationRowsOpenTheirScreens() {
        start();
        click(R.id.aboutButton);
        assertEquals(activity.getString(R.string.about_message, "2.2.0"), message(dialog()));
        click(R.id.helpButton);
        assertEquals(activity.getString(R.string.help_message), message(dialog()));
        click(R.id.notificationSettings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The notification row opens this app's notification settings, passing the package name as
        // the extra.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(activity.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    @Config(shadows = TileAnswer.class)
    public void quickTileRequestReportsTheAnswerOnlyWhenAsked() {
        start();
        // The first start already requests the tile without showing a toast; only the request from
        // the row reports the tile-added answer.
        assertEquals("automatic prompt on first start", QuickSettingsTileService.class.getName(), TileAnswer.requested.getClassName());
        assertEquals(0, ShadowToast.shownToastCount());
        // Reset so the next assertion proves the click made a new request.
        TileAnswer.requested = null;
        click(R.id.quickTileSettings);
        assertEquals(QuickSettingsTileService.class.getName(), TileAnswer.requested.getClassName());
        assertEquals(activity.getString(R.string.quick_tile_added), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void diagnosticsReportCanBeCopied() {
        start();
        click(R.id.diagnosticsButton);
        // The report arrives later, so the test waits until the dialog title becomes the result
        // title.
        waitUntil(() -> activity.getString(R.string.diagnostics_result).equals(String.valueOf(shadowOf(dialog()).getTitle())));
        String report = message(dialog());
        // The report lists the catalog's 7 servers, free activation mode and the tunnel being
        // down.
        assertTrue(report, report.contains("✅ Nimbus API: 7 servers") && report.contains("ℹ️ Activation: free mode") && report.contains("VPN: DOWN"));
        // The neutral button copies the exact report text to the clipboard and confirms with a
        // toast.
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals(report, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void diagnosticsReportsTheLicenceServersRefusal() throws Exception {
        // With a token stored before start, the activation line carries the licence server's
        // refusal instead of free mode.
        storeToken("token-1");
        start();
        click(R.id.diagnosticsButton);
        waitUntil(() -> activity.getString(R.string.diagnostics_result).equals(String.valueOf(shadowOf(dialog()).getTitle())));
        assertTrue(message(dialog()), message(dialog()).contains("❌ Activation: Activation token not valid"));
    }
}
