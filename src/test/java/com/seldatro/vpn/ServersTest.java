/*
 * UI tests for the servers page of MainActivity, driven through the UiTest helpers start, click,
 * row and rows. Each test opens the page via navServers, then checks what tapping group, server,
 * filter or favourite rows stores in preferences and shows in the status hint. One test also
 * recreates the activity to show that a starred server survives.
 */
package com.seldatro.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wireguard.android.backend.Tunnel;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** The servers page. */
public class ServersTest extends UiTest {
    /**
     * Reads the status hint, where the page reports the last selection.
     */
    private String hint() {
        return ((TextView) activity.findViewById(R.id.statusHint)).getText().toString();
    }

    @Test
    public void selectingAServerStoresItAndSaysSo() {
        start();
        click(R.id.navServers);
        // A country row has to be expanded before its city rows exist to be tapped.
        row("Germany").performClick();
        row("Frankfurt").performClick();
        assertEquals("de-fra", ui().getString("location_id", null));
        // Picking a city marks the selection as manual.
        assertTrue(ui().getBoolean("manual_server_selection", false));
        assertEquals(activity.getString(R.string.server_selected, "Germany", "Frankfurt"), hint());
    }

    @Test
    public void groupRowShowsAndHidesItsServers() {
        start();
        click(R.id.navServers);
        row("Germany").performClick();
        // Expanding shows the group's balanced entry and its cities; a second tap on the group
        // removes the cities.
        assertTrue(rows().toString(), rows().containsAll(List.of("Automatic (balanced)", "Frankfurt", "Berlin")));
        row("Germany").performClick();
        assertFalse(rows().toString(), rows().contains("Frankfurt") || rows().contains("Berlin"));
    }

    @Test
    public void balancedAndSmartRowsAreStoredAsAutomatic() {
        start();
        click(R.id.navServers);
        row("Germany").performClick();
        row("Automatic (balanced)").performClick();
        assertEquals("auto-de", ui().getString("location_id", null));
        // A balanced row stores the country's auto id and clears the manual flag. The default of
        // true makes sure a stored false is what is read.
        assertFalse(ui().getBoolean("manual_server_selection", true));
        assertEquals(activity.getString(R.string.country_balanced_selected, "Germany"), hint());
        row("Smart mode").performClick();
        // Smart mode stores the global automatic id.
        assertEquals("auto-global", ui().getString("location_id", null));
        assertEquals(activity.getString(R.string.smart_mode_selected), hint());
    }

    @Test
    public void searchKeepsOnlyMatchingRows() {
        start();
        click(R.id.navServers);
        EditText search = activity.findViewById(R.id.serverSearch);
        search.setText("Ber");
        // Searching for a city keeps its country row and the balanced row along with the match.
        assertEquals(List.of("Germany", "Automatic (balanced)", "Berlin"), rows());
        search.setText("Atlantis");
        // With no match, a single no-results row remains.
        assertEquals(List.of(activity.getString(R.string.no_results)), rows());
    }

    @Test
    public void closestFilterOrdersMeasuredServersFirst() {
        start();
        // Seeding latencyCache before opening the page gives two measured servers. The closest
        // filter then lists them after Smart mode in latency order, 20 ms before 50 ms, with
        // unmeasured Germany after them.
        activity.latencyCache.put("sa-ruh", 20L);
        activity.latencyCache.put("fr-par", 50L);
        click(R.id.navServers);
        click(R.id.filterClosest);
        assertEquals(List.of("Smart mode", "Saudi Arabia", "France", "Germany"), rows().subList(0, 4));
    }

    @Test
    public void favoritesFilterShowsStarredServersAndTheStarIsKept() {
        start();
        click(R.id.navServers);
        click(R.id.filterFavorites);
        assertEquals(List.of(activity.getString(R.string.no_favorites)), rows());
        click(R.id.filterAll);
        row("Germany").performClick();
        row("Berlin").findViewById(R.id.itemFavorite).performClick();
        // Favourites are stored as server ids in the favorites string set.
        assertEquals(Set.of("de-ber"), ui().getStringSet("favorites", null));
        click(R.id.filterFavorites);
        assertEquals(List.of("Germany", "Automatic (balanced)", "Berlin"), rows());

        // Recreating replaces the activity, so the field is reassigned and the test waits for the
        // servers to reload before using the page.
        ctl.recreate();
        activity = ctl.get();
        waitUntil(() -> !activity.servers.isEmpty());
        click(R.id.navServers);
        row("Germany").performClick();
        // After recreation the star tint shows that the favourite was kept: amber for Berlin,
        // muted for Frankfurt.
        assertEquals(activity.getColor(R.color.amber), star("Berlin"));
        assertEquals(activity.getColor(R.color.muted), star("Frankfurt"));
        row("Berlin").findViewById(R.id.itemFavorite).performClick();
        // A second tap unstars the server, leaving an empty set rather than a missing key.
        assertEquals(Collections.emptySet(), ui().getStringSet("favorites", null));
    }

    private int star(String name) {
        // Reads the default colour of the favourite button's tint on the named row.
        return ((ImageButton) row(name).findViewById(R.id.itemFavorite)).getImageTintList().getDefaultColor();
    }

    @Test
    public void anotherServerCannotBeSelectedWhileConnected() throws Exception {
        start();
        click(R.id.navServers);
        row("Germany").performClick();
        row("Frankfurt").performClick();
        click(R.id.connectButton);
        try {
            // Waits until the tunnel is up and connecting has ended before trying to change
            // servers.
            waitUntil(() -> activity.controller.currentState() == Tunnel.State.UP && !activity.connecting);
            row("Berlin").performClick();
            assertEquals(activity.getString(R.string.change_server_disconnect_first), message(dialog()));
            // A tap on Smart mode in the quick list is refused as well, so the stored location
            // stays de-fra.
            row(R.id.quickLocationList, "Smart mode").performClick();
            assertEquals("de-fra", ui().getString("location_id", null));
        } finally {
            // Disconnecting and tearing down the activity in finally keeps a live tunnel from
            // carrying into other tests.
            activity.controller.disconnect();
            ctl.pause().stop().destroy();
        }
    }
}
