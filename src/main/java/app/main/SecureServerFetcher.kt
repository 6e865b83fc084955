/*
 * Gets connection settings for one location, checking the secure store first and falling back to
 * the API. The result goes to ConfigResultCoroutine on the main dispatcher. A fetched config is
 * written to the store before it is returned, so later calls with the same id and revision find it
 * in the store.
 */
package app.main

import app.analytics.ConnectionInfo
import app.model.LocationInfo
import app.results.Outcome
import app.storage.StoredServer
import com.seldatro.vpn.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SecureServerFetcher(
    private val activity: MainActivity,
    private val server: LocationInfo
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = fetch()

    suspend fun fetch() {
        val connectionInfo = runCatching {

            val cached: StoredServer? = activity.secureStore.findServer(
                server.id,
                server.revision
            )

            // A cached entry skips the network entirely; lookup and save are keyed by id and revision.
            if (cached != null) {

                ConnectionInfo(
                    config = cached.config,
                    serverId = cached.serverId
                )

            } else {

                val remote = activity.api.fetchConfig(
                    server,
                    allowWarmup = false
                )

                // If saving throws, runCatching fails as a whole and the fetched config is
                // reported as an error instead of being delivered.
                activity.secureStore.save(
                    server.revision,
                    server.id,
                    remote.config,
                    remote.serverId
                )

                remote
            }

        }

        // Outcome.of receives the value on success and the exception on failure; the other
        // argument is null.
        withContext(Dispatchers.Main) {
            (ConfigResultCoroutine(
                Outcome.of(connectionInfo.getOrNull(), connectionInfo.exceptionOrNull()),
                activity,
                server, null
            ) as suspend CoroutineScope.() -> Unit)(this)
        }
    }
}
