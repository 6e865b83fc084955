package app.main

import app.model.DeviceInfo
import app.results.Outcome
import com.seldatro.vpn.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun revokeDevice(activity: MainActivity, device: DeviceInfo) {
    // Any API failure becomes a failed Result handed to the main-thread handler.
    val result = runCatching {
        activity.api.accountAction("revoke_device", device.deviceId)
    }
    withContext(Dispatchers.Main, DeviceRevokeCoroutine(Outcome.of(result.getOrNull(), result.exceptionOrNull()), activity, null) as suspend CoroutineScope.() -> Unit)
}
