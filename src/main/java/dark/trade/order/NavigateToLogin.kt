package dark.trade.order

import android.content.Context
import android.content.Intent
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.bean.LoginCacheBean

/**
 * Reached on error code -1; a null context makes both branches do nothing.
 */
fun openLoginScreen(context: Context?) {
    // A missing cache list counts as non-empty; only an empty one falls through
    if (LoginState.isLoginCacheEnabled() && (LoginCacheStore.getLoginCacheList()?.size != 0)) {
        context?.startActivity(Intent(context, LoginActivity::class.java))
    } else {
        context?.startActivity(Intent(context, LoginActivity2::class.java))
    }
}

/**
 * Opens the cached-login screen when caching is on and the cache list exists with entries or is
 * missing. A null context starts nothing.
 */
suspend fun navigateToLogin(context: Context?) {
    if (LoginState.isLoginCacheEnabled()) {
        val loginCacheBeans: List<LoginCacheBean>? = LoginCacheStore.getLoginCacheList()
        // A missing cache list also leads to the cached-login screen
        if (loginCacheBeans == null || loginCacheBeans.isNotEmpty()) {
            context?.startActivity(Intent(context, LoginActivity::class.java))
            return
        }
    }
    // Reached when caching is off or the cache list is empty.
    context?.startActivity(Intent(context, LoginActivity2::class.java))
}
