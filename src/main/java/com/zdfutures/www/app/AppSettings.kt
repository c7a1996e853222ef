package com.zdfutures.www.app

import com.orhanobut.hawk.Hawk

/** Language preference: follow the system, or a fixed language code ("zh", "en"). */
object AppSettings {
    private const val KEY_FOLLOW_SYSTEM = "followSystem"
    private const val KEY_LANGUAGE = "language"

    fun isFollowSystem(): Boolean = Hawk.get(KEY_FOLLOW_SYSTEM, true)

    fun setFollowSystem(b: Boolean) {
        Hawk.put(KEY_FOLLOW_SYSTEM, b)
    }

    fun getLanguage(): String? = Hawk.get<String?>(KEY_LANGUAGE, null)

    fun setLanguage(code: String) {
        Hawk.put(KEY_LANGUAGE, code)
    }
}
