/*
 * Holds the app's settings, server-node addresses and display defaults, with no cache of its own.
 * Each getter reads Hawk and returns the stored value or its default. Lists go through HawkJson as
 * Gson text, and their getters build fresh default lists until something is saved. So a caller
 * that edits a returned list must pass it to the matching save or set method. The only in-memory
 * state is mainRunning.
 */
package com.zdfutures.www.app

import com.orhanobut.hawk.Hawk
import com.zdfutures.www.bean.IndexItemBean
import com.zdfutures.www.bean.KlinePeriodBean
import com.zdfutures.www.bean.QuotaHeaderBean
import com.zdfutures.www.bean.ServicesBean

/**
 * Settings and server-node configuration. Every setter writes through to Hawk, one key per value.
 */
object LoginState {
    /**
     * Hawk key of bootstrapUrl; when no value is stored, the getter returns DEFAULT_BOOTSTRAP_URL.
     */
    private const val KEY_BOOTSTRAP_URL = "bootstrapUrl"
    private const val KEY_SERVICES = "services"
    /**
     * Key read by selectedRestful and written only by saveServices.
     */
    private const val KEY_SELECTED_RESTFUL = "selectedRestful"

    /** The node directory's base URL when nothing was set; a run points it at its own server. */
    const val DEFAULT_BOOTSTRAP_URL = "http://127.0.0.1:8080/"

    /**
     * Written by setMainRunning and not kept in Hawk, so it is false again after each process
     * start.
     */
    private var mainRunning = false

    // ---- node configuration ----

    /** Base URL of the node directory (call 1), used by `ApiClient.appApi(ctx, 1)`. */
    var bootstrapUrl: String
        get() = Hawk.get(KEY_BOOTSTRAP_URL, DEFAULT_BOOTSTRAP_URL)
        set(value) {
            Hawk.put(KEY_BOOTSTRAP_URL, value)
        }

    /** Keeps the node list and remembers the node in use, so the next start tries it first. */
    fun saveServices(list: List<ServicesBean>) {
        HawkJson.put(KEY_SERVICES, list)
        // Copies the current appRestful value, so setAppRestful must run before saveServices for
        // the remembered node to be the one just used. If appRestful is unset, "" is stored.
        Hawk.put(KEY_SELECTED_RESTFUL, getAppRestful())
    }

    /** The saved node list; empty before one was saved. */
    fun getServices(): List<ServicesBean> = HawkJson.get<List<ServicesBean>>(KEY_SERVICES) ?: emptyList()

    /** `app.restful` of the node that answered last; "" before any node did. */
    val selectedRestful: String
        get() = Hawk.get(KEY_SELECTED_RESTFUL, "")

    /**
     * These setters go through putString, so a null URL is stored as "" and a getter cannot tell
     * it from an unset key.
     */
    fun setAppRestful(url: String?) = putString("appRestful", url)
    fun getAppRestful(): String = Hawk.get("appRestful", "")
    fun setAppWebsocket(url: String?) = putString("appWebsocket", url)
    fun getAppWebsocket(): String = Hawk.get("appWebsocket", "")
    fun setQuoteRestful(url: String?) = putString("quoteRestful", url)
    fun setQuoteWebsocket(url: String?) = putString("quoteWebsocket", url)
    fun getQuoteWebsocket(): String = Hawk.get("quoteWebsocket", "")
    fun setRegisterLink(url: String?) = putString("registerLink", url)
    fun setPaymentLink(url: String?) = putString("paymentLink", url)
    fun setLog(log: String?) = putString("log", log)

    /** The payment page, opened with `?token=`. */
    fun getWebUrl(): String = Hawk.get("paymentLink", "")

    /** The node's register page, the only other page a node names. */
    fun getHelpUrl(): String = Hawk.get("registerLink", "")

    /** Server time as sent, `yyyy-MM-dd HH:mm:ss:SSS`. */
    fun setServerTime(s: String) = putString("serverTime", s)
    /**
     * Returns "" until setServerTime runs; the text is kept as received and is not parsed.
     */
    fun getServerTime(): String = Hawk.get("serverTime", "")

    private fun putString(key: String, value: String?) {
        Hawk.put(key, value ?: "")
    }

    // ---- login and main screen ----

    /** The quick (fingerprint) login switch. */
    fun isLoginCacheEnabled(): Boolean = Hawk.get("loginCacheEnabled", false)
    /**
     * Writes the same key that isLoginCacheEnabled reads, so the fingerprint switch and the
     * quick-login check are one setting.
     */
    fun setFingerprintOn(on: Boolean) {
        Hawk.put("loginCacheEnabled", on)
    }

    /**
     * Defaults to false; this object has no setter for this key.
     */
    fun isExtraTabEnabled(): Boolean = Hawk.get("extraTabEnabled", false)

    fun setMainRunning(running: Boolean) {
        mainRunning = running
    }

    // ---- alert sound and vibration: 1 order accepted, 2 cancelled, 3 filled, 4 price warning ----

