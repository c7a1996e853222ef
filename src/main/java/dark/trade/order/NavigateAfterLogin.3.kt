package dark.trade.order

import android.content.Context
import android.content.Intent
import com.zdfutures.www.app.AppConfig
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.bean.LoginCacheBean

/**
 * Opens the cached-login screen when caching is on and the cache list exists with entries or is
 * missing. A null context starts nothing.
 */
suspend fun navigateAfterLogin(context: Context?) {
    if (AppConfig.isLoginCacheEnabled()) {
        val loginCacheBeans: List<LoginCacheBean>? = LoginCacheStore.getLoginCaches()
        // A missing cache list also leads to the cached-login screen
        if (loginCacheBeans == null || loginCacheBeans.isNotEmpty()) {
            context?.startActivity(Intent(context, LoginActivity::class.java))
            return
        }
    }
    // Reached when caching is off or the cache list is empty.
    context?.startActivity(Intent(context, NewLoginActivity::class.java))
}
