/*
 * Data holders filled from API replies by ApiClient. A nullable Int is null when the reply's key
 * is missing or null, and the text fields are empty strings when absent.
 */
package app.model

/** What the provider's catalog call returns: the servers, and an optional update entry and notice. */
data class Catalog(@JvmField val servers: List<LocationInfo>, @JvmField val update: UpdateInfo?, @JvmField val notice: NoticeInfo?)

/**
 * The account as answered by both account actions; maxDevices is 0 when the reply omits it.
 */
data class AccountInfo(
    @JvmField val deviceName: String,
    @JvmField val expired: Boolean,
    @JvmField val daysLeft: Int?,
    @JvmField val expiresAt: String,
    @JvmField val devices: List<DeviceInfo>,
    @JvmField val maxDevices: Int
)

/**
 * current marks this device within the account's list.
 */
data class DeviceInfo(@JvmField val deviceId: String, @JvmField val name: String, @JvmField val current: Boolean)

/** minVersion and maxVersion bound the Android SDK level; 0 means no bound. */
data class UpdateInfo(
    @JvmField val versionName: String,
    @JvmField val versionCode: Int,
    @JvmField val url: String,
    @JvmField val host: String,
    @JvmField val minVersion: Int,
    @JvmField val maxVersion: Int,
    @JvmField val notes: String,
    @JvmField val mandatory: Boolean,
    @JvmField val sha256: String
)

/**
 * Title and message come in two languages, the plain fields and their _en forms.
 */
data class NoticeInfo(
    @JvmField val id: String,
    @JvmField val active: Boolean,
    @JvmField val title: String,
    @JvmField val titleEn: String,
    @JvmField val message: String,
    @JvmField val messageEn: String
)

/**
 * token is the value that, once saved, ActivationStore decrypts and every request sends as its
 * bearer token.
 */
data class ActivationResult(
    @JvmField val token: String,
    @JvmField val customerName: String,
    @JvmField val expiresAt: String,
    @JvmField val daysRemaining: Int?
)
