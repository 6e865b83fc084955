package app.storage

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The stored activation: ActivationSaver writes the token AES-GCM encrypted with getSecretKey(),
 * and readToken decrypts it. A missing or unreadable token reads as null (free mode).
 */
class ActivationStore(context: Context) {
    @JvmField val prefs: SharedPreferences = context.getSharedPreferences("xs_vpn_activation", Context.MODE_PRIVATE)

    init {
        keys = context.applicationContext.getSharedPreferences("xs_vpn_keys", Context.MODE_PRIVATE)
    }

    fun readToken(): String? {
        val token = prefs.getString("token", null) ?: return null
        val iv = prefs.getString("token_iv", null) ?: return null
        return runCatching {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(), GCMParameterSpec(128, Base64.decode(iv, Base64.NO_WRAP)))
            String(cipher.doFinal(Base64.decode(token, Base64.NO_WRAP)), Charsets.UTF_8)
        }.getOrNull()
    }

    companion object {
        private var keys: SharedPreferences? = null

        /** The app's AES key, made once and kept in the app's private storage. */
        @JvmStatic
        @Synchronized
        fun getSecretKey(): SecretKey {
            val store = checkNotNull(keys) { "ActivationStore not created" }
            val saved = store.getString("activation_key", null)
            if (saved != null) return SecretKeySpec(Base64.decode(saved, Base64.NO_WRAP), "AES")
            val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
            store.edit().putString("activation_key", Base64.encodeToString(key.encoded, Base64.NO_WRAP)).commit()
            return key
        }
    }
}
