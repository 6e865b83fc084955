/*
 * Calls the provider's JSON HTTP API and turns its replies into model objects. Every public call
 * goes through request, which joins the saved api_base_url (or the default) with a path, adds a
 * bearer token when the activation store yields one, sends an optional JSON body and parses the
 * reply. A 401 becomes UnauthorizedException, and any other non-2xx status becomes an IOException
 * carrying the reply's "error" text. The mappers use get* for required keys, which throw
 * JSONException when a key is absent, and opt* for optional ones, which fall back to empty, false
 * or 0.
 */
package app.analytics

import android.content.Context
import app.model.AccountInfo
import app.model.ActivationResult
import app.model.Catalog
import app.model.DeviceInfo
import app.model.LocationInfo
import app.model.NoticeInfo
import app.model.UpdateInfo
import app.storage.ActivationStore
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/** A WireGuard config and the id of the server it was provisioned on. */
class ConnectionInfo(@JvmField val config: String, @JvmField val serverId: String)

/**
 * The address and place reported by the ip call; city and country are empty strings when the reply
 * leaves them out.
 */
class IpInfo(@JvmField val ip: String, @JvmField val city: String, @JvmField val country: String)

/** The API refused the stored activation (HTTP 401). */
class UnauthorizedException(message: String? = null) : IOException(message)

/**
 * The provider's API. The base URL is the api_base_url setting; a stored activation token goes
 * with every request. Calls block, so they run off the main thread.
 */
class ApiClient(context: Context) {
    /**
     * Read on each request rather than cached, so a changed api_base_url applies to the very next
     * call.
     */
    private val settings = context.getSharedPreferences("xs_vpn_preferences", Context.MODE_PRIVATE)
    /**
     * Source of the bearer token; it is read again for every request, so clearing the activation
     * takes effect immediately.
     */
    private val activation = ActivationStore(context)

    fun fetchCatalog(): Catalog {
        val json = request("GET", "/v1/catalog", null)
        // A missing update block gives null, but a block lacking version_name, version_code or url
        // throws and fails the whole catalog call.
        val update = json.optJSONObject("update")?.let {
            UpdateInfo(
                it.getString("version_name"), it.getInt("version_code"), it.getString("url"), it.optString("host"),
                it.optInt("min_sdk"), it.optInt("max_sdk"), it.optString("notes"), it.optBoolean("mandatory"),
                it.optString("sha256")
            )
        }
        val notice = json.optJSONObject("notice")?.let {
            NoticeInfo(
                it.optString("id"), it.optBoolean("active"), it.optString("title"), it.optString("title_en"),
                it.optString("message"), it.optString("message_en")
            )
        }
        // servers is required; a missing array, or an element without an id, fails the call
        // instead of yielding an empty list.
        return Catalog(objects(json.getJSONArray("servers")).map(::location), update, notice)
    }

    /** allowWarmup asks for a freshly provisioned node instead of the location's usual one. */
    fun fetchConfig(server: LocationInfo, allowWarmup: Boolean): ConnectionInfo {
        // location_id is the chosen location's id, and fresh carries allowWarmup as sent.
        val json = request("POST", "/v1/config", JSONObject().put("location_id", server.id).put("fresh", allowWarmup))
        // server_id is optional and reads as an empty string when absent.
        return ConnectionInfo(json.getString("config"), json.optString("server_id"))
    }

    fun activate(code: String): ActivationResult {
        val json = request("POST", "/v1/activate", JSONObject().put("code", code))
        // isNull is true both for a JSON null and for a missing key, so either gives a null
        // daysRemaining.
        return ActivationResult(
            json.getString("token"), json.getString("customer_name"), json.getString("expires_at"),
            if (json.isNull("days_remaining")) null else json.getInt("days_remaining")
        )
    }

    /** action is "details" or "revoke_device" (arg: the device id); both answer the account. */
    fun accountAction(action: String, arg: String): AccountInfo {
        // arg always goes out as device_id, even for "details".
        val json = request("POST", "/v1/account", JSONObject().put("action", action).put("device_id", arg))
        // A reply without devices gives an empty list.
        val devices = objects(json.optJSONArray("devices") ?: JSONArray()).map {
            DeviceInfo(it.getString("device_id"), it.optString("name"), it.optBoolean("current"))
        }
        // days_left is null when absent or null, max_devices is 0 when absent, and the text fields
        // are empty.
        return AccountInfo(
            json.optString("device_name"), json.optBoolean("expired"),
            if (json.isNull("days_left")) null else json.getInt("days_left"),
            json.optString("expires_at"), devices, json.optInt("max_devices")
        )
    }

    fun fetchIpInfo(): IpInfo {
        val json = request("GET", "/v1/ip", null)
        return IpInfo(json.getString("ip"), json.optString("city"), json.optString("country"))
    }

    /** True when the API answers its health check; any failure reads as false. */
    fun checkHealth(): Boolean = runCatching { request("GET", "/v1/health", null) }.isSuccess

    /**
     * Sends one request and returns the parsed 2xx body, or an empty object when that body is
     * blank; it throws on any other status.
     */
    private fun request(method: String, path: String, body: JSONObject?): JSONObject {
        // The default is used only when the key is missing, not when it holds an empty string.
        val base = settings.getString("api_base_url", null) ?: DEFAULT_BASE_URL
        val connection = URL(base.trimEnd('/') + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            // A timeout raises an IOException, which checkHealth reports as false.
            connection.connectTimeout = 8000
            connection.readTimeout = 8000
            connection.useCaches = false
            connection.setRequestProperty("Accept", "application/json")
            // Without a stored token the request goes out without Authorization, as in free mode.
            activation.readToken()?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // doOutput has to be set before the output stream is opened, or the body could not
                // be written.
                connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            // Reading the status is what sends the request and waits for the reply.
            val code = connection.responseCode
            // errorStream can be null for an empty error reply, which the ?. chain below turns
            // into blank text.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            // A non-blank body that is not a JSON object throws JSONException here, before the
            // status is checked.
            val json = if (text.isBlank()) JSONObject() else JSONObject(text)
            // For example, a 503 with an empty body gives the message "HTTP 503".
            val error = json.optString("error").ifBlank { "HTTP $code" }
            // The 401 check comes before the generic one, so callers can tell a refused activation
            // apart; the config flow clears both stores on it.
            if (code == 401) throw UnauthorizedException(error)
            if (code !in 200..299) throw IOException(error)
            return json
        } finally {
            // Runs on every path, including the throws above.
            connection.disconnect()
        }
    }

    /**
     * enabled defaults to true and port to 51820 when absent; score is null only when the key is
     * missing, and balanced, smart and nodesHash keep their constructor defaults.
     */
    private fun location(json: JSONObject) = LocationInfo(
        id = json.getString("id"), country = json.optString("country"), city = json.optString("city"),
        countryEn = json.optString("country_en"), cityEn = json.optString("city_en"), flag = json.optString("flag"),
        countryCode = json.optString("country_code"), endpoint = json.optString("endpoint"),
        score = if (json.has("score")) json.getInt("score") else null,
        requiresActivation = json.optBoolean("requires_activation"), enabled = json.optBoolean("enabled", true),
        revision = json.optInt("revision"), port = json.optInt("port", 51820)
    )

    /**
     * getJSONObject throws when an element is not an object.
     */
    private fun objects(array: JSONArray) = (0 until array.length()).map { array.getJSONObject(it) }

    companion object {
        /**
         * Used whenever api_base_url is unset.
         */
        const val DEFAULT_BASE_URL = "https://api.nimbus-vpn.example"
    }
}
