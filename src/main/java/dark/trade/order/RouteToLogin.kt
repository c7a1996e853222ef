/*
 * Chooses one of two login screens from the login-cache flag and the cached list, then starts it
 * from the given context.
 */
package dark.trade.order

import android.content.Context
import android.content.Intent
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState

// 已登录且登录缓存列表不为空（或未取到）时进入 LoginActivity，否则进入 LoginActivity2
internal fun routeToLogin(context: Context?) {
    val shouldRouteToAccountListScreen = LoginState.isLoginCacheEnabled() &&
        LoginCacheStore.getLoginCacheList()?.isEmpty() != true
    if (shouldRouteToAccountListScreen) {
        // If the context is null, neither screen is started and the call does nothing.
        context?.let { it.startActivity(Intent(it, LoginActivity::class.java)) }
    } else {
        context?.let { it.startActivity(Intent(it, LoginActivity2::class.java)) }
    }
}
