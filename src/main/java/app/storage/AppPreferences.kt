package app.storage

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import java.util.Locale

/**
 * Language ("ar" or "en"), theme ("dark", "light" or "system") and auto_connect, in the file the
 * boot receiver also reads. Created before the activity's views, it applies the saved theme and
 * language to them.
 */
class AppPreferences(private val context: Context) {
    @JvmField val prefs: SharedPreferences = context.getSharedPreferences("xs_vpn_preferences", Context.MODE_PRIVATE)

    init {
        apply()
    }

    fun getLanguage(): String = prefs.getString("language", null) ?: "ar"

    fun getTheme(): String = prefs.getString("theme", null) ?: "dark"

    /** Applies the saved theme and language, then recreates the activity so its views show them. */
    fun applyChanges() {
        apply()
        (context as? Activity)?.recreate()
    }

    /** The saved theme as AppCompat's night mode, and the saved language as the context's locale. */
    private fun apply() {
        AppCompatDelegate.setDefaultNightMode(
            when (getTheme()) {
                "light" -> AppCompatDelegate.MODE_NIGHT_NO
                "system" -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                else -> AppCompatDelegate.MODE_NIGHT_YES
            }
        )
        val locale = Locale(getLanguage())
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = Configuration(resources.configuration).apply { setLocale(locale) }
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
