package app.main

import android.app.AlertDialog
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.wireguard.android.backend.Tunnel
import com.seldatro.vpn.MainActivity
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun buildDiagnostics(activity: MainActivity, dialog: AlertDialog) {
    val lines = mutableListOf<String>()
    val conn = activity.getSystemService(ConnectivityManager::class.java)
    val active = conn?.activeNetwork
    val caps = active?.let { conn?.getNetworkCapabilities(it) }
    // Both flags read false when there is no active network or no capabilities.
    val online = caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    val validated = caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true
    lines += (if (online) "✅" else "❌") + " Internet" + if (validated) " (validated)" else ""

    // Only a lookup that throws counts as failed; a missing address shows as empty text.
    val dns = runCatching { InetAddress.getByName("nimbus-vpn.example").hostAddress.orEmpty() }
    lines += (if (dns.isSuccess) "✅" else "❌") + " DNS: " + dns.fold({ it }, { "failed" })

    val catalogResult = runCatching { activity.api.fetchCatalog() }
    lines += (if (catalogResult.isSuccess) "✅" else "❌") + " Nimbus API: " +
        catalogResult.fold({ "${it.servers.size} servers" }, { it.message ?: "failed" })

    // Only activated installs query account details; null means free mode, not failure.
    val accountResult = if (activity.activationStore.readToken() != null) {
        runCatching { activity.api.accountAction("details", "") }
    } else null
    val account = accountResult?.fold({ info -> (if (info.expired) "expired" else "active") }, { it.message ?: "failed" })
    lines += if (accountResult == null) "ℹ️ Activation: free mode" else "${if (accountResult.isSuccess) "✅" else "❌"} Activation: $account"

    // If the state query throws, the tunnel is reported as DOWN.
    val state = runCatching { activity.controller.currentState() }.getOrElse { Tunnel.State.DOWN }
    lines += (if (state == Tunnel.State.UP) "✅" else "ℹ️") + " VPN: ${state.name}"

    // Latency is skipped, not marked failed, when no server host is selected.
    val host = activity.selectedServer?.endpoint
    if (!host.isNullOrBlank()) {
        val ping = activity.pingHost(host)
        lines += (if (ping != null) "✅" else "❌") + " Server latency: ${ping?.let { "$it ms" } ?: "failed"}"
    }

    val report = lines.joinToString("\n")
    withContext(Dispatchers.Main, DiagnosticsResultCoroutine(dialog, activity, report, null) as suspend CoroutineScope.() -> Unit)
}
