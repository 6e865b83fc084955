package app.main

import com.seldatro.vpn.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun disconnectTunnel(activity: MainActivity) {
    // Only a failure reaches the UI; a successful disconnect shows nothing.
    runCatching { activity.controller.disconnect() }.onFailure { error ->
        withContext(Dispatchers.Main, ShowDisconnectErrorCoroutine(activity, error, null) as suspend CoroutineScope.() -> Unit)
    }
}
