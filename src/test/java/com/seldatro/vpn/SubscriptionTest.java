/*
 * Covers the account features tied to the activation token: reading the subscription, listing and
 * revoking devices, and what happens when the licence server rejects the token. Some tests click
 * through the activity and wait for the stub server's refusal. Others run a coroutine body
 * directly with invokeSuspend(Unit.INSTANCE), which feeds a chosen result to the UI without any
 * network call. Each test stores an activation first, and shown dialogs are read back through
 * Robolectric's latest alert dialog.
 */
package com.seldatro.vpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;
import app.analytics.UnauthorizedException;
import app.main.ActivationErrorHandler;
import app.main.ActivationSaver;
import app.main.DeviceRevokeCoroutine;
import app.main.DialogDismissCoroutine;
import app.model.AccountInfo;
import app.model.ActivationResult;
import app.model.DeviceInfo;
import com.wireguard.android.backend.Tunnel;
import java.util.Arrays;
import kotlin.Unit;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The subscription behind the licence check, device revocation, unauthorized answers. */
public class SubscriptionTest extends UiTest {
    /**
     * Fixture account with two devices, one of them current, out of a limit of three. Its device
     * names and id appear in the expected dialog texts below.
     */
    private static final AccountInfo ACCOUNT = new AccountInfo("Pixel 8", false, 12, "2030-05-01T10:00:00Z",
        Arrays.asList(new DeviceInfo("current-device", "Pixel 8", true), new DeviceInfo("0123456789abcdef", "Tablet", false)), 3);

    /** Starts the app and stores an activation the way a successful activation does. */
    private MainActivity activated() {
        MainActivity a = start();
        AlertDialog dialog = new AlertDialog.Builder(a).setPositiveButton("OK", null).show();
        // Runs the saver's body on this thread, storing the token as a successful activation
        // would. The assertion below checks that the token reached the activation store.
        new ActivationSaver(new ActivationResult("tok-1", "Ann", "2030-05-01", 30), a, dialog, new EditText(a), null)
            .invokeSuspend(Unit.INSTANCE);
        assertEquals("tok-1", a.activationStore.readToken());
        // Puts a config in the secure store, so the unauthorized tests below show that store being
        // cleared rather than merely found empty.
        a.secureStore.save(3, "de-fra", "[Interface]", "de-fra");
        return a;
    }

    @Test
    public void membershipAsksTheLicenceServerAndShowsItsRefusal() {
        MainActivity a = activated();
        a.findViewById(R.id.membershipButton).performClick();
        AlertDialog loading = dialog();
        assertEquals(a.getString(R.string.subscription_loading), message(loading));
        // Once the stub answers, the loading dialog is dismissed and a new dialog replaces it.
        // Waiting on both conditions avoids reading the loading dialog again.
        waitUntil(() -> !loading.isShowing() && dialog() != loading);
        assertTrue(stub.requests().contains("POST /v1/account"));
        // The stub rejects the token, and its error text is shown unchanged.
        assertEquals("Activation token not valid", message(dialog()));
    }

