package app.main

import android.app.AlertDialog
import android.widget.EditText
import app.results.Outcome
import com.seldatro.vpn.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun applyActivationCode(
    activity: MainActivity,
    code: String,
    dialog: AlertDialog,
    input: EditText
) {
    // Failures are captured rather than thrown, so the result dialog always runs on the main
    // thread.
    val outcome = runCatching { activity.api.activate(code) }
    withContext(Dispatchers.Main, ActivationSaver(Outcome.of(outcome.getOrNull(), outcome.exceptionOrNull()), activity, dialog, input, null) as suspend CoroutineScope.() -> Unit)
}
