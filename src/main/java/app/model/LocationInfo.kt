package app.model

/**
 * One server location. Balanced entries stand for a pool (a country's servers, or all of them when
 * smart); revision is the catalog revision a saved config must match.
 */
data class LocationInfo(
    @JvmField val id: String,
    @JvmField val country: String,
    @JvmField val city: String,
    @JvmField val countryEn: String = "",
    @JvmField val cityEn: String = "",
    @JvmField val flag: String = "",
    @JvmField val countryCode: String = "",
    @JvmField val endpoint: String = "",
    @JvmField val nodesHash: Int = 0,
    @JvmField val score: Int? = null,
    @JvmField val requiresActivation: Boolean = false,
    @JvmField val balanced: Boolean = false,
    @JvmField val smart: Boolean = false,
    @JvmField val enabled: Boolean = true,
    @JvmField val revision: Int = 0,
    @JvmField val port: Int = 51820
) {
    companion object {
        /**
         * The copy for Java callers: bit i of mask set keeps src's parameter i (in constructor
         * order), so only the values of clear bits are used. score, smart and the later parameters
         * are always kept.
         */
        @JvmStatic
        fun copy(
            src: LocationInfo, id: String?, country: String?, city: String?, countryEn: String?, cityEn: String?,
            flag: String?, countryCode: String?, endpoint: String?, nodesHash: Int, requiresActivation: Boolean,
            balanced: Boolean, mask: Int
        ): LocationInfo {
            fun <T> pick(bit: Int, kept: T, value: T?): T = if (mask and (1 shl bit) != 0) kept else value!!
            return src.copy(
                id = pick(0, src.id, id), country = pick(1, src.country, country), city = pick(2, src.city, city),
                countryEn = pick(3, src.countryEn, countryEn), cityEn = pick(4, src.cityEn, cityEn),
                flag = pick(5, src.flag, flag), countryCode = pick(6, src.countryCode, countryCode),
                endpoint = pick(7, src.endpoint, endpoint), nodesHash = pick(8, src.nodesHash, nodesHash),
                requiresActivation = pick(10, src.requiresActivation, requiresActivation),
                balanced = pick(11, src.balanced, balanced)
            )
        }
    }
}
