/*
 * Builds small JSON analytics payloads and POSTs them to a collection endpoint, reporting success
 * as a 2xx response. Heartbeats are throttled by a timestamp kept in private preferences, and
 * other events must pass an allow-list first. Each payload carries a per-install random id that is
 * created on first use and reused afterwards.
 */
package app.analytics

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import app.storage.ActivationStore
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.UUID

/** Bounded analytics events for the VPN app. */
class VpnAnalytics(context: Context) {
    private val appContext = context.applicationContext
    private val prefs = appContext.getSharedPreferences("xstream_vpn_analytics", Context.MODE_PRIVATE)
    private val billing = ActivationStore(appContext)
    fun sendHeartbeat(active: Boolean) {
        val now = System.currentTimeMillis()
        // Active heartbeats always send; inactive ones send only if 43,200,000 ms have passed
        // since the last success, so a fresh install (stored 0) sends at once.
        if (active || now - prefs.getLong(KEY_LAST_SENT, 0L) >= HEARTBEAT_MS) {
            // The timestamp is saved only when the send succeeds, so a failed heartbeat is retried
            // on the next call.
            if (sendEvent(if (active) "entitlement" else "app_open", null, null)) prefs.edit().putLong(KEY_LAST_SENT, now).apply()
        }
    }

    fun trackEvent(event: String?, serverId: String?, failureKind: String?) {
        // Names outside the set, including null, are dropped without any network call.
        if (event in ALLOWED_EVENTS) sendEvent(event, serverId, failureKind)
    }

    /**
     * Any exception from URL parsing, connecting or writing is turned into false.
     */
    fun sendEvent(event: String?, serverId: String?, failureKind: String?): Boolean = runCatching {
        val identity = appContext.getSharedPreferences("xstream_vpn_identity", Context.MODE_PRIVATE)
        val id = identity.getString("device_id", null) ?: UUID.randomUUID().toString().also { identity.edit().putString("device_id", it).apply() }
        val payload = JSONObject()
            .put("install_id", id)
            .put("event", event)
            .put("app_version_code", 18)
            .put("app_version_name", "2.2.0")
            .put("android_sdk", Build.VERSION.SDK_INT)
            .put("language", Locale.getDefault().language.take(8))
            .put("premium", billing.readToken() != null)
        // Values failing the pattern are left out rather than rejected; "eu west" contains a
        // space, so it is omitted.
        if (serverId?.matches(ID_PATTERN) == true) payload.put("server_id", serverId)
        if (failureKind?.matches(ID_PATTERN) == true) payload.put("failure_kind", failureKind)
        // A stored analytics_url overrides the built-in endpoint.
        val connection = (URL(appContext.getSharedPreferences("xs_vpn_preferences", Context.MODE_PRIVATE).getString("analytics_url", null) ?: COLLECT_URL).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"; connectTimeout = 4000; readTimeout = 4000; useCaches = false; doOutput = true
            setRequestProperty("Accept", "application/json"); setRequestProperty("Content-Type", "application/json; charset=utf-8")
            setRequestProperty("X-XStream-App", "vpn-android")
        }
        connection.outputStream.use { it.write(payload.toString().toByteArray(Charsets.UTF_8)) }
        (connection.responseCode in 200..299).also { connection.disconnect() }
    }.getOrElse { false }

    companion object {
        private const val KEY_LAST_SENT = "last_heartbeat"; private const val HEARTBEAT_MS = 12L * 60L * 60L * 1000L
        @JvmField val ID_PATTERN = "[A-Za-z0-9._-]{1,64}".toRegex()
        private const val COLLECT_URL = "https://analytics.example/vpn/admin/collect"
        private val ALLOWED_EVENTS = setOf("connect_attempt", "connect_success", "connect_failure", "disconnect")
    }
}
