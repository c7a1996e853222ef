package dark.trade.order

import android.content.Context
import android.content.Intent
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState

internal suspend fun loginRedirectAction(context: Context?) {
    // Logged-in users go to LoginActivity2 unless the login cache list is present but empty
    val target = if (LoginState.isLoggedIn() && LoginCacheStore.getAll()?.isEmpty() != true) {
        LoginActivity2::class.java
    } else {
        LoginActivity::class.java
    }

    // A null context skips navigation. Callers switch to the main thread before calling this.
    context?.startActivity(Intent(context, target))

}
