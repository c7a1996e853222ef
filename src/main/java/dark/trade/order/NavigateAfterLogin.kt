package dark.trade.order

import android.content.Context
import android.content.Intent
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState

/**
 * Reached on error code -1; a null context makes both branches do nothing.
 */
fun NavigateAfterLogin(context: Context?) {
    // A missing cache list counts as non-empty; only an empty one falls through
    if (LoginState.isLoggedIn() && (LoginCacheStore.getAll()?.size != 0)) {
        context?.startActivity(Intent(context, LoginActivity::class.java))
    } else {
        context?.startActivity(Intent(context, FirstLoginActivity::class.java))
    }
}
