/*
 * Probes every server in activity.servers at the same time through ResolveServerCoroutine and
 * keeps the ones that returned a latency. It then passes the name-to-latency map to
 * SelectFastestServerCoroutine on the main dispatcher.
 */
package app.main

import com.seldatro.vpn.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class ServerLatencyLoader(
    private val activity: MainActivity,
    private val selectFastest: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = load()

    suspend fun load() {

        val servers = activity.servers

        // coroutineScope waits for every probe; if any probe throws, the others are cancelled and
        // load exits before the main-thread step.
        val results = coroutineScope {
            servers.map { server ->
                async {
                    (ResolveServerCoroutine(activity, server, null) as suspend CoroutineScope.() -> Pair<String, Long?>)(this)
                }
            }.awaitAll()
        }

        // Example: (A,40), (B,null), (C,25) gives {A=40, C=25}; if a name repeats, its last
        // latency wins.
        val latencies = results
            .mapNotNull { (name, ping) ->
                ping?.let { name to it }
            }
            .toMap()

        withContext(Dispatchers.Main) {
            (SelectFastestServerCoroutine(activity, latencies, selectFastest, null) as suspend CoroutineScope.() -> Unit)(this)
        }
    }
}