    fun isOrderAcceptedSoundOn() = isSoundOnForType(1)
    fun isOrderAcceptedVibrateOn() = isVibrateOnForType(1)
    fun isOrderCanceledSoundOn() = isSoundOnForType(2)
    fun isOrderCanceledVibrateOn() = isVibrateOnForType(2)
    fun isOrderFilledSoundOn() = isSoundOnForType(3)
    fun isOrderFilledVibrateOn() = isVibrateOnForType(3)
    fun isWarningSoundOn() = isSoundOnForType(4)
    fun isWarningVibrateOn() = isVibrateOnForType(4)

    /**
     * Each setter's key must match the "soundOn$type" pattern read by isSoundOnForType. A renamed
     * key would leave that alert at its default of true.
     */
    fun setSoundOnForType1(on: Boolean) {
        Hawk.put("soundOn1", on)
    }
    fun setSoundOnForType2(on: Boolean) {
        Hawk.put("soundOn2", on)
    }
    fun setSoundOnForType3(on: Boolean) {
        Hawk.put("soundOn3", on)
    }
    fun setSoundOnForType4(on: Boolean) {
        Hawk.put("soundOn4", on)
    }
    fun setVibrateOnForType1(on: Boolean) {
        Hawk.put("vibrateOn1", on)
    }
    fun setVibrateOnForType2(on: Boolean) {
        Hawk.put("vibrateOn2", on)
    }
    fun setVibrateOnForType3(on: Boolean) {
        Hawk.put("vibrateOn3", on)
    }
    fun setVibrateOnForType4(on: Boolean) {
        Hawk.put("vibrateOn4", on)
    }

    /**
     * Reads "soundOn1" through "soundOn4" with a default of true, so every alert sounds until its
     * setter writes false. A type outside 1..4 reads a key that no setter here writes, and so
     * gives true.
     */
    private fun isSoundOnForType(type: Int): Boolean = Hawk.get("soundOn$type", true)
    /**
     * Same scheme for vibration: "vibrateOn" plus the type, true until the matching setter writes
     * false.
     */
    private fun isVibrateOnForType(type: Int): Boolean = Hawk.get("vibrateOn$type", true)

    // ---- switches of SettingsActivity2 and SettingsActivity ----

    fun isKlineColorOn(): Boolean = Hawk.get("klineColorOn", false)
    /**
     * Each display switch in this group is false until it is set.
     */
    fun setKlineColorOn(on: Boolean) {
        Hawk.put("klineColorOn", on)
    }
    fun isVolumeOn(): Boolean = Hawk.get("volumeOn", false)
    fun setVolumeOn(on: Boolean) {
        Hawk.put("volumeOn", on)
    }
    fun isPriceJumpOn(): Boolean = Hawk.get("priceJumpOn", false)
    fun setPriceJumpOn(on: Boolean) {
        Hawk.put("priceJumpOn", on)
    }
    fun isOpenOptionOn(): Boolean = Hawk.get("openOptionOn", false)
    fun setOpenOptionOn(on: Boolean) {
        Hawk.put("openOptionOn", on)
    }
    fun isInvertPriceOn(): Boolean = Hawk.get("invertPriceOn", false)
    fun setInvertPriceOn(on: Boolean) {
        Hawk.put("invertPriceOn", on)
    }

    /**
     * setting1 through setting6 are plain switches, each under its own key and each false until
     * set.
     */
    fun isFirstSettingOn(): Boolean = Hawk.get("setting1", false)
    fun setFirstSettingOn(on: Boolean) {
        Hawk.put("setting1", on)
    }
    fun isSecondSettingOn(): Boolean = Hawk.get("setting2", false)
    fun setSecondSettingOn(on: Boolean) {
        Hawk.put("setting2", on)
    }
    fun isThirdSettingOn(): Boolean = Hawk.get("setting3", false)
    fun setThirdSettingOn(on: Boolean) {
        Hawk.put("setting3", on)
    }
    fun isFourthSettingOn(): Boolean = Hawk.get("setting4", false)
    fun setFourthSettingOn(on: Boolean) {
        Hawk.put("setting4", on)
    }
    fun isFifthSettingOn(): Boolean = Hawk.get("setting5", false)
    fun setFifthSettingOn(on: Boolean) {
        Hawk.put("setting5", on)
    }
    fun isSixthSettingOn(): Boolean = Hawk.get("setting6", false)
    fun setSixthSettingOn(on: Boolean) {
        Hawk.put("setting6", on)
    }

    // ---- trading and display defaults ----

    /** Default order-price mode: 0 market, 1, 2 over-price. */
    fun getTradeMode(): Int = Hawk.get("tradeMode", 0)

    /**
     * Returns 1 until saveQuantity stores another value; the value is stored as given, with no
     * range check.
     */
    fun getDefaultQuantity(): Int = Hawk.get("defaultQuantity", 1)
    fun saveQuantity(q: Int) {
        Hawk.put("defaultQuantity", q)
    }

