/*
 * Opens LoginActivity when login caching is on and the cache list isn't empty, else
 * LoginActivity2.
 */
package dark.trade.order

import android.content.Context
import android.content.Intent
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState

internal suspend fun navigateToLoginScreen(context: Context?) {
    // A null list makes size null, which is != 0, so it counts as non-empty.
    val shouldUseLegacyLogin =
            LoginState.isLoginCacheEnabled() && (LoginCacheStore.getLoginCacheList()?.size != 0)
    if (shouldUseLegacyLogin) {
        // With a null context no screen is opened.
        context?.let { it.startActivity(Intent(it, LoginActivity::class.java)) }
    } else {
        context?.let { it.startActivity(Intent(it, LoginActivity2::class.java)) }
    }
}
