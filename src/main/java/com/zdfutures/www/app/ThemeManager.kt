package com.zdfutures.www.app

import androidx.appcompat.app.AppCompatDelegate
import com.orhanobut.hawk.Hawk

/** Dark (0) or light (1) mode, kept and applied through AppCompat's night mode. */
object ThemeManager {
    private const val KEY_THEME_MODE = "themeMode"

    fun getThemeMode(): Int = Hawk.get(KEY_THEME_MODE, 0)

    fun setThemeMode(mode: Int) {
        Hawk.put(KEY_THEME_MODE, mode)
        AppCompatDelegate.setDefaultNightMode(
            if (mode == 0) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        )
    }
}
