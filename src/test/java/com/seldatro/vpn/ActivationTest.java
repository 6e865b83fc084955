/*
 * Drives the activation dialog through the UI against the stub server. It covers a typed code the
 * server refuses, a code too short to send, deep links at launch and while running, and codes from
 * the QR scanner. The helpers for clicking, pressing dialog buttons and reading the latest dialog
 * come from the UiTest base.
 */
package com.seldatro.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Activation codes, typed, from a link or from a scanned QR code. */
public class ActivationTest extends UiTest {
    /**
     * The dialog's custom view is its EditText, which holds the code and any error.
     */
    private static EditText input(AlertDialog dialog) {
        return (EditText) shadowOf(dialog).getView();
    }

    /**
     * Opens the dialog from the activation button, types the code and presses the positive button.
     */
    private AlertDialog submit(String code) {
        click(R.id.activationButton);
        AlertDialog dialog = dialog();
        input(dialog).setText(code);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        return dialog;
    }

    @Test
    public void validCodeIsSentAndTheRefusalShownOnTheInput() {
        start();
        AlertDialog dialog = submit("XS-ABC123-WXYZ");
        // The server call runs in the background, so the main looper is pumped until an error
        // appears on the input.
        waitUntil(() -> input(dialog).getError() != null);
        assertTrue(stub.requests().contains("POST /v1/activate"));
        // The server's refusal text is shown on the input, the button is enabled again and the
        // dialog stays open for another try.
        assertEquals("Activation refused", input(dialog).getError().toString());
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void codeShorterThanSixCharactersIsRefusedOnTheInput() {
        start();
        // After trimming spaces, five characters are left, so the code is refused locally and no
        // activation request reaches the stub.
        AlertDialog dialog = submit("  AB12C  ");
        assertEquals(activity.getString(R.string.invalid_activation_code), input(dialog).getError().toString());
        assertTrue(dialog.isShowing());
        assertFalse(stub.requests().contains("POST /v1/activate"));
    }

    @Test
    public void activationLinkOpensTheDialogAtStartAndWhenRunning() {
        // A link at launch opens the dialog with the code already filled in.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("xsvpn://activate?code=XS-ABC123-WXYZ"), app, MainActivity.class));
        AlertDialog first = dialog();
        assertTrue(first.isShowing());
        assertEquals("XS-ABC123-WXYZ", input(first).getText().toString());
        // A second link, in a running activity, with the scheme and host in other letter case,
        // opens a new dialog with its code upper-cased.
        ctl.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("XSVPN://Activate?code=xs-def456-abcd")));
        assertNotSame(first, dialog());
        assertEquals("XS-DEF456-ABCD", input(dialog()).getText().toString());
        // This link opens no new dialog: the latest one still shows the previous code.
        ctl.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("xsvpn://activate?code=XS-1-2")));
        assertEquals("XS-DEF456-ABCD", input(dialog()).getText().toString());
    }

    @Test
    public void scannedQrOpensTheDialogWithItsCode() {
        start();
        assertEquals("XS-ABC123-WXYZ", input(scan("xsvpn://activate?code=XS-ABC123-WXYZ")).getText().toString());
        // Contents that are not an activation link give the invalid-QR message.
        assertEquals(activity.getString(R.string.invalid_qr), message(scan("hello")));
        assertFalse("a cancelled scan opens nothing", scan(null).isShowing());
    }

    /** Opens the activation dialog, taps Scan QR and answers the scanner with contents (null: cancelled). */
    private AlertDialog scan(String contents) {
        // The neutral button starts the scanner activity for a result.
        click(R.id.activationButton);
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent data = contents == null ? null : new Intent().putExtra("SCAN_RESULT", contents);
        // The scanner's answer is delivered under the SCAN_RESULT extra, or as a cancel with no
        // data.
        shadowOf(activity).receiveResult(request.intent, contents == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        // Runs the main looper so the result handling and any new dialog take effect before the
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog();
    }
}
