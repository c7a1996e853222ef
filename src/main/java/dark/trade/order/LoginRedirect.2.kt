package dark.trade.order

import android.content.Context
import android.content.Intent
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState

/**
 * A null context starts nothing. A logged-in user with an empty cached login list, or a logged-out
 * user, goes to LoginActivity2.
 */
fun LoginRedirect(context: Context?): Unit {
    if (LoginState.isLoggedIn()) {
        val loginlist = LoginCacheStore.getLoginCacheList()
        if (loginlist != null) {
            if (loginlist.size == 0) {
                context?.startActivity(Intent(context, LoginActivity2::class.java))
                return
            }
        }
        // Reached only when logged in and the cached list is null or non-empty.
        context?.startActivity(Intent(context, LoginActivity::class.java))
    } else {
        context?.startActivity(Intent(context, LoginActivity2::class.java))
    }
}
