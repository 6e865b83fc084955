package app.main

import app.analytics.ConnectionInfo
import app.results.Outcome
import com.seldatro.vpn.MainActivity
import com.seldatro.vpn.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun connectTunnel(activity: MainActivity, info: ConnectionInfo) {
    // Succeeds with true only when the freshly fetched fallback configuration was used
    val result = runCatching {
        val selected = activity.selectedServer
        // A blank connection name falls back to the selected server's name, or empty.
        val serverId = info.serverId.ifBlank { selected?.id.orEmpty() }
        activity.analytics.trackEvent("connect_attempt", serverId, null)
        activity.controller.connect(info.config)
        // A first-try success returns false, meaning the fallback config was not used.
        if (activity.waitForConnectivity()) {
            activity.analytics.trackEvent("connect_success", serverId, null)
            return@runCatching false
        }
        activity.analytics.trackEvent("connect_failure", serverId, "connectivity")
        // Disconnects so a failed attempt never stays up while the fallback is tried.
        activity.controller.disconnect()
        // Fallback needs a selected tunnel server; otherwise it fails with the connection-failed
        // message.
        val location = selected?.takeIf { it.balanced }
            ?: throw IllegalStateException(activity.getString(R.string.connection_failed))
        val fresh = activity.api.fetchConfig(location, true)
        // The fresh config is saved before it is tried, so it stays stored even if this connect
        // fails.
        activity.secureStore.save(location.revision, location.id, fresh.config, fresh.serverId)
        val freshServerId = fresh.serverId.ifBlank { location.id }
        activity.analytics.trackEvent("connect_attempt", freshServerId, null)
        activity.controller.connect(fresh.config)
        if (activity.waitForConnectivity()) {
            activity.analytics.trackEvent("connect_success", freshServerId, null)
            true
        } else {
            activity.analytics.trackEvent("connect_failure", freshServerId, "failover")
            activity.controller.disconnect()
            throw IllegalStateException(activity.getString(R.string.connection_failed))
        }
    }
    withContext(Dispatchers.Main, ServerSwitchCoroutine(Outcome.of(result.getOrNull(), result.exceptionOrNull()), activity, null) as suspend CoroutineScope.() -> Unit)
}
