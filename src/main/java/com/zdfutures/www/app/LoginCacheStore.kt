package com.zdfutures.www.app

import com.orhanobut.hawk.Hawk
import com.zdfutures.www.bean.LoginCacheBean
import com.zdfutures.www.bean.UserBean

/**
 * The logged-in user with its token, and the on-device login cache (accounts, remembered
 * passwords, server name). Dropping the logged-in user keeps the cache.
 */
object LoginCacheStore {
    private const val KEY_USER = "user"
    private const val KEY_LOGIN_CACHE_LIST = "loginCacheList"

    fun saveUser(user: UserBean?) {
        HawkJson.put(KEY_USER, user)
    }

    fun currentUser(): UserBean? = HawkJson.get<UserBean>(KEY_USER)

    fun getToken(): String = currentUser()?.token ?: ""

    /** Drops the logged-in user and token; the cache list becomes non-null so logins can be added to it. */
    fun clearCurrentUser() {
        Hawk.delete(KEY_USER)
        if (getLoginCacheList() == null) saveLoginCacheList(ArrayList())
    }

    /** Drops the logged-in user and the whole login cache (saved accounts and passwords). */
    fun clear() {
        Hawk.delete(KEY_USER)
        Hawk.delete(KEY_LOGIN_CACHE_LIST)
    }

    /** The key of the trade log and the price warnings: the logged-in login name, else the last account typed. */
    fun currentAccountKey(): String = currentUser()?.loginName ?: getLastAccount()

    /** The name shown as the user's: the real name, else the login name. */
    fun getUserName(): String? = currentUser()?.let { it.realName ?: it.loginName }

    fun getLastAccount(): String = Hawk.get("lastAccount", "")
    fun setCurrentAccount(name: String) {
        Hawk.put("lastAccount", name)
    }

    fun getSavedPassword(): String = Hawk.get("savedPassword", "")
    fun setSavedPassword(pwd: String) {
        Hawk.put("savedPassword", pwd)
    }

    /** The server (company) name chosen at login; the node's name until one is chosen. */
    val serverAddress: String
        get() = Hawk.get<String?>("serverAddress", null) ?: Hawk.get("appName", "")

    fun setServerAddress(s: String) {
        Hawk.put("serverAddress", s)
    }

    fun setAppName(name: String?) {
        Hawk.put("appName", name ?: "")
    }

    fun isRememberPassword(): Boolean = Hawk.get("rememberPwd", false)
    fun setRememberPwd(on: Boolean) {
        Hawk.put("rememberPwd", on)
    }

    /** Saved logins; null until a list was saved. */
    fun getLoginCacheList(): MutableList<LoginCacheBean>? = HawkJson.get<MutableList<LoginCacheBean>>(KEY_LOGIN_CACHE_LIST)

    fun saveLoginCacheList(list: List<LoginCacheBean>?) {
        HawkJson.put(KEY_LOGIN_CACHE_LIST, list)
    }

    // ---- settlement confirmation of the trading day ----

    fun isTradingDayConfirmed(): Boolean = Hawk.get("tradingDayConfirmed", false)
    fun setTradingDayConfirmed(confirmed: Boolean) {
        Hawk.put("tradingDayConfirmed", confirmed)
    }

    fun getConfirmedTradingDay(): String? = Hawk.get<String?>("confirmedTradingDay", null)
    fun setConfirmedTradingDay(day: String) {
        Hawk.put("confirmedTradingDay", day)
    }
}
