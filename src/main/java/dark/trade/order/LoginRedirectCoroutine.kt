/*
 * Opens a login screen on the main thread, since starting an activity is UI work; which screen
 * opens depends on the login cache.
 */
package dark.trade.order

import android.content.Context
import android.content.Intent
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loginRedirectCoroutine(context: Context?) {
    withContext(Dispatchers.Main) {
        if (LoginState.isLoginCacheEnabled()) {
            val accounts = LoginCacheStore.getLoginCacheList()
            // A null list or one holding accounts opens LoginActivity; an empty list, or a
            // disabled cache, falls through to LoginActivity2.
            if (accounts == null || accounts.size != 0) {
                context?.apply {
                    startActivity(Intent(this, LoginActivity::class.java))
                }
                return@withContext
            }
        }

        context?.apply {
            startActivity(Intent(this, LoginActivity2::class.java))
        }
    }
}
