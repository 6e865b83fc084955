/*
 * Fetches the server catalog off the main thread, then switches to the main dispatcher. On success
 * it passes the server list to ServerListRefresher, and on failure it passes the thrown error to
 * ActivationErrorHandler, with showErrors forwarded either way.
 */
package app.main

import com.seldatro.vpn.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ApiResultDispatcher(
    private val activity: MainActivity,
    private val showErrors: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = dispatch()

    suspend fun dispatch() {

        // Only one of the two branches below runs, so each fetch leads to exactly one main-thread
        // handler.
        val result = runCatching {
            activity.api.fetchCatalog()
        }

        result.onSuccess { servers ->

            withContext(Dispatchers.Main) {
                (ServerListRefresher(
                    activity,
                    servers,
                    showErrors, null
                ) as suspend CoroutineScope.() -> Unit)(this)
            }

        }

        result.onFailure { error ->

            withContext(Dispatchers.Main) {
                (ActivationErrorHandler(
                    error,
                    activity,
                    showErrors, null
                ) as suspend CoroutineScope.() -> Unit)(this)
            }

        }
    }
}
