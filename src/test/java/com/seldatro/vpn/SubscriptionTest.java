package com.seldatro.vpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.analytics.UnauthorizedException;
import app.main.ActivationErrorHandler;
import app.main.ActivationSaver;
import app.main.DeviceRevokeCoroutine;
import app.main.DialogDismissCoroutine;
import app.model.AccountInfo;
import app.model.ActivationResult;
import app.model.DeviceInfo;
import java.util.Arrays;
import kotlin.Unit;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the subscription behind the licence check, device revocation, unauthorized answers. */
public class SubscriptionTest extends AppTest {
    private static final AccountInfo ACCOUNT = new AccountInfo("Pixel 8", false, 12, "2030-05-01T10:00:00Z",
        Arrays.asList(new DeviceInfo("current-device", "Pixel 8", true), new DeviceInfo("0123456789abcdef", "Tablet", false)), 3);

    /** Starts the app and stores an activation the way a successful activation does. */
    private MainActivity activated() {
        MainActivity a = launch().get();
        waitUntil(() -> !a.servers.isEmpty());
        AlertDialog dialog = new AlertDialog.Builder(a).setPositiveButton("OK", null).show();
        new ActivationSaver(new ActivationResult("tok-1", "Ann", "2030-05-01", 30), a, dialog, new EditText(a), null)
            .invokeSuspend(Unit.INSTANCE);
        assertEquals("tok-1", a.activationStore.readToken());
        a.secureStore.save(3, "de-fra", "[Interface]", "de-fra");
        return a;
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View row(LinearLayout list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.itemName);
            if (label != null && name.contentEquals(label.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void membershipAsksTheLicenceServerAndShowsItsRefusal() {
        MainActivity a = activated();
        a.findViewById(R.id.membershipButton).performClick();
        AlertDialog loading = latest();
        assertEquals(a.getString(R.string.subscription_loading), message(loading));
        waitUntil(() -> !loading.isShowing() && latest() != loading);
        assertTrue(stub.requests().contains("POST /v1/account"));
        assertEquals("Activation token not valid", message(latest()));
    }

    @Test
    public void accountIsShownWithItsDevices() {
        MainActivity a = activated();
        AlertDialog loading = new AlertDialog.Builder(a).setMessage("…").show();
        new DialogDismissCoroutine(loading, ACCOUNT, a, null).invokeSuspend(Unit.INSTANCE);
        assertFalse(loading.isShowing());
        AlertDialog shown = latest();
        assertEquals("Pixel 8\n\n" + a.getString(R.string.subscription_days, 12) + "\n2030-05-01\n"
            + a.getString(R.string.subscription_devices, 2, 3) + "\n• Pixel 8 ✓\n• Tablet", message(shown));
        assertEquals(a.getString(R.string.manage_devices), shown.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void anExpiredSingleDeviceAccountOffersACodeChange() {
        MainActivity a = activated();
        a.showSubscriptionInfo(new AccountInfo("", true, 5, "", Arrays.asList(new DeviceInfo("d1", "Phone", true)), 1));
        assertEquals(a.getString(R.string.this_device) + "\n\n" + a.getString(R.string.subscription_expired) + "\n"
            + a.getString(R.string.subscription_devices, 1, 1) + "\n• Phone ✓", message(latest()));
        click(latest(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(a.getString(R.string.change_activation_code), shadowOf(latest()).getTitle().toString());
    }

    @Test
    public void revokingADeviceGoesToTheLicenceServerAndShowsItsRefusal() {
        MainActivity a = activated();
        a.showSubscriptionInfo(ACCOUNT);
        click(latest(), AlertDialog.BUTTON_NEGATIVE);
        AlertDialog devices = latest();
        assertArrayEquals(new CharSequence[] {"Tablet\n0123456789"}, shadowOf(devices).getItems());
        shadowOf(devices).clickOnItem(0);
        AlertDialog confirm = latest();
        assertEquals(a.getString(R.string.revoke_device_confirm, "Tablet"), message(confirm));
        click(confirm, AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> latest() != confirm);
        assertTrue(stub.requests().contains("POST /v1/account"));
        assertEquals("Activation token not valid", message(latest()));
    }

    @Test
    public void aRevokedDeviceIsConfirmedAndTheAccountRefreshed() {
        MainActivity a = activated();
        AccountInfo after = new AccountInfo("Pixel 8", false, 12, "", Arrays.asList(ACCOUNT.devices.get(0)), 3);
        new DeviceRevokeCoroutine(after, a, null).invokeSuspend(Unit.INSTANCE);
        assertEquals(a.getString(R.string.device_revoked), ShadowToast.getTextOfLatestToast());
        assertTrue(message(latest()).endsWith("\n• Pixel 8 ✓"));
        new DeviceRevokeCoroutine(kotlin.ResultKt.createFailure(new java.io.IOException()), a, null).invokeSuspend(Unit.INSTANCE);
        assertEquals(a.getString(R.string.operation_failed), message(latest()));
    }

    @Test
    public void unauthorizedConnectClearsTheStoresAndAsksForANewCode() {
        MainActivity a = activated();
        a.findViewById(R.id.navServers).performClick();
        LinearLayout list = a.findViewById(R.id.allLocationList);
        row(list, "United States").performClick();
        row(list, "Houston").performClick();
        a.findViewById(R.id.connectButton).performClick();
        waitUntil(() -> !a.connecting);
        assertTrue(stub.requests().contains("POST /v1/config"));
        assertTrue(a.activationStore.prefs.getAll().isEmpty());
        assertTrue(a.secureStore.prefs.getAll().isEmpty());
        assertNull(a.activationStore.readToken());
        assertEquals(a.getString(R.string.activation_expired_locked), message(latest()));
    }

    @Test
    public void unauthorizedCatalogClearsTheStoresAndSaysSo() {
        MainActivity a = activated();
        new ActivationErrorHandler(new UnauthorizedException("expired"), a, true, null).invokeSuspend(Unit.INSTANCE);
        assertTrue(a.activationStore.prefs.getAll().isEmpty());
        assertTrue(a.secureStore.prefs.getAll().isEmpty());
        assertEquals(a.getString(R.string.activation_expired_free), ((TextView) a.findViewById(R.id.statusHint)).getText().toString());
    }

    @Test
    public void anUnreachableCatalogIsReportedOnRefresh() {
        MainActivity a = launch().get();
        waitUntil(() -> !a.servers.isEmpty());
        app.getSharedPreferences("xs_vpn_preferences", 0).edit().putString("api_base_url", "http://127.0.0.1:1").commit();
        AlertDialog before = latest();
        a.findViewById(R.id.refreshButton).performClick();
        waitUntil(() -> latest() != before);
        assertEquals(a.getString(R.string.service_unreachable), message(latest()));
        assertTrue(((TextView) a.findViewById(R.id.statusHint)).getText().toString().contains("refused"));
    }
}
