package com.seldatro.vpn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;

import app.storage.ActivationStore;
import app.vpn.WireGuardController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVpnService;

import server.ProviderStubServer;

/** Runs the app under Robolectric against the stub provider server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ProviderStubServer stub;
    protected Application app;
    /** Closed after each test, so no stale activity stays among AppCompat's night-mode listeners. */
    private final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    @Before
    public void startStub() throws Exception {
        stub = ProviderStubServer.start(0, "stubs/server/servers.json", announcements());
        // VPN permission granted; a test of the consent path sets an intent instead.
        ShadowVpnService.setPrepareResult(null);
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("xs_vpn_preferences", 0).edit()
            .putString("api_base_url", stub.baseUrl())
            .putString("analytics_url", stub.baseUrl() + "/vpn/admin/collect")
            .putString("language", "en")
            .commit();
        tunnel().disconnect();
    }

    @After
    public void stopStub() throws Exception {
        for (ActivityController<MainActivity> controller : launched) controller.close();
        stub.stop();
        tunnel().disconnect();
    }

    /** The app's tunnel: the WireGuard stand-in keeps one device-wide state, brought down around each test. */
    protected WireGuardController tunnel() {
        return new WireGuardController(app, state -> Unit.INSTANCE);
    }

    /** MainActivity's preferences, which the tile and the boot receiver read too. */
    protected SharedPreferences ui() {
        return app.getSharedPreferences("xs_vpn_ui", 0);
    }

    /** Whether the catalog carries the update entry and the notice. */
    protected boolean announcements() {
        return false;
    }

    /** Starts MainActivity the way the launcher does. */
    protected ActivityController<MainActivity> launch() {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    protected ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        launched.add(controller);
        return controller;
    }

    /** Launches with the given selection stored (null: none) and waits for the catalog and the start pings. */
    protected MainActivity started(String locationId, boolean manual) {
        if (locationId != null) {
            ui().edit().putString("location_id", locationId).putBoolean("manual_server_selection", manual).commit();
        }
        MainActivity activity = launch().get();
        waitUntil(() -> !activity.servers.isEmpty() && !activity.pingInProgress);
        return activity;
    }

    /** Stores an activation token the way ActivationSaver does (AES-GCM, NO_WRAP Base64 with its IV). */
    protected void storeToken(String token) throws Exception {
        new ActivationStore(app);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, ActivationStore.getSecretKey());
        byte[] encrypted = cipher.doFinal(token.getBytes(StandardCharsets.UTF_8));
        app.getSharedPreferences("xs_vpn_activation", 0).edit()
            .putString("token", Base64.encodeToString(encrypted, Base64.NO_WRAP))
            .putString("token_iv", Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP)).commit();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
