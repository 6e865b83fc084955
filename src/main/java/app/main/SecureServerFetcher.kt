package app.main

import app.analytics.ConnectionInfo
import app.storage.StoredServer
import com.seldatro.vpn.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SecureServerFetcher(
    private val activity: MainActivity,
    private val server: ServerInfo
) {

    suspend fun fetch() {
        // A failed store lookup, fetch or save becomes a failed result handed on, never thrown
        // here.
        val connectionInfo = runCatching {

            val cached: StoredServer? = activity.secureStore.find(
                server.country,
                server.id
            )

            // A cached entry skips the network entirely; lookup takes country then id, save takes
            // id then country.
            if (cached != null) {

                ConnectionInfo(
                    host = cached.host,
                    token = cached.token
                )

            } else {

                val remote = activity.api.fetchConfig(
                    server,
                    allowWarmup = false
                )

                // If saving throws, the fetched config is discarded and the whole result fails.
                activity.secureStore.save(
                    server.id,
                    server.country,
                    remote.host,
                    remote.token
                )

                remote
            }

        }

        withContext(Dispatchers.Main) {
            connectContinuation2(
                connectionInfo,
                activity,
                server
            )
        }
    }
}