    fun getTabOrder(): Int = Hawk.get("tabOrder", 0)
    fun setTabOrder(i: Int) {
        Hawk.put("tabOrder", i)
    }

    fun getNavStyle(): Int = Hawk.get("navStyle", 0)
    fun setNavStyle(s: Int) {
        Hawk.put("navStyle", s)
    }

    /**
     * Only stored here. Setting it does not call AppCompatDelegate, unlike
     * ThemeManager.setThemeMode.
     */
    var themeIndex: Int
        get() = Hawk.get("themeIndex", 0)
        set(value) {
            Hawk.put("themeIndex", value)
        }

    fun getFontSizePercent(): Int = Hawk.get("fontSizePercent", 100)
    fun setFontSizePercent(p: Int) {
        Hawk.put("fontSizePercent", p)
    }

    // ---- quote-list columns ----

    private val defaultQuotaHeaders = listOf("Last", "Change", "Change %", "Volume", "Open interest", "Bid", "Ask")

    /**
     * Returns the seven default headers when nothing is stored. A stored empty list is returned as
     * it is, since only a missing key falls back to the defaults.
     */
    fun getFirstQuotaHeaders(): MutableList<QuotaHeaderBean>? =
        HawkJson.get<MutableList<QuotaHeaderBean>>("firstQuotaHeaders") ?: defaultHeaders()

    /**
     * A null list deletes the key, which brings the defaults back on the next get.
     */
    fun setFirstQuotaHeaders(list: List<QuotaHeaderBean>?) = HawkJson.put("firstQuotaHeaders", list)

    fun getSecondQuotaHeaders(): MutableList<QuotaHeaderBean>? =
        HawkJson.get<MutableList<QuotaHeaderBean>>("secondQuotaHeaders") ?: defaultHeaders()

    fun setSecondQuotaHeaders(list: List<QuotaHeaderBean>?) = HawkJson.put("secondQuotaHeaders", list)

    /**
     * Builds a new list on each call. The second argument is true for indices 0..2 (Last, Change,
     * Change %) and false for the other four columns.
     */
    private fun defaultHeaders() = defaultQuotaHeaders.mapIndexedTo(ArrayList()) { i, name -> QuotaHeaderBean(name, i < 3) }

    // ---- K-line periods and indicators ----

    /** 1, 5, 15, 30 minutes, 1 hour, day, week, month. */
    private fun defaultPeriods(): MutableList<KlinePeriodBean> =
        listOf(1 to 2, 5 to 2, 15 to 2, 30 to 2, 1 to 3, 1 to 4, 1 to 5, 1 to 6)
            .mapTo(ArrayList()) { (period, type) -> KlinePeriodBean(period, type, false, false, true) }

    /**
     * klinePeriods, allKlinePeriods and selectedKlinePeriods are three separate keys that start
     * from the same eight defaults; saving one does not change the others.
     */
    fun getKlinePeriods(): MutableList<KlinePeriodBean>? =
        HawkJson.get<MutableList<KlinePeriodBean>>("klinePeriods") ?: defaultPeriods()

    fun saveKlinePeriods(list: List<KlinePeriodBean>?) = HawkJson.put("klinePeriods", list)

    fun getAllKlinePeriods(): MutableList<KlinePeriodBean>? =
        HawkJson.get<MutableList<KlinePeriodBean>>("allKlinePeriods") ?: defaultPeriods()

    fun saveAllKlinePeriods(list: List<KlinePeriodBean>?) = HawkJson.put("allKlinePeriods", list)

    fun getSelectedKlinePeriods(): MutableList<KlinePeriodBean>? =
        HawkJson.get<MutableList<KlinePeriodBean>>("selectedKlinePeriods") ?: defaultPeriods()

    /**
     * Takes a MutableList, unlike the other savers, but stores it the same way; null deletes the
     * key.
     */
    fun saveSelectedKlinePeriods(list: MutableList<KlinePeriodBean>?) = HawkJson.put("selectedKlinePeriods", list)

    /** Main-chart (type 1) and sub-chart (type 2) indicators; MA and MACD, KDJ shown at first. */
    fun getIndexList(): MutableList<IndexItemBean>? =
        HawkJson.get<MutableList<IndexItemBean>>("indexList")
            ?: (listOf("MA", "EMA", "BOLL", "SAR", "BBI", "PUBU").map { IndexItemBean(it, 1, it == "MA") } +
                listOf("MACD", "KDJ", "RSI", "WR", "CR", "DMA", "CCI", "BIAS", "PSY")
                    .map { IndexItemBean(it, 2, it == "MACD" || it == "KDJ") }).toMutableList()

    /**
     * Stores the whole list with each item's flag. Passing null deletes it, so getIndexList builds
     * its fifteen defaults again.
     */
    fun saveIndexList(list: List<IndexItemBean>?) = HawkJson.put("indexList", list)
}
