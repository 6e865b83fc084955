/*
 * Start-up tests with announcements switched on through the override. They check that the stub
 * catalog fills the server list and the smart server is selected. They also check that the update
 * and notice dialogs each appear once. dialogsSaying counts shown alert dialogs by message prefix,
 * which is how a repeated dialog would be detected.
 */
package com.seldatro.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ProviderStubServer;

public class StartTest extends AppTest {
    /**
     * Prefix of the served notice; because dialogsSaying matches with startsWith, text after it
     * does not matter.
     */
    private static final String NOTICE = "We added a new server in Berlin.";

    @Override
    protected boolean announcements() {
        return true;
    }

    private static long dialogsSaying(String text) {
        // Counts every dialog shown during the test, not only open ones, so a count of 1 means it
        // was shown exactly once.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
            && String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith(text)).count();
    }

    @Test
    public void launcherStartLoadsCatalogAndListsServers() {
        MainActivity activity = started(null, false);
        activity.findViewById(R.id.navServers).performClick();
        LinearLayout list = activity.findViewById(R.id.allLocationList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.itemName);
            // Rows without an itemName view are skipped.
            if (name != null) names.add(name.getText().toString());
        }
        assertTrue(names.toString(), names.contains("Germany"));
        // The ae entries also fall back to auto-global in savedSelectionIsRestoredElseSmartServer,
        // which fits this country being absent from the list.
        assertFalse(names.toString(), names.contains("United Arab Emirates"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.serversPage).getVisibility());
    }

    @Test
    public void startSelectsSmartServerAndAnnouncesUpdateAndNoticeOnce() {
        MainActivity activity = started(null, false);
        assertEquals("auto-global", activity.selectedServer.id);
        assertEquals(1, dialogsSaying(activity.getString(R.string.update_available, "2.3.0")));
        assertEquals(1, dialogsSaying(NOTICE));
        activity.findViewById(R.id.refreshButton).performClick();
        waitUntil(() -> activity.getString(R.string.servers_updated).equals(ShadowToast.getTextOfLatestToast()));
        // After the refresh reloads the catalog the notice count stays at 1, so a notice already
        // shown is not shown again.
        assertEquals(1, dialogsSaying(NOTICE));
    }

    @Test
    public void savedSelectionIsRestoredElseSmartServer() {
        // Each case is saved id, manual flag, expected id. A city with the flag is kept, and the
        // same city without it widens to the country's auto id. A saved country auto id is kept,
        // and ae ids of both kinds fall back to auto-global.
        String[][] cases = {{"de-ber", "true", "de-ber"}, {"de-ber", "false", "auto-de"},
            {"auto-fr", "false", "auto-fr"}, {"ae-dub", "true", "auto-global"}, {"auto-ae", "false", "auto-global"}};
        for (String[] c : cases) {
            assertEquals(c[0] + "/" + c[1], c[2], started(c[0], Boolean.parseBoolean(c[1])).selectedServer.id);
        }
    }

    @Test
    public void updateOutsideTheOsBoundsIsNotOffered() throws Exception {
        // Copies the stub catalog with the update's max_sdk set to 34, restarts the stub on the
        // copy, and points api_base_url at the new address so the activity reads the changed data.
        JSONObject data = new JSONObject(Files.readString(Path.of("stubs/server/servers.json")));
        data.getJSONObject("update").put("max_sdk", 34);
        Path file = Files.createTempFile("servers", ".json");
        Files.writeString(file, data.toString(), StandardCharsets.UTF_8);
        stub.stop();
        stub = ProviderStubServer.start(0, file.toString(), true);
        app.getSharedPreferences("xs_vpn_preferences", 0).edit().putString("api_base_url", stub.baseUrl()).commit();
        MainActivity activity = started(null, false);
        // Under this bound the update is not offered, while the notice still appears once.
        assertEquals(0, dialogsSaying(activity.getString(R.string.update_available, "2.3.0")));
        assertEquals(1, dialogsSaying(NOTICE));
    }
}
