/*
 * Opens LoginActivity when the login cache is enabled and its list is null or non-empty, and
 * otherwise LoginActivity2.
 */
package dark.trade.order

import android.content.Context
import android.content.Intent
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState

class LoginCheckRedirect(private val context: Context?) {
    suspend operator fun invoke() {
        if (LoginState.isLoginCacheEnabled()) {
            if (LoginCacheStore.getLoginCacheList()?.isEmpty() != true) {
                context?.startActivity(Intent(context, LoginActivity::class.java))
                // Returning here keeps both activities from being started.
                return
            }
        }
        context?.startActivity(Intent(context, LoginActivity2::class.java))
    }
}