    @Test
    public void accountIsShownWithItsDevices() {
        MainActivity a = activated();
        AlertDialog loading = new AlertDialog.Builder(a).setMessage("…").show();
        // Feeds the account straight to the coroutine, which dismisses the loading dialog and
        // shows the account.
        new DialogDismissCoroutine(loading, ACCOUNT, a, null).invokeSuspend(Unit.INSTANCE);
        assertFalse(loading.isShowing());
        AlertDialog shown = dialog();
        // The expiry 2030-05-01T10:00:00Z shows only its date part. "2 of 3" counts the two listed
        // devices, and the check mark marks the current one.
        assertEquals("Pixel 8\n\n" + a.getString(R.string.subscription_days, 12) + "\n2030-05-01\n"
            + a.getString(R.string.subscription_devices, 2, 3) + "\n• Pixel 8 ✓\n• Tablet", message(shown));
        assertEquals(a.getString(R.string.manage_devices), shown.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void anExpiredSingleDeviceAccountOffersACodeChange() {
        MainActivity a = activated();
        // An empty device name falls back to the this_device text. An expired account shows the
        // expired line in place of its 5 days and an expiry date.
        a.showSubscriptionInfo(new AccountInfo("", true, 5, "", Arrays.asList(new DeviceInfo("d1", "Phone", true)), 1));
        assertEquals(a.getString(R.string.this_device) + "\n\n" + a.getString(R.string.subscription_expired) + "\n"
            + a.getString(R.string.subscription_devices, 1, 1) + "\n• Phone ✓", message(dialog()));
        // With only one device allowed, the negative button leads to changing the activation code
        // instead of managing devices.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(a.getString(R.string.change_activation_code), shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void revokingADeviceGoesToTheLicenceServerAndShowsItsRefusal() {
        MainActivity a = activated();
        a.showSubscriptionInfo(ACCOUNT);
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        AlertDialog devices = dialog();
        // Only the non-current device is offered, and its 16-character id is cut to its first 10
        // characters.
        assertArrayEquals(new CharSequence[] {"Tablet\n0123456789"}, shadowOf(devices).getItems());
        shadowOf(devices).clickOnItem(0);
        AlertDialog confirm = dialog();
        assertEquals(a.getString(R.string.revoke_device_confirm, "Tablet"), message(confirm));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> dialog() != confirm);
        // Revocation also posts to /v1/account, which the stub refuses with the same error.
        assertTrue(stub.requests().contains("POST /v1/account"));
        assertEquals("Activation token not valid", message(dialog()));
    }

    @Test
    public void aRevokedDeviceIsConfirmedAndTheAccountRefreshed() {
        MainActivity a = activated();
        // After revocation the account keeps only the current device.
        AccountInfo after = new AccountInfo("Pixel 8", false, 12, "", Arrays.asList(ACCOUNT.devices.get(0)), 3);
        new DeviceRevokeCoroutine(after, a, null).invokeSuspend(Unit.INSTANCE);
        assertEquals(a.getString(R.string.device_revoked), ShadowToast.getTextOfLatestToast());
        assertTrue(message(dialog()).endsWith("\n• Pixel 8 ✓"));
        // A failed Result built with createFailure makes the same coroutine show the generic
        // failure message instead.
        new DeviceRevokeCoroutine(kotlin.ResultKt.createFailure(new java.io.IOException()), a, null).invokeSuspend(Unit.INSTANCE);
        assertEquals(a.getString(R.string.operation_failed), message(dialog()));
    }

    @Test
    public void unauthorizedConnectClearsTheStoresAndAsksForANewCode() {
        MainActivity a = activated();
        a.findViewById(R.id.navServers).performClick();
        row("United States").performClick();
        row("Houston").performClick();
        a.findViewById(R.id.connectButton).performClick();
        // connecting turning false marks the end of the attempt, whatever its outcome.
        waitUntil(() -> !a.connecting);
        assertTrue(stub.requests().contains("POST /v1/config"));
        // Both stores are wiped, not only the token, and the tunnel must not come up.
        assertTrue(a.activationStore.prefs.getAll().isEmpty());
        assertTrue(a.secureStore.prefs.getAll().isEmpty());
        assertNull(a.activationStore.readToken());
        assertEquals(a.getString(R.string.activation_expired_locked), message(dialog()));
        assertNotEquals(Tunnel.State.UP, a.controller.currentState());
    }

    @Test
    public void unauthorizedCatalogClearsTheStoresAndSaysSo() {
        MainActivity a = activated();
        // Runs the error handler directly with an unauthorized error. The hint it sets differs
        // from the connect case's dialog.
        new ActivationErrorHandler(new UnauthorizedException("expired"), a, true, null).invokeSuspend(Unit.INSTANCE);
        assertTrue(a.activationStore.prefs.getAll().isEmpty());
        assertTrue(a.secureStore.prefs.getAll().isEmpty());
        assertEquals(a.getString(R.string.activation_expired_free), ((TextView) a.findViewById(R.id.statusHint)).getText().toString());
    }

    @Test
    public void anUnreachableCatalogIsReportedOnRefresh() {
        MainActivity a = start();
        // Nothing listens on port 1 of the loopback address, so the catalog request fails with a
        // refused connection, which the status hint then reports.
        app.getSharedPreferences("xs_vpn_preferences", 0).edit().putString("api_base_url", "http://127.0.0.1:1").commit();
        // Kept so the wait below can tell when a new dialog appears.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        a.findViewById(R.id.refreshButton).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals(a.getString(R.string.service_unreachable), message(dialog()));
        assertTrue(((TextView) a.findViewById(R.id.statusHint)).getText().toString().contains("refused"));
    }
}
