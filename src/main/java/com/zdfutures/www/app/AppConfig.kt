package com.zdfutures.www.app

/** App-level configuration read by the login redirect. */
object AppConfig {
    /** The quick-login switch; the same flag as [LoginState.isLoginCacheEnabled]. */
    fun isLoginCacheEnabled(): Boolean = LoginState.isLoginCacheEnabled()
}
