package app.main

import com.seldatro.vpn.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ApiResultDispatcher(
    private val activity: MainActivity,
    private val forceRefresh: Boolean
) {

    suspend fun dispatch() {

        // Errors from fetchCatalog are caught, so exactly one of the two branches below runs.
        val result = runCatching {
            activity.api.fetchCatalog()
        }

        result.onSuccess { servers ->

            withContext(Dispatchers.Main) {
                serverListRefresher(
                    activity,
                    servers,
                    forceRefresh
                )
            }

        }

        result.onFailure { error ->

            withContext(Dispatchers.Main) {
                activationErrorHandler(
                    error,
                    activity,
                    forceRefresh
                )
            }

        }
    }
}
