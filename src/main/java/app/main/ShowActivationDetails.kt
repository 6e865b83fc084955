package app.main

import android.app.AlertDialog
import app.results.Outcome
import com.seldatro.vpn.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun showActivationDetails(activity: MainActivity, dialog: AlertDialog) {
    // Errors are wrapped so the dialog can show either details or the failure.
    val details = runCatching { activity.api.accountAction("details", "") }
    withContext(Dispatchers.Main, DialogDismissCoroutine(dialog, Outcome.of(details.getOrNull(), details.exceptionOrNull()), activity, null) as suspend CoroutineScope.() -> Unit)
}
