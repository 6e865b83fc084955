/*
 * Polls DownloadManager once a second for one download's status. On success it records the file
 * name, the update's SHA-256 and its version code in the update preferences and stops. A failure,
 * or a query that finds no row, ends the loop with nothing recorded. The loop blocks in sleep, so
 * it belongs on a background thread.
 */
package app.update;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import app.model.UpdateInfo;

/**
 * Watches one DownloadManager download. When it succeeds, the file is staged for MainActivity's
 * onResume (pending_apk, pending_sha256, pending_version_code); a failed or removed download stages
 * nothing.
 */
public final class DownloadWatcher implements Runnable {
    private final DownloadManager manager;
    private final long id;
    private final Context context;
    private final String fileName;
    private final UpdateInfo update;

    public DownloadWatcher(DownloadManager manager, long id, Context context, String fileName, UpdateInfo update) {
        this.manager = manager;
        this.id = id;
        // The application context is kept so a watcher that outlives its caller holds no activity.
        this.context = context.getApplicationContext();
        this.fileName = fileName;
        this.update = update;
    }

    @Override
    public void run() {
        try {
            while (true) {
                // Failed is the default, so a null or empty cursor (the download was removed) ends
                // the loop like a failure.
                int status = DownloadManager.STATUS_FAILED;
                // try-with-resources closes each poll's cursor before the next poll.
                try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id))) {
                    if (cursor != null && cursor.moveToFirst()) {
                        status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                    }
                }
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    context.getSharedPreferences("xstream_vpn_update", Context.MODE_PRIVATE).edit()
                        .putString("pending_apk", fileName).putString("pending_sha256", update.sha256)
                        .putInt("pending_version_code", update.versionCode).apply();
                    return;
                }
                // Pending, running and paused statuses fall through to a one-second wait and
                // another query.
                if (status == DownloadManager.STATUS_FAILED) return;
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the owning thread still sees it, and the watch
            // stops without recording anything.
            Thread.currentThread().interrupt();
        }
    }
}
