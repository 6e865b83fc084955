package com.seldatro.vpn;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.model.LocationInfo;

/**
 * Starts the app the way a user meets it (not a test): the stub provider server on 127.0.0.1,
 * MainActivity from the launcher intent, the catalog loaded; saves target/start-home.png and
 * prints the status hint and the listed servers. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(StartApp.Host.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
public class StartApp extends AppTest {
    /** Robolectric's native graphics ship for Linux x86_64, macOS and Windows: used where they run. */
    static final boolean NATIVE = !(System.getProperty("os.name").startsWith("Linux")
        && !System.getProperty("os.arch").matches("amd64|x86_64"));

    public static class Host extends RobolectricTestRunner {
        static {
            if (NATIVE) System.setProperty("robolectric.graphicsMode", "NATIVE");
        }

        public Host(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = launch().get();
        waitUntil(() -> !activity.servers.isEmpty());
        System.out.println("Status: " + ((TextView) activity.findViewById(R.id.statusHint)).getText());
        System.out.println("Servers (" + activity.servers.size() + "):");
        for (LocationInfo s : activity.servers) {
            System.out.println("  " + s.flag + " " + activity.getServerCountry(s) + " / "
                + activity.getServerCity(s) + (s.requiresActivation ? " (needs activation)" : ""));
        }
        if (!NATIVE) {
            System.out.println("No screenshot: Robolectric has no native graphics for this platform.");
            return;
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-home.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
