package dark.trade.order

import android.content.Context
import android.content.Intent
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState

internal suspend fun loginRedirectAction(context: Context?) {
    // Quick login on goes to LoginActivity unless the login cache list is present but empty
    val target = if (LoginState.isLoginCacheEnabled() && LoginCacheStore.getLoginCacheList()?.isEmpty() != true) {
        LoginActivity::class.java
    } else {
        LoginActivity2::class.java
    }

    // A null context skips navigation. Callers switch to the main thread before calling this.
    context?.startActivity(Intent(context, target))

}
