package com.zdfutures.www.utils

/** Called first by SplashActivity; the app's time strings are formatted where they are used, so it prepares nothing. */
object UiTimeConfig {
    fun init() {
    }
}
