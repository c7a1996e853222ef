package dark.trade.order

import android.content.Context
import android.content.Intent
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.bean.LoginCacheBean

suspend fun navigateAfterLogin(context: Context?) {
    // A logged-in user with a null or non-empty login cache goes to LoginActivity. Everyone else,
    // including a logged-in user with an empty cache, goes to LoginEntryActivity. A null context
    // starts nothing.
    if (LoginState.isLoggedIn()) {
        val list: List<LoginCacheBean>? = LoginCacheStore.getLoginCaches()
        if (list == null || list.size != 0) {
            if (context != null) {
                context.startActivity(Intent(context, LoginActivity::class.java))
            }
            return
        }
    }
    if (context != null) {
        context.startActivity(Intent(context, LoginEntryActivity::class.java))
    }
}
