package com.seldatro.vpn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import app.vpn2.WireGuardController;

import java.util.function.BooleanSupplier;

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
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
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
