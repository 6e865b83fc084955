/*
 * Main screen of a WireGuard-based VPN client: it loads the server list, shows it as grouped and
 * filterable rows, connects and disconnects the tunnel, and handles activation codes, usage
 * statistics and the settings pages. Background work runs as coroutines on Dispatchers.IO and
 * reports back through this activity's public members. For example, refreshServers fills
 * `servers`, and the render methods rebuild every row from `servers`, `latencyCache`, the saved
 * favorites and `selectedServer`. A connect passes through toggleConnection, SecureServerFetcher
 * and connectWithConfig, with the `connecting` flag blocking repeat taps. Views are looked up by
 * id on each call, so setContentView in onCreate must run before any of these methods.
 */
package com.seldatro.vpn

import android.app.AlertDialog
import android.app.StatusBarManager
import android.content.ComponentName
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.addCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope

import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.wireguard.android.backend.Tunnel
import com.seldatro.vpn.ui.PowerButtonView
import com.seldatro.vpn.vpn.QuickSettingsTileService

import app.main.LogDisconnectCoroutine
import app.main.connectTunnel
import app.main.AnalyticsDisableTask
import app.main.DeviceListClickListener
import app.main.MainMenuClickListener
import app.main.disconnectTunnel
import app.main.DelayedApiRetry
import app.main.InputDialogShowListener
import app.main.ServerSearchWatcher
import app.main.LogConnectFailureCoroutine
import app.main.SecureServerFetcher
import app.main.ServerLatencyLoader
import app.main.ServerClickListener
import app.main.showActivationDetails
import app.main.QuickTileResultConsumer
import app.main.TunnelStateListener
import app.main.ApiResultDispatcher
import app.main.MainActivityTask
import app.main.QrScanCallback
import app.main.StatsUpdater

import app.model.AccountInfo
import app.model.LocationInfo

import app.analytics.VpnAnalytics
import app.analytics.ApiClient
import app.analytics.ConnectionInfo

import app.storage.ActivationStore
import app.storage.LocationStore
import app.storage.AppPreferences

import app.encoding.ApkUpdateUtil

import app.security.FingerprintUtil

import app.vpn.WireGuardController

import java.net.InetAddress
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.WeekFields
import java.util.Locale
import java.util.function.Consumer
import java.util.regex.Pattern

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Single screen whose four pages (home, servers, stats, settings) are views in one layout,
 * switched by showPage rather than by separate activities.
 */
