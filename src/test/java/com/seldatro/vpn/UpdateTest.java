/*
 * Follows a self-update through its stages: the offer dialog, a DownloadManager request, a staged
 * entry in a preferences file, and a check on resume. That check either hands the file to the
 * package installer or deletes it and clears the entry. Most tests skip the download: stage()
 * writes the file and entry directly, archive() fakes the archive's package info and the app's own
 * signer, and a launch then runs the check. Whether installs are allowed is a flag on
 * Robolectric's package manager, reset after each test.
 */
package com.seldatro.vpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import app.main.DialogClickHandler;
import app.model.UpdateInfo;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** An update entry is downloaded, staged, then verified and installed or discarded on resume. */
public class UpdateTest extends AppTest {
    private static final String NAME = "nimbus-vpn-update-2.3.0.apk";
    /**
     * Expected toast text for a refused update, compared exactly.
     */
    private static final String REFUSED = "تعذر التحقق من سلامة التحديث";

    @Override
    protected boolean announcements() {
        // Turned on for these tests; the first test waits for the update offer dialog after
        // launch.
        return true;
    }

    /** Robolectric keeps this flag between tests. */
    @After
    public void disallowInstalls() {
        packages().setCanRequestPackageInstalls(false);
    }

    private File file() {
        // The app-specific external Downloads directory, which the download request below must
        // target.
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), NAME);
    }

    private SharedPreferences pending() {
        return app.getSharedPreferences("xstream_vpn_update", 0);
    }

    /** Writes a downloaded file and stages it as DownloadWatcher does; a null sha is the file's own. */
    private void stage(String sha, int versionCode) throws Exception {
        Files.write(file().toPath(), "apk bytes".getBytes(StandardCharsets.UTF_8));
        // BigInteger drops leading zeros, so %064x pads the hex back to the 64 digits of a SHA-256
        // digest. Signum 1 keeps the value positive.
        String own = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file().toPath()))));
        // A given sha replaces the file's own, which stages entries whose checksum cannot match.
        pending().edit().putString("pending_apk", NAME).putString("pending_sha256", sha == null ? own : sha)
            .putInt("pending_version_code", versionCode).commit();
    }

    private ShadowPackageManager packages() {
        return shadowOf(app.getPackageManager());
    }

    private static SigningInfo signedBy(String hex) {
        SigningInfo info = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(info).setSignatures(new Signature[] {new Signature(hex)});
        return info;
    }

    /** The archive's package info as the package manager would read it from the downloaded file. */
    private void archive(String packageName, int versionCode, String signer) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.setLongVersionCode(versionCode);
        info.signingInfo = signedBy(signer);
        packages().setPackageArchiveInfo(file().getAbsolutePath(), info);
        // The installed app is made to sign with a1b2, so an archive signed by a1b2 matches it and
        // any other signer does not.
        packages().getInternalMutablePackageInfo(app.getPackageName()).signingInfo = signedBy("a1b2");
    }

    private void assertDiscarded() {
        assertFalse(file().exists());
        assertTrue(pending().getAll().isEmpty());
    }

    @Test
    public void updateIsDownloadedStagedAndDiscardedOnAWrongChecksum() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity a = controller.get();
        String title = a.getString(R.string.update_title);
        // Other dialogs may show at launch, so the update dialog is found by its title.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> title.contentEquals(shadowOf((AlertDialog) d).getTitle())));
        Dialog update = ShadowDialog.getShownDialogs().stream().filter(d -> title.contentEquals(shadowOf((AlertDialog) d).getTitle())).findFirst().get();
        assertTrue(shadowOf((AlertDialog) update).getMessage().toString().startsWith(a.getString(R.string.update_available, "2.3.0")));
        ((AlertDialog) update).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowDownloadManager downloads = shadowOf(a.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals("https://downloads.nimbus-vpn.example/xs-vpn-2.3.0.apk", request.getUri().toString());
        assertEquals(Uri.fromFile(file()), request.getDestination());
        // Replaces the download with other bytes, so the checksum recorded at staging will not
        // match the file.
        Files.write(file().toPath(), "not the update".getBytes(StandardCharsets.UTF_8));
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitUntil(() -> pending().contains("pending_apk"));
        assertEquals(NAME, pending().getString("pending_apk", null));
        // The staged checksum is the expected one from the update entry, not the hash of the bytes
        // written above.
        assertEquals("ca726cb851d3baedd8e070da8313d8dff9e3db46cca4e4d3a6e35f497574879e", pending().getString("pending_sha256", null));
        assertEquals(19, pending().getInt("pending_version_code", 0));

        packages().setCanRequestPackageInstalls(true);
        // Pause and resume run the check again now that installs are allowed. The wrong checksum
        // discards both the file and the entry.
        controller.pause().resume();
        assertDiscarded();
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVerifiedUpdateGoesToTheInstaller() throws Exception {
        stage(null, 19);
        // Same package, version 19 and signer as staged, so every check passes.
        archive(app.getPackageName(), 19, "a1b2");
        packages().setCanRequestPackageInstalls(true);
        MainActivity a = launch().get();
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is shared through the app's content provider, with read permission granted to
        // the installer.
        assertEquals("content://com.seldatro.vpn.provider/downloads/" + NAME, install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The file is kept while the installer uses it.
        assertTrue(file().exists());
    }

    @Test
    public void anArchiveFailingAnyPackageCheckIsDiscarded() throws Exception {
        packages().setCanRequestPackageInstalls(true);
        // Cases: no archive info at all, another package name, version 20 against the staged 19,
        // and signer c3d4 against the app's a1b2.
        String[][] cases = {{null}, {"com.other.app", "19", "a1b2"}, {app.getPackageName(), "20", "a1b2"}, {app.getPackageName(), "19", "c3d4"}};
        for (String[] archive : cases) {
            stage(null, 19);
            if (archive[0] != null) archive(archive[0], Integer.parseInt(archive[1]), archive[2]);
            // Reset so the latest toast comes from this launch and not from the previous case.
            ShadowToast.reset();
            MainActivity a = launch().get();
            assertDiscarded();
            assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void anUpdateWaitsWhileInstallsAreNotAllowed() throws Exception {
        stage(null, 19);
        // Installs are not allowed here, so the staged file and entry are kept for a later check.
        launch();
        assertTrue(file().exists());
        assertEquals(NAME, pending().getString("pending_apk", null));
    }

    @Test
    public void anOldOrUnfingerprintedUpdateIsDiscardedSilently() throws Exception {
        // Each pair is {sha, version}: the file's own sha with version 18, then a three-character
        // sha with version 19. Both are dropped without a toast even though installs are not
        // allowed, so these checks run before the permission check.
        for (Object[] staged : new Object[][] {{null, 18}, {"abc", 19}}) {
            stage((String) staged[0], (Integer) staged[1]);
            launch();
            assertDiscarded();
            assertEquals(0, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void anUpdateFromAnUntrustedSourceIsRefused() {
        MainActivity a = launch().get();
        // Three refused sources: plain http, a host that has the download host's name only as a
        // prefix of another domain, and a host that merely ends with that name with no dot before
        // it.
        for (String url : new String[] {"http://downloads.nimbus-vpn.example/u.apk", "https://nimbus-vpn.example.evil.example/u.apk", "https://evilnimbus-vpn.example/u.apk"}) {
            UpdateInfo update = new UpdateInfo("2.3.0", 19, url, Uri.parse(url).getHost(), 0, 0, "", false, "");
            new DialogClickHandler(2, a, update).onClick(new AlertDialog.Builder(a).create(), AlertDialog.BUTTON_POSITIVE);
            // Expected refusal toast text, compared exactly.
            assertEquals("تم رفض مصدر تحديث غير موثوق", ShadowToast.getTextOfLatestToast());
        }
        // None of the three URLs reaches the download manager.
        assertEquals(0, shadowOf(a.getSystemService(DownloadManager.class)).getRequestCount());
    }
}
