package app.storage

import android.content.Context
import android.content.SharedPreferences

/** A saved WireGuard config and the server it was provisioned on. */
class StoredServer(@JvmField val config: String, @JvmField val serverId: String)

/** Saved configs, one per location id, each valid only for the catalog revision it was saved under. */
class LocationStore(context: Context) {
    @JvmField val prefs: SharedPreferences = context.getSharedPreferences("xs_vpn_locations", Context.MODE_PRIVATE)

    fun findServer(id: String, revision: Int): StoredServer? {
        if (prefs.getInt("rev_$id", -1) != revision) return null
        val config = prefs.getString("config_$id", null) ?: return null
        return StoredServer(config, prefs.getString("server_$id", "").orEmpty())
    }

    fun save(revision: Int, id: String, config: String, serverId: String) {
        prefs.edit().putInt("rev_$id", revision).putString("config_$id", config).putString("server_$id", serverId).apply()
    }
}
