/*
 * Base class for activity tests. start() launches MainActivity and waits until its server catalog
 * has loaded. The other helpers click views or dialog buttons and then run the main looper so
 * posted work takes effect. Rows of a location list are found by the text of their itemName view,
 * and dialogs are read from Robolectric's latest alert dialog.
 */
package com.seldatro.vpn;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers for the servers, settings and activation tests: a started activity and its server list. */
public abstract class UiTest extends AppTest {
    /**
     * Kept so subclasses can drive the activity's lifecycle after start.
     */
    protected ActivityController<MainActivity> ctl;
    protected MainActivity activity;

    protected MainActivity start() {
        return start(null);
    }

    /** Starts from the launcher, or with the given intent. */
    protected MainActivity start(Intent intent) {
        ctl = intent == null ? launch() : launch(intent);
        activity = ctl.get();
        // A non-empty servers list means the catalog has loaded, so server rows exist to click.
        waitUntil(() -> !activity.servers.isEmpty());
        return activity;
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a dialog button (DialogInterface.BUTTON_*) and runs what it posts. */
    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles in the servers page list, in order (the empty-list text included). */
    protected List<String> rows() {
        LinearLayout list = activity.findViewById(R.id.allLocationList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.itemName);
            // A child without an itemName view, such as the empty-list text, is itself a TextView.
            names.add((name != null ? name : (TextView) row).getText().toString());
        }
        return names;
    }

    protected View row(String name) {
        return row(R.id.allLocationList, name);
    }

    protected View row(int listId, String name) {
        LinearLayout list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.itemName);
            // Rows without an itemName view are skipped, so the empty-list text never matches a
            // name.
            if (title != null && name.equals(title.getText().toString())) return list.getChildAt(i);
        }
        // The failure lists every row title, showing what the list held instead.
        throw new AssertionError("no row " + name + " in " + rows());
    }

    protected static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    protected static String message(AlertDialog dialog) {
        // String.valueOf turns a dialog with no message into the text "null" instead of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