class MainActivity : AppCompatActivity() {
    lateinit var api: ApiClient
    lateinit var analytics: VpnAnalytics
    lateinit var activationStore: ActivationStore
    lateinit var secureStore: LocationStore
    lateinit var controller: WireGuardController
    /**
     * Connection settings kept for a later step; nothing in this class reads or writes it.
     */
    @JvmField
    var pendingConnection: ConnectionInfo? = null
    lateinit var appPreferences: AppPreferences
    /**
     * Location chosen by the user or restored elsewhere; stays null until a server is picked, and
     * toggleConnection refuses to connect while it is null.
     */
    @JvmField
    var selectedServer: LocationInfo? = null
    /**
     * Current server list. It starts empty, and every render method, buildAutoLocation and
     * connectFromTileIfReady treat an empty list as "not loaded yet".
     */
    @JvmField
    var servers: List<LocationInfo> = emptyList()
    /**
     * Measured ping in milliseconds keyed by server id. Servers that have never been measured have
     * no entry, and sorting treats them as Long.MAX_VALUE so they come last.
     */
    @JvmField
    val latencyCache = mutableMapOf<String, Long>()
    /**
     * Country codes of the groups the user has opened; one set serves both the quick list and the
     * full list.
     */
    @JvmField
    val expandedGroups = mutableSetOf<String>()
    /**
     * UI preferences file, opened on first use. It holds favorites, location_id, connected_at, the
     * stats counters and the quick tile flag.
     */
    val preferencesLazy = lazy { getSharedPreferences("xs_vpn_ui", MODE_PRIVATE) }
    val prefs get() = preferencesLazy.value
    /**
     * Handler on the main looper, so runnables posted through it may touch views.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * True while a connect or disconnect is in progress; toggleConnection returns early while it
     * is set.
     */
    @JvmField
    var connecting = false
    @JvmField
    var pendingConnect = false
    /**
     * Set from the launch or new intent extra when the quick settings tile opened the app;
     * consumed once by connectFromTileIfReady.
     */
    var connectFromTile = false
    var quickTilePrompted = false
    var currentPage = defaultPage
    /**
     * List filter: 0 shows all servers, 1 sorts by measured latency, 2 shows favorites only. The
     * order matches the three labels in selectFilter.
     */
    var serverFilter = 0
    /**
     * Statistics period: 0 today, 1 this week, 2 this month. updateStats and getStatsPeriodKey use
     * this mapping.
     */
    @JvmField
    var statsPeriod = 0
    /**
     * Wall-clock milliseconds when the tunnel came up; 0 or less means unknown, and formatUptime
     * then shows zeros.
     */
    @JvmField
    var connectedAt = 0L
    /**
     * Guards measureFastest against overlapping runs. While it is set, rows without a latency show
     * "..." instead of a dash.
     */
    @JvmField
    var pingInProgress = false
    @JvmField
    var lastTxBytes = 0L
    @JvmField
    var lastRxBytes = 0L
    @JvmField val vpnPermissionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), QrScanCallback(this) as ActivityResultCallback<ActivityResult>)
    @JvmField val notificationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {}
    /**
     * Scanner result handler. The code is extracted before the blank check, but a cancelled or
     * empty scan still returns silently. Only a non-blank scan that fails the activation pattern
     * shows the invalid QR error.
     */
    val qrScanLauncher = registerForActivityResult(ScanContract()) { result ->
        val scannedCode = extractActivationCode(result.contents.orEmpty())
        if (result.contents.isNullOrBlank()) return@registerForActivityResult
        if (scannedCode == null) {
            showError(getString(R.string.invalid_qr))
        } else {
            showActivationDialog(scannedCode, activationStore.readToken() != null)
        }
    }

    /**
     * Self-rescheduling runnable: each run reposts itself one second later. The button's uptime
     * text is refreshed only while the tunnel is up, but polling goes on while it is down.
     */
    val clockTick = object : Runnable {
        override fun run() {
            val connected = controller.currentState() == Tunnel.State.UP
            if (connected) {
                findViewById<PowerButtonView>(R.id.connectButton).setState(connected, connecting, formatUptime())
            }
            mainHandler.postDelayed(this, 1000L)
        }
    }
    val statsTicker = StatsUpdater(this)

    /**
     * Formats time since connectedAt as HH:MM:SS. For example, 3,725,000 ms elapsed gives 3725 s,
     * which is 1 h, 2 min and 5 s, so "01:02:05". Hours are not wrapped at 24, so long sessions
     * show values such as "27:00:00".
     */
    fun formatUptime(): String {
        if (connectedAt <= 0L) return "00:00:00"
        // Elapsed time never goes below zero
        val elapsed = (System.currentTimeMillis() - connectedAt).coerceAtLeast(0L)
        val totalSeconds = elapsed / 1000L
        return String.format(
            Locale.US,
            "%02d:%02d:%02d",
            totalSeconds / 3600L,
            totalSeconds / 60L % 60L,
            totalSeconds % 60L
        )
    }

    /**
     * Builds every helper and click handler, restores the connection display, then starts the
     * stats ticker, a background analytics task and a quiet server refresh whose errors show no
     * dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // appPreferences is assigned before super.onCreate, so it is already set when the base
        // class runs its setup.
        appPreferences = AppPreferences(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Light system bars (dark icons) are requested only outside night mode, so the icons stay
        // readable against the surface and navy colors set below.
        val isNightMode = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        WindowInsetsControllerCompat(window, window.decorView).let { insetsController ->
            insetsController.isAppearanceLightStatusBars = !isNightMode
            insetsController.isAppearanceLightNavigationBars = !isNightMode
        }
        window.statusBarColor = getColor(R.color.surface)
        window.navigationBarColor = getColor(R.color.navy_deep)
        api = ApiClient(this)
        analytics = VpnAnalytics(this)
        activationStore = ActivationStore(this)
        secureStore = LocationStore(this)
        controller = WireGuardController(this, TunnelStateListener(this))
        // A tile launch only sets the flag here; the connect itself waits until servers are loaded
        // (see connectFromTileIfReady).
        connectFromTile = intent.getBooleanExtra("com.seldatro.vpn.extra.CONNECT_FROM_TILE", false)

        findViewById<PowerButtonView>(R.id.connectButton).setOnClickListener { toggleConnection() }
        // Several menu rows share MainMenuClickListener and differ only by the number passed with
        // the activity.
        findViewById<View>(R.id.fastestButton).setOnClickListener(MainMenuClickListener(this, 11))
        findViewById<View>(R.id.menuButton).setOnClickListener { showPage(1) }
        findViewById<View>(R.id.membershipButton).setOnClickListener { showUnlockDialog() }
        findViewById<View>(R.id.closeServersButton).setOnClickListener { showPage(defaultPage) }
        findViewById<View>(R.id.navHome).setOnClickListener { showPage(defaultPage) }
        findViewById<View>(R.id.navServers).setOnClickListener { showPage(1) }
        findViewById<View>(R.id.navStats).setOnClickListener { showPage(2) }
        findViewById<View>(R.id.navSettings).setOnClickListener { showPage(3) }
        findViewById<View>(R.id.refreshButton).setOnClickListener { refreshServers(true) }
        findViewById<View>(R.id.activationButton).setOnClickListener { showActivationDialog("", activationStore.readToken() != null) }
        findViewById<View>(R.id.aboutButton).setOnClickListener(MainMenuClickListener(this, 2))
        findViewById<View>(R.id.helpButton).setOnClickListener(MainMenuClickListener(this, 3))
        findViewById<View>(R.id.diagnosticsButton).setOnClickListener(MainMenuClickListener(this, 4))
        findViewById<View>(R.id.notificationSettings).setOnClickListener(MainMenuClickListener(this, 5))
        findViewById<View>(R.id.quickTileSettings).setOnClickListener { addQuickTile(manual = true) }
        findViewById<View>(R.id.generalSettings).setOnClickListener(MainMenuClickListener(this, 7))
        findViewById<View>(R.id.killSwitchRow).setOnClickListener { showKillSwitchInfo() }
        // Tapping the switch flips it visually, so showKillSwitchInfo resets it to the real system
        // state before showing its dialog.
        findViewById<SwitchCompat>(R.id.killSwitch).setOnClickListener { showKillSwitchInfo() }
        findViewById<View>(R.id.filterAll).setOnClickListener { selectFilter(0) }
        findViewById<View>(R.id.filterClosest).setOnClickListener { selectFilter(1) }
        findViewById<View>(R.id.filterFavorites).setOnClickListener { selectFilter(2) }
        // The period buttons set statsPeriod before updateStats, which reads it both to highlight
        // the label and to choose the storage keys.
        findViewById<View>(R.id.statsToday).setOnClickListener { statsPeriod = 0; updateStats() }
        findViewById<View>(R.id.statsWeek).setOnClickListener { statsPeriod = 1; updateStats() }
        findViewById<View>(R.id.statsMonth).setOnClickListener { statsPeriod = 2; updateStats() }
        findViewById<EditText>(R.id.serverSearch).addTextChangedListener(ServerSearchWatcher(this, 2))
        updateGeneralSummary()
        // A failing state query is treated as DOWN, so a backend error still leaves a usable
        // disconnected screen.
        val state = try { controller.currentState() } catch (_: Throwable) { Tunnel.State.DOWN }
        if (state == Tunnel.State.UP) {
            // Restores the saved start time so the uptime counter carries on across activity
            // restarts; if none was saved, counting starts from now.
            connectedAt = prefs.getLong("connected_at", System.currentTimeMillis())
            refreshExitIp()
        }
        updateConnectionUi(state)
        showPage(defaultPage)
        mainHandler.post(statsTicker)
        lifecycleScope.launch(Dispatchers.IO, block = AnalyticsDisableTask(this, null) as suspend CoroutineScope.() -> Unit)
        // Back returns to the home page from any other page and closes the activity only from
        // home.
        onBackPressedDispatcher.addCallback(this) { if (currentPage != defaultPage) showPage(defaultPage) else finish() }
        refreshServers(showErrors = false)
        window.decorView.post(MainActivityTask(this, 1))
    }

    /**
     * On each return to the foreground it checks for a downloaded update, refreshes the kill
     * switch row from system settings, and on Android 13 and later may post the quick tile prompt.
     */
    override fun onResume() {
        super.onResume()
        // Offer to install a pending APK update
        val updatePrefs = getSharedPreferences("xstream_vpn_update", MODE_PRIVATE)
        val pendingApk = updatePrefs.getString("pending_apk", null)
        if (pendingApk != null) {
            val pendingSha = updatePrefs.getString("pending_sha256", "").orEmpty()
            val pendingCode = updatePrefs.getInt("pending_version_code", 0)
            // An update is offered only with a valid fingerprint and a version code above 18; any
            // other pending file is deleted. From Android 8, if the app may not request package
            // installs, nothing happens and the file is kept for a later resume.
            if (FingerprintUtil.isValid(pendingSha) && pendingCode > 18) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || packageManager.canRequestPackageInstalls()) {
                    ApkUpdateUtil.openDownloadedApk(this, pendingApk, pendingSha, pendingCode)
                }
            } else {
                ApkUpdateUtil.deletePendingApk(this, pendingApk)
            }
        }
        val alwaysOn = isAlwaysOnVpnEnabled()
        // The kill switch display reflects only the system always-on VPN setting; this screen
        // never changes that setting itself.
        findViewById<SwitchCompat>(R.id.killSwitch).isChecked = alwaysOn
        findViewById<TextView>(R.id.killSwitchSummary).setText(if (alwaysOn) R.string.kill_switch_enabled_summary else R.string.kill_switch_summary)
        if (!quickTilePrompted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            quickTilePrompted = true
            // The in-memory flag limits the check to once per activity instance, and the saved
            // flag limits the prompt to once until app data is cleared. The flag is saved before
            // the prompt is posted, so a dismissed or failed prompt is not repeated. Task 0 runs
            // addQuickTile(false): the prompt is automatic, so its result and failures show no toast.
            if (!prefs.getBoolean("quick_tile_prompted_v1", false)) {
                prefs.edit().putBoolean("quick_tile_prompted_v1", true).apply()
                window.decorView.post(MainActivityTask(this, 0))
            }
        }
    }

    /**
     * Stops the stats ticker so it no longer runs after the activity is destroyed.
     */
    override fun onDestroy() { mainHandler.removeCallbacks(statsTicker); super.onDestroy() }

    /**
     * Handles intents delivered to an existing instance. setIntent makes later getIntent calls see
     * the new intent, and a tile request may connect at once if servers are already loaded.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (intent.getBooleanExtra("com.seldatro.vpn.extra.CONNECT_FROM_TILE", false)) {
            connectFromTile = true
            connectFromTileIfReady()
        }
        handleIntentData(intent)
    }

    /**
     * Waits 2.5 s, asks the API health check, and if that fails waits another 1.5 s and asks once
     * more. In the worst case that is about 4 s plus the time of two checks.
     */
    suspend fun waitForConnectivity(): Boolean {
        delay(2500L)
        if (api.checkHealth()) return true
        delay(1500L)
        return api.checkHealth()
    }

    /**
     * Blocks until the system ping finishes, so callers must run it off the main thread. Any
     * failure, including an unresolvable host, comes back as null through runCatching.
     */
    fun pingHost(host: String): Long? {
        if (host.isBlank()) return null
        return runCatching {
            // Resolving first makes an unknown host throw before the process starts; the timer
            // also starts after resolution, so DNS time is not counted in the fallback.
            InetAddress.getByName(host)
            val startedAt = System.nanoTime()
            // One echo with a 2-second wait; output and errors are merged so a single read
            // captures both.
            val process = ProcessBuilder("/system/bin/ping", "-c", "1", "-W", "2", host)
                .redirectErrorStream(true)
                .start()
            val output = process.inputStream.bufferedReader().use { it.readText() }
            // A non-zero exit means no reply, reported as null rather than a time.
            if (process.waitFor() != 0) return@runCatching null
            // Takes the reported round trip and truncates it: "time=23.7" gives 23 and "time<1"
            // gives 1. If the output has no time field, the process duration in milliseconds is
            // used, and it is never below 1.
            val measured = Regex("time[=<]([0-9.]+)").find(output)
                ?.groupValues
                ?.get(1)
                ?.toDoubleOrNull()
                ?.toLong()
            // Fall back to the wall-clock duration of the ping process
            measured ?: ((System.nanoTime() - startedAt) / 1_000_000L).coerceAtLeast(1L)
        }.getOrNull()
    }

    /**
     * Asks the system to add the quick settings tile. Below Android 13 it always shows the
     * manual-add toast, even for the automatic call, since the API does not exist there. When the
     * status bar service is missing, only a manual request shows the failure toast.
     */
    fun addQuickTile(manual: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Toast.makeText(this, R.string.quick_tile_manual_add, Toast.LENGTH_LONG).show()
            return
        }
        val statusBarManager = getSystemService(StatusBarManager::class.java)
        if (statusBarManager == null) {
            if (manual) Toast.makeText(this, R.string.quick_tile_add_failed, Toast.LENGTH_LONG).show()
            return
        }
        statusBarManager.requestAddTileService(
            ComponentName(this, QuickSettingsTileService::class.java),
            getString(R.string.quick_tile_label),
            Icon.createWithResource(this, R.drawable.ic_power),
            mainExecutor,
            QuickTileResultConsumer(this, manual) as Consumer<Int>
        )
    }

    /**
     * Shows the updating hint at once, then loads on IO; showErrors decides whether a failure
     * shows a dialog.
     */
    fun refreshServers(showErrors: Boolean) {
        setStatusHint(getString(R.string.updating_servers))
        lifecycleScope.launch(Dispatchers.IO, block = ApiResultDispatcher(this, showErrors))
    }

    /**
     * Redraws both location lists and the version label together, for callers whose change affects
     * both lists.
     */
    fun refreshLists() {
        renderQuickLocations()
        renderAllLocations()
        findViewById<TextView>(R.id.versionText).text = getString(R.string.version_format, "2.2.0")
    }

    /**
     * Quick list: the smart row first, then at most five country groups. Countries are taken in
     * order of first appearance in `servers`, because groupBy keeps insertion order. Groups start
     * collapsed unless opened by the user.
     */
    fun renderQuickLocations() {
        val container = findViewById<LinearLayout>(R.id.quickLocationList)
        container.removeAllViews()
        buildAutoLocation()?.let { addServerRow(container, it, group = true, child = false) }
        val groups = servers.groupBy { it.countryCode }.toList()
        groups.take(5).forEach { (region, regionServers) ->
            addLocationGroup(container, region, regionServers, expanded = false) {
                renderQuickLocations()
            }
        }
    }

    /**
     * Full list: applies the search text and filter, optionally sorts by latency, adds the smart
     * row when it matches, then one group per country. When no row is left, it adds a centered
     * message instead.
     */
    fun renderAllLocations() {
        val container = findViewById<LinearLayout>(R.id.allLocationList)
        container.removeAllViews()
        val query = findViewById<EditText>(R.id.serverSearch).text.toString().trim()
        val favs = getFavorites()
        // The search matches the localized country and city names from
        // getServerCountry/getServerCity, so results follow the chosen app language.
        var visible = servers.filter { server ->
            val matchesSearch = query.isBlank() ||
                getServerCountry(server).contains(query, ignoreCase = true) ||
                getServerCity(server).contains(query, ignoreCase = true)
            val matchesFavorite = serverFilter != 2 || server.id in favs
            matchesSearch && matchesFavorite
        }
        // Sorting before grouping orders the country groups by their fastest measured server;
        // unmeasured servers fall to the end.
        if (serverFilter == 1) visible = visible.sortedBy { latencyCache[it.id] ?: Long.MAX_VALUE }
        // The smart row is hidden on the favorites filter, and during a search it shows only if
        // the query matches its own label or hint.
        val showAuto = buildAutoLocation()?.takeIf {
            serverFilter != 2 &&
                (query.isBlank() ||
                    getString(R.string.smart_mode).contains(query, ignoreCase = true) ||
                    getString(R.string.smart_mode_hint).contains(query, ignoreCase = true))
        }
        showAuto?.let { addServerRow(container, it, group = false, child = false) }
        visible.groupBy { it.countryCode }.forEach { (region, regionServers) ->
            addLocationGroup(container, region, regionServers, expanded = query.isNotBlank()) {
                renderAllLocations()
            }
        }
        if (visible.isEmpty() && showAuto == null) {
            val emptyView = TextView(this).apply {
                text = getString(if (serverFilter == 2) R.string.no_favorites else R.string.no_results)
                setTextColor(getColor(R.color.muted))
                gravity = Gravity.CENTER
                setPadding(12, 48, 12, 48)
            }
            container.addView(emptyView)
        }
    }

    /**
     * Adds one collapsible country header. regionServers must not be empty because first()
     * supplies the flag and name. When open, it also adds a balanced row for the country and then
     * one child row per server.
     */
    fun addLocationGroup(
        container: LinearLayout,
        groupName: String,
        regionServers: List<LocationInfo>,
        expanded: Boolean,
        openGroup: () -> Unit
    ) {
        val row = LayoutInflater.from(this).inflate(R.layout.item_location, container, false)
        val first = regionServers.first()
        // If the group was opened by a search, clicking still toggles expandedGroups, but the
        // group stays open until the query is cleared.
        val openNow = expanded || groupName in expandedGroups
        row.findViewById<TextView>(R.id.itemFlag).text = first.flag
        row.findViewById<TextView>(R.id.itemName).text = getServerCountry(first)
        row.findViewById<TextView>(R.id.itemCity).text = resources.getQuantityString(R.plurals.server_count, regionServers.size, regionServers.size)
        row.findViewById<TextView>(R.id.itemLatency).text = if (openNow) "⌃" else "⌄"
        row.findViewById<TextView>(R.id.itemSignal).setText(if (openNow) R.string.hide_servers else R.string.show_servers)
        row.findViewById<ImageButton>(R.id.itemFavorite).visibility = View.GONE
        row.setOnClickListener {
            // Set add returns false when the code is already present, so the same line both opens
            // and closes the group.
            if (!expandedGroups.add(groupName)) expandedGroups.remove(groupName)
            openGroup()
        }
        container.addView(row)
        if (openNow) {
            addServerRow(container, buildAutoGroup(regionServers), group = false, child = true)
            regionServers.forEach { addServerRow(container, it, group = false, child = true) }
        }
    }

    /**
     * Inflates and fills one location row. The smart and balanced flags choose the texts, `group`
     * marks a row that acts as a group header in the quick list, and `child` indents rows under an
     * open group.
     */
    fun addServerRow(container: LinearLayout, server: LocationInfo, group: Boolean, child: Boolean) {
        val row = LayoutInflater.from(this).inflate(R.layout.item_location, container, false)
        if (selectedServer?.id == server.id) {
            row.setBackgroundResource(R.drawable.bg_dark_row_selected)
        } else {
            row.setBackgroundResource(R.drawable.bg_dark_row)
        }
        // Child rows get 22 extra pixels of padding on each side, so they look nested under the
        // group header.
        if (child) row.setPadding(row.paddingLeft + 22, row.paddingTop, row.paddingRight + 22, row.paddingBottom)
        row.findViewById<TextView>(R.id.itemFlag).text = server.flag
        // Title: smart mode label, country for balanced rows in the quick list, balanced label, or city
        row.findViewById<TextView>(R.id.itemName).text = when {
            server.smart -> getString(R.string.smart_mode)
            server.balanced && group -> getServerCountry(server)
            server.balanced -> getString(R.string.automatic_balanced)
            else -> getServerCity(server)
        }
        // Subtitle: smart mode hint, balanced label or hint, or country
        row.findViewById<TextView>(R.id.itemCity).text = when {
            server.smart -> getString(R.string.smart_mode_hint)
            server.balanced && group -> getString(R.string.automatic_balanced)
            server.balanced -> getString(R.string.automatic_balanced_hint)
            else -> getServerCountry(server)
        }
        // A server that needs activation with no saved token stays listed, but its click opens the
        // unlock dialog instead of selecting it.
        val providerMissingToken = server.requiresActivation && activationStore.readToken() == null
        // Smart mode: best known latency among usable servers, falling back to the seeded score
        // Balanced: best measured latency within the country
        val latency = when {
            // Smart latency is the lowest figure among servers usable now: the measured ping if
            // present, else the server's score. For example, with cache {a: 120} and b scored 90
            // but unmeasured, it shows 90 ms. Servers locked by activation are left out.
            server.smart -> servers
                .filter { !it.requiresActivation || activationStore.readToken() != null }
                .mapNotNull { latencyCache[it.id] ?: it.score?.toLong() }
                .minOrNull()
            // Balanced latency uses only measured pings in the same country; if none were
            // measured, it shows a dash or "...".
            server.balanced -> servers
                .filter { it.countryCode == server.countryCode }
                .mapNotNull { latencyCache[it.id] }
                .minOrNull()
            else -> latencyCache[server.id]
        }
        row.findViewById<TextView>(R.id.itemLatency).text = when {
            latency != null -> "${latency} ms"
            pingInProgress  -> "..."
            else            -> "— ms"
        }
        // Colors by latency: below 80 ms green, 80 to 159 amber, 160 and above red, grey when
        // unknown.
        row.findViewById<TextView>(R.id.itemLatency).setTextColor(getColor(when {
            latency == null -> R.color.muted
            latency < 80    -> R.color.green
            latency < 160   -> R.color.amber
            else            -> R.color.red
        }))
        // The label checks conditions in priority order: locked, selected, available, free. A
        // locked row never shows "selected", even if it is the current selection.
        row.findViewById<TextView>(R.id.itemSignal).text = getString(when {
            providerMissingToken -> R.string.requires_activation
            selectedServer?.id == server.id -> R.string.selected_server
            server.smart || server.requiresActivation -> R.string.available
            else -> R.string.free
        })
        row.findViewById<TextView>(R.id.itemSignal).setTextColor(getColor(if (providerMissingToken) R.color.amber else R.color.muted))
        val favorite = row.findViewById<ImageButton>(R.id.itemFavorite)
        // Only plain server rows get a star; balanced, smart and group rows cannot be favorites.
        favorite.visibility = if (!server.balanced && !group) View.VISIBLE else View.GONE
        favorite.imageTintList = android.content.res.ColorStateList.valueOf(getColor(if (server.id in getFavorites()) R.color.amber else R.color.muted))
        // The click toggles the id in a new set and saves it, then redraws both lists so the star
        // and the favorites filter update together.
        favorite.setOnClickListener {
            val next = getFavorites().toMutableSet()
            if (!next.add(server.id)) next.remove(server.id)
            prefs.edit().putStringSet("favorites", next).apply()
            renderQuickLocations()
            renderAllLocations()
        }
        row.setOnClickListener {
            if (providerMissingToken) {
                showUnlockDialog()
            } else if (group) {
                if (!expandedGroups.add(server.countryCode)) expandedGroups.remove(server.countryCode)
                renderQuickLocations()
                // A group row toggles its country and selects that country's fastest measured
                // server, or the row itself if none matches. The smart row has country code "*",
                // which no server has, so clicking it selects the smart entry itself.
                ServerClickListener(false, this, servers.filter { it.countryCode == server.countryCode }.minByOrNull { latencyCache[it.id] ?: Long.MAX_VALUE } ?: server, true).onClick(it)
            } else {
                ServerClickListener(false, this, server, true).onClick(it)
            }
        }
        container.addView(row)
    }

    /**
     * Starts a latency run unless one is already going or the list is empty. selectFastest is
     * passed to the loader, and refreshLists runs first so the rows show "..." while waiting.
     */
    fun measureFastest(selectFastest: Boolean) {
        if (servers.isEmpty()) {
            showError(getString(R.string.no_servers))
            return
        }
        if (pingInProgress) return
        pingInProgress = true
        findViewById<TextView>(R.id.fastestButton).setText(R.string.measuring_ping)
        refreshLists()
        lifecycleScope.launch(Dispatchers.IO, block = ServerLatencyLoader(this, selectFastest))
    }
    
    /**
     * Runs at most once per tile request: it needs loaded servers, clears the flag before acting,
     * and toggles only when the tunnel is not already up, so a tile tap never disconnects.
     */
    fun connectFromTileIfReady() {
        if (!connectFromTile || servers.isEmpty()) return
        connectFromTile = false
        val state = try { controller.currentState() } catch (_: Throwable) { Tunnel.State.DOWN }
        if (state != Tunnel.State.UP) toggleConnection()
    }

    /**
     * Saves the choice and redraws the lists. manual_server_selection is false for balanced
     * entries, smart included, and true for a single server.
     */
    fun selectServer(server: LocationInfo) {
        selectedServer = server
        val isAuto = server.balanced
        prefs.edit()
            .putString("location_id", server.id)
            .putBoolean("manual_server_selection", !isAuto)
            .apply()
        renderQuickLocations()
        renderAllLocations()
        setStatusHint(when {
            server.smart  -> getString(R.string.smart_mode_selected)
            isAuto        -> getString(R.string.country_balanced_selected, getServerCountry(server))
            else          -> getString(R.string.server_selected, getServerCountry(server), getServerCity(server))
        })
    }

    /**
     * Disconnects when the tunnel is up, otherwise starts a connect to selectedServer. Repeat taps
     * during either step are ignored through `connecting`.
     */
    fun toggleConnection() {
        if (connecting) return
        val state = try { controller.currentState() } catch (_: Throwable) { Tunnel.State.DOWN }
        val connected = state == Tunnel.State.UP
        if (connected) {
            // The disconnect is logged on IO while the tunnel is torn down by a separate
            // coroutine, so the two may finish in either order.
            lifecycleScope.launch(Dispatchers.IO, block = LogDisconnectCoroutine(this, null) as suspend CoroutineScope.() -> Unit)
            setConnecting(getString(R.string.disconnecting), true)
            lifecycleScope.launch(Dispatchers.IO) { disconnectTunnel(this@MainActivity) }
            return
        }
        val server = selectedServer
        if (server == null) {
            showError(getString(R.string.choose_available_server))
            return
        }
        // A locked server logs the failed attempt and opens the activation dialog instead of
        // connecting.
        if (server.requiresActivation && activationStore.readToken() == null) {
            lifecycleScope.launch(Dispatchers.IO, block = LogConnectFailureCoroutine(this, server, null) as suspend CoroutineScope.() -> Unit)
            showActivationDialog("", false)
            return
        }
        setConnecting(getString(R.string.preparing_secure_connection), true)
        // The fetcher obtains the connection details on IO for the chosen server;
        // connectWithConfig is the step that then brings the tunnel up.
        lifecycleScope.launch(Dispatchers.IO, block = SecureServerFetcher(this, server))
    }

    /**
     * Keeps `connecting` set and changes only the hint text while the tunnel is started on IO.
     */
    fun connectWithConfig(config: ConnectionInfo) {
        setConnecting(getString(R.string.connecting), true)
        lifecycleScope.launch(Dispatchers.IO) { connectTunnel(this@MainActivity, config) }
    }

    /**
     * Redraws the button, spinner, status text, security title and hint from the given state.
     * While `connecting` is set, the status text says connecting, even if the state is UP.
     */
    fun updateConnectionUi(state: Tunnel.State) {
        val connected = state == Tunnel.State.UP
        val button = findViewById<PowerButtonView>(R.id.connectButton)
        button.visibility = View.VISIBLE
        button.setState(connected, connecting, if (connected) formatUptime() else "")
        findViewById<View>(R.id.connectProgress).visibility = if (connecting) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.statusText).apply {
            text = getString(when {
                connecting -> R.string.connecting
                connected -> R.string.connected
                else -> R.string.disconnected
            })
            setTextColor(getColor(if (connected) R.color.blue else R.color.muted))
        }
        findViewById<TextView>(R.id.securityTitle).apply {
            text = getString(if (connected) R.string.protected_title else R.string.unprotected_title)
            setTextColor(getColor(if (connected) R.color.green else R.color.white))
        }
        // When connected with no selected server, the hint names the generic selected-server label
        // instead of a country.
        setStatusHint(if (connected) getString(R.string.routing_via, selectedServer?.let { getServerCountry(it) } ?: getString(R.string.selected_server)) else getString(R.string.connect_hint))
    }

    /**
     * Sets or clears the busy flag and spinner and redraws the button from the live tunnel state;
     * a null message leaves the current hint unchanged.
     */
    fun setConnecting(message: String?, value: Boolean) {
        connecting = value
        findViewById<View>(R.id.connectProgress).visibility = if (value) View.VISIBLE else View.GONE
        val state = try { controller.currentState() } catch (_: Throwable) { Tunnel.State.DOWN }
        findViewById<PowerButtonView>(R.id.connectButton).setState(state == Tunnel.State.UP, value, formatUptime())
        if (message != null) setStatusHint(message)
    }

    /**
     * The index of each label must equal its filter value (0 all, 1 closest, 2 favorites) for the
     * highlight to match.
     */
    fun selectFilter(filter: Int) {
        serverFilter = filter
        listOf(
            findViewById<TextView>(R.id.filterAll),
            findViewById<TextView>(R.id.filterClosest),
            findViewById<TextView>(R.id.filterFavorites)
        ).forEachIndexed { index, label ->
            val active = index == filter
            label.setBackgroundResource(if (active) R.drawable.bg_segment_active else android.R.color.transparent)
            label.setTextColor(getColor(if (active) R.color.white else R.color.muted))
            label.setTypeface(label.typeface, if (active) Typeface.BOLD else Typeface.NORMAL)
        }
        renderAllLocations()
        // Choosing "closest" before any ping was measured starts a measurement without
        // auto-selecting, since the sort would otherwise have nothing to use.
        if (filter == 1 && latencyCache.isEmpty()) measureFastest(false)
    }

    /**
     * Shows one of pages 0 to 3 and highlights the matching nav item. The bottom bar is hidden on
     * the servers page, which has its own close button. Any other value hides all four pages.
     */
    fun showPage(page: Int) {
        currentPage = page
        findViewById<View>(R.id.homePage).visibility = if (page == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.serversPage).visibility = if (page == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.statsPage).visibility = if (page == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.settingsPage).visibility = if (page == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.bottomNav).visibility = if (page == 1) View.GONE else View.VISIBLE
        listOf(
            intArrayOf(R.id.navHome, R.id.navHomeIcon, R.id.navHomeText),
            intArrayOf(R.id.navServers, R.id.navServersIcon, R.id.navServersText),
            intArrayOf(R.id.navStats, R.id.navStatsIcon, R.id.navStatsText),
            intArrayOf(R.id.navSettings, R.id.navSettingsIcon, R.id.navSettingsText)
        ).forEachIndexed { index, ids ->
            val active = index == page
            findViewById<View>(ids[0]).setBackgroundResource(if (active) R.drawable.bg_nav_active else android.R.color.transparent)
            findViewById<ImageView>(ids[1]).imageTintList = android.content.res.ColorStateList.valueOf(getColor(if (active) R.color.blue else R.color.muted))
            findViewById<TextView>(ids[2]).apply {
                setTextColor(getColor(if (active) R.color.blue else R.color.muted))
                setTypeface(typeface, if (active) Typeface.BOLD else Typeface.NORMAL)
            }
        }
        if (page == 1) renderAllLocations()
        if (page == 2) updateStats()
    }

    /**
     * With no token, it offers to enter a code or open the website. With a token, it shows a
     * cancellable loading dialog and passes it to showActivationDetails on IO.
     */
    fun showUnlockDialog() {
        if (activationStore.readToken() == null) {
            AlertDialog.Builder(this)
                .setTitle(R.string.unlock_all)
                .setMessage(R.string.unlock_message)
                .setPositiveButton(R.string.enter_code) { _, _ -> showActivationDialog("", false) }
                .setNeutralButton("vpn-provider.example") { _, _ -> openWebsite() }
                .setNegativeButton(R.string.close, null)
                .show()
            return
        }
        val loading = AlertDialog.Builder(this)
            .setTitle(R.string.license_title)
            .setMessage(R.string.subscription_loading)
            .setNegativeButton(R.string.cancel, null)
            .show()
        lifecycleScope.launch(Dispatchers.IO) { showActivationDetails(this@MainActivity, loading) }
    }

    /**
     * Builds the license summary: device name, expiry text, the first ten characters of expiresAt
     * when present, the device count against the limit, and one bullet per device, with a tick on
     * the current device.
     */
    fun showSubscriptionInfo(account: AccountInfo) {
        // Expiry wording priority: expired, then days left, and with neither it falls back to the
        // unlimited text.
        val expiry = if (account.expired) getString(R.string.subscription_expired) else account.daysLeft?.let { getString(R.string.subscription_days, it) } ?: getString(R.string.subscription_unlimited)
        val message = buildString {
            append(account.deviceName.ifBlank { getString(R.string.this_device) })
            append("\n\n")
            append(expiry)
            if (!account.expiresAt.isBlank()) {
                append("\n")
                append(account.expiresAt.take(10))
            }
            append("\n")
            append(getString(R.string.subscription_devices, account.devices.size, account.maxDevices))
            account.devices.forEach { device ->
                append("\n• ")
                append(device.name)
                append(if (device.current) " ✓" else "")
            }
        }
        // Only devices other than the current one can be managed; with none, the same button
        // offers changing the code instead.
        val removable = account.devices.filterNot { it.current }
        val builder = AlertDialog.Builder(this)
            .setTitle(R.string.license_title)
            .setMessage(message)
            .setPositiveButton(R.string.close, null)
            .setNeutralButton(R.string.renew_subscription) { _, _ -> openWebsite() }
        if (removable.isNotEmpty()) {
            builder.setNegativeButton(R.string.manage_devices, DeviceListClickListener(this, ArrayList(removable)))
        } else {
            builder.setNegativeButton(R.string.change_code) { _, _ -> showActivationDialog("", true) }
        }
        builder.show()
    }

    /**
     * Shows the activation code input, prefilled from a scan or deep link when available.
     * `replacing` only changes the title.
     */
    fun showActivationDialog(prefill: String, replacing: Boolean) {
        val input = EditText(this).apply {
            hint = getString(R.string.activation_code_hint)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            textDirection = View.TEXT_DIRECTION_LTR
            setPadding(28, 18, 28, 18)
            setText(prefill)
        }
        val dialog = AlertDialog.Builder(this)
            .setTitle(getString(if (replacing) R.string.change_activation_code else R.string.activate_xs_vpn))
            .setMessage(R.string.activation_intro)
            .setView(input)
            .setPositiveButton(R.string.activate, null)
            .setNegativeButton(R.string.cancel, null)
            .setNeutralButton(R.string.scan_qr) { _, _ -> qrScanLauncher.launch(ScanOptions()) }
            .setCancelable(true)
            .create()
        dialog.setOnShowListener(InputDialogShowListener(dialog, input, this))
        dialog.show()
    }

    /**
     * Builds the global smart entry from the first server, or returns null when no servers are
     * loaded. Its endpoint is that of the server with the lowest score, and servers without a
     * score count as Int.MAX_VALUE.
     */
    fun buildAutoLocation(): LocationInfo? {
        val first = servers.firstOrNull() ?: return null
        val name = getString(R.string.smart_mode)
        val short = getString(R.string.smart_mode_hint)
        val detail = getString(R.string.smart_mode)
        val hint = getString(R.string.smart_mode_hint)
        val fastest = servers.minByOrNull { it.score ?: Int.MAX_VALUE }
        val endpoint = fastest?.endpoint ?: first.endpoint
        // The hash depends only on the set of ids, since they are sorted before joining, and it is
        // always at least 1. abs(Int.MIN_VALUE) stays negative, so that value is mapped to 1
        // directly.
        val nodesHash = servers.sortedBy { it.id }.joinToString("|") { it.id }.hashCode().let { h ->
            if (h == Int.MIN_VALUE) 1 else kotlin.math.abs(h).coerceAtLeast(1)
        }
        // "*" matches no real country code, which keeps this entry out of every country filter and
        // group lookup.
        return first.copy(
            id = "auto-global",
            country = name,
            city = short,
            countryEn = detail,
            cityEn = hint,
            flag = "🌐",
            countryCode = "*",
            endpoint = endpoint,
            nodesHash = nodesHash,
            requiresActivation = false,
            balanced = true,
            smart = true
        )
    }

    /**
     * Builds the balanced entry for one country, with id "auto-" plus the country code.
     * regionServers must not be empty. When no server has been measured, all count as
     * Long.MAX_VALUE and minByOrNull returns the first, so the endpoint is the first server's.
     */
    fun buildAutoGroup(regionServers: List<LocationInfo>): LocationInfo {
        val first = regionServers.first()
        val country = first.countryCode
        val auto = "auto-$country"
        val name = getString(R.string.automatic_balanced)
        val hint = getString(R.string.automatic_balanced)
        val fastest = regionServers.minByOrNull { latencyCache[it.id] ?: Long.MAX_VALUE }
        val endpoint = fastest?.endpoint ?: first.endpoint
        // Stable hash of the group's server ids
        val nodesHash = regionServers.sortedBy { it.id }.joinToString("|") { it.id }.hashCode()
            .let { if (it == Int.MIN_VALUE) 1 else Math.abs(it).coerceAtLeast(1) }
        return first.copy(
            id = auto,
            city = name,
            cityEn = hint,
            endpoint = endpoint,
            nodesHash = nodesHash,
            requiresActivation = regionServers.all { it.requiresActivation },
            balanced = true,
            smart = false
        )
    }

    /**
     * Highlights the chosen period, sets the title, and reads the rx/tx byte totals saved under
     * that period's key (missing keys read as 0). The longest session shown does not depend on the
     * period.
     */
    fun updateStats() {
        val labels = listOf(findViewById<TextView>(R.id.statsToday), findViewById(R.id.statsWeek), findViewById(R.id.statsMonth))
        labels.forEachIndexed { index, label ->
            label.setBackgroundResource(if (index == statsPeriod) R.drawable.bg_segment_active else android.R.color.transparent)
            label.setTextColor(getColor(if (index == statsPeriod) R.color.white else R.color.muted))
        }

        val periodKey = getStatsPeriodKey(statsPeriod)
        val titleRes = when (statsPeriod) {
            1 -> R.string.week_usage
            2 -> R.string.month_usage
            else -> R.string.today_usage
        }
        findViewById<TextView>(R.id.statsPeriodTitle).setText(titleRes)

        val rx = prefs.getLong("stats-rx-$periodKey", 0L)
        val tx = prefs.getLong("stats-tx-$periodKey", 0L)
        findViewById<TextView>(R.id.downloadTotal).text =
            getString(R.string.download_value, formatBytes(rx))
        findViewById<TextView>(R.id.uploadTotal).text =
            getString(R.string.upload_value, formatBytes(tx))

        // Longest session is stored in milliseconds
        val longest = prefs.getLong("longest-session", 0L) / 1000L
        findViewById<TextView>(R.id.longestSession).text = String.format(
            Locale.US,
            "%02d:%02d:%02d",
            longest / 3600L,
            longest / 60L % 60L,
            longest % 60L
        )
    }

    /**
     * Builds the key suffix for the current period. Week keys use ISO week-based year and week
     * number, so days at a year boundary can share a key with the neighbouring year. Month and day
     * keys use the ISO text of YearMonth and LocalDate.
     */
    fun getStatsPeriodKey(period: Int): String {
        val now = LocalDate.now()
        return when (period) {
            1 -> {
                val field = WeekFields.ISO
                val year = now.get(field.weekBasedYear())
                val week = now.get(field.weekOfWeekBasedYear())
                "week-$year-$week"
            }
            2 -> "month-${YearMonth.now()}"
            else -> "day-$now"
        }
    }

    fun showError(message: String) {
        AlertDialog.Builder(this)
            .setTitle(R.string.operation_failed)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    /**
     * Any language other than "en" is shown as Arabic, and any theme other than "light" or
     * "system" as dark.
     */
    fun updateGeneralSummary() {
        val lang = getString(if (appPreferences.getLanguage() == "en") R.string.english else R.string.arabic)
        val theme = when (appPreferences.getTheme()) {
            "light"  -> getString(R.string.theme_light)
            "system" -> getString(R.string.theme_system)
            else     -> getString(R.string.theme_dark)
        }
        val autoConnect = getString(if (appPreferences.prefs.getBoolean("auto_connect", false)) R.string.enabled else R.string.disabled)
        findViewById<TextView>(R.id.generalSummary).text =
            getString(R.string.general_current_summary, lang, theme, autoConnect)
    }

    /**
     * Shows placeholders at once, then looks up the exit address on IO.
     */
    fun refreshExitIp() {
        findViewById<TextView>(R.id.exitLocationValue).setText(R.string.checking_location)
        findViewById<TextView>(R.id.exitIpValue).text = "—"
        lifecycleScope.launch(Dispatchers.IO, block = DelayedApiRetry(this))
    }

    fun setStatusHint(message: String) {
        findViewById<TextView>(R.id.statusHint).text = message
    }

    /**
     * Returns the native city name unless the app language is "en". In English it uses cityEn,
     * falling back to a fixed table by server id and then to the native name.
     */
    fun getServerCity(server: LocationInfo): String {
        if (appPreferences.getLanguage() != "en") return server.city
        if (server.cityEn.isBlank()) {
            return when (server.id) {
                "ae-dub" -> "Dubai"
                "ca-tor" -> "Toronto"
                "de-fra" -> "Frankfurt"
                "fr-par" -> "Paris"
                "sa-ruh" -> "Riyadh"
                "us-hou" -> "Houston"
                else -> server.city
            }
        }
        return server.cityEn
    }

    /**
     * Same rule as getServerCity, for country names.
     */
    fun getServerCountry(server: LocationInfo): String {
        if (appPreferences.getLanguage() != "en") return server.country
        if (server.countryEn.isBlank()) {
            return when (server.id) {
                "ae-dub" -> "United Arab Emirates"
                "ca-tor" -> "Canada"
                "de-fra" -> "Germany"
                "fr-par" -> "France"
                "sa-ruh" -> "Saudi Arabia"
                "us-hou" -> "United States"
                else -> server.country
            }
        }
        return server.countryEn
    }

    fun extractActivationCode(raw: String): String? {
        val value = raw.trim()
        val deepLinkCode = runCatching {
            val uri = Uri.parse(value)
            if (uri.scheme.equals("xsvpn", ignoreCase = true) && uri.host.equals("activate", ignoreCase = true)) uri.getQueryParameter("code") else null
        }.getOrNull()
        val source = deepLinkCode ?: value
        val normalized = source.uppercase(Locale.ROOT)
        val isActivationCode = Pattern.compile("^XS-[A-Z0-9]{6,12}-[A-Z0-9]{4,8}$").matcher(normalized).matches()
        return normalized.takeIf { isActivationCode }
    }

    /**
     * Consumes the subscription extra and the deep link data, so a redelivered or reused intent
     * does not open the same dialog twice.
     */
    fun handleIntentData(sourceIntent: Intent) {
        if (sourceIntent.getBooleanExtra("com.seldatro.vpn.extra.SHOW_SUBSCRIPTION", false)) {
            sourceIntent.removeExtra("com.seldatro.vpn.extra.SHOW_SUBSCRIPTION")
            showUnlockDialog()
        }
        val deepLink = sourceIntent.dataString ?: return
        val code = extractActivationCode(deepLink) ?: return
        sourceIntent.data = null
        showActivationDialog(code, replacing = activationStore.readToken() != null)
    }

    fun openWebsite() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://vpn-provider.example")))
    }

    /**
     * Counts as on only when this app is the always-on VPN and lockdown is set. Any error reading
     * settings returns false.
     */
    fun isAlwaysOnVpnEnabled(): Boolean {
        return try {
            val packageName = Settings.Secure.getString(contentResolver, "always_on_vpn_app")
            val lockdown = Settings.Secure.getInt(contentResolver, "always_on_vpn_lockdown", 0) == 1
            packageName == this@MainActivity.packageName && lockdown
        } catch (_: Throwable) {
            false
        }
    }

    fun showKillSwitchInfo() {
        val enabled = isAlwaysOnVpnEnabled()
        findViewById<SwitchCompat>(R.id.killSwitch).isChecked = enabled
        AlertDialog.Builder(this)
            .setTitle(R.string.kill_switch)
            .setMessage(if (enabled) R.string.kill_switch_enabled_message else R.string.kill_switch_setup_message)
            .setPositiveButton(R.string.open_vpn_settings) { _, _ ->
                startActivity(Intent(Settings.ACTION_VPN_SETTINGS))
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Returns a copy of the saved set, so callers never change the set held by SharedPreferences.
     */
    fun getFavorites(): Set<String> {
        val stored = prefs.getStringSet("favorites", emptySet())
        return stored?.toSet() ?: emptySet()
    }

    /**
     * Uses binary units, each threshold 1024 times the last. For example, 1,572,864 bytes is at
     * least 1,048,576, so it is formatted as 1.5 through the MB string; values below 1024 use the
     * plain bytes string.
     */
    fun formatBytes(bytes: Long): String = when {
        bytes >= 1_073_741_824L -> String.format(Locale.US, getString(R.string.unit_gb), bytes / 1_073_741_824.0)
        bytes >= 1_048_576L     -> String.format(Locale.US, getString(R.string.unit_mb), bytes / 1_048_576.0)
        bytes >= 1_024L         -> String.format(Locale.US, getString(R.string.unit_kb), bytes / 1_024.0)
        else                    -> getString(R.string.unit_bytes, bytes)
    }

    /**
     * The home page index, shared by onCreate, the back handler and the close and home buttons.
     */
    companion object {
        const val defaultPage = 0
    }
}
