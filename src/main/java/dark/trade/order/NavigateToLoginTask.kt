/*
 * Starts one of two login screens from the given context, and does nothing when the context is
 * null.
 */
package dark.trade.order

import android.content.Context
import android.content.Intent
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState

class NavigateToLoginTask(private val context : Context?) {
    fun run() {
        val target =
            if (LoginState.isLoginCacheEnabled()) {
          // A null cache list is treated as non-empty, since null == 0 is false, so LoginActivity
          // is chosen.
          if (LoginCacheStore.getLoginCacheList()?.size == 0) {
              LoginActivity2::class.java
          }else {
              LoginActivity::class.java
          }
         } else {
            LoginActivity2::class.java
         }
        context?. startActivity(Intent(context, target))
    }
}
