package startup;

import android.content.Context;

import androidx.profileinstaller.ProfileInstaller;

/**
 * The profile installer's delayed start-up work: writes the app's baseline profile, posted a few
 * seconds after launch so it does not compete with the first frames.
 */
public final class DeferredStartupTask implements Runnable {
    public final Context context;

    public DeferredStartupTask(Context context, int kind) {
        this.context = context;
    }

    @Override
    public void run() {
        // The write reads and copies files, so it runs off the looper thread that posted it.
        new Thread(() -> ProfileInstaller.writeProfile(context)).start();
    }
}
