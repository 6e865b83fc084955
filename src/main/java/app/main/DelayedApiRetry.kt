/*
 * Looks up IP info with up to two delayed attempts and hands the result, wrapped in a
 * Ref.ObjectRef, to ExitInfoUpdater on the main dispatcher.
 */
package app.main

import com.seldatro.vpn.MainActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class DelayedApiRetry(
    private val activity: MainActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {

        // An exception and a null return both become null here, so either one sends control to the
        // retry branch; the first call starts after 1500 ms.
        val first = runCatching {
            delay(1500)
            activity.api.fetchIpInfo()
        }.getOrNull()

        if (first != null) {

            withContext(Dispatchers.Main) {
                (ExitInfoUpdater(
                    Ref.ObjectRef<Any?>().apply { element = first },
                    activity, null
                ) as suspend CoroutineScope.() -> Unit)(this)
            }

        } else {

            // Second attempt after a longer pause; its result is passed on even when empty
            val second = runCatching {
                // With both pauses, the second call starts at least 3500 ms after run begins.
                delay(2000)
                activity.api.fetchIpInfo()
            }.getOrNull()

            withContext(Dispatchers.Main) {

                (ExitInfoUpdater(
                    Ref.ObjectRef<Any?>().apply { element = second },
                    activity, null
                ) as suspend CoroutineScope.() -> Unit)(this)

            }
        }
    }
}
