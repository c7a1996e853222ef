package dark.trade.order

import android.content.Context
import android.content.Intent
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState

class LoginRedirect(
    private val context: Context?
) {

	/**
	 * Does nothing when context is null. Logged-in users with cached logins go to LoginActivity,
	 * all others to LoginActivity2.
	 */
	suspend operator fun invoke() {

		// a null cache list counts as non-empty
		if (LoginState.isLoginCacheEnabled() && LoginCacheStore.getLoginCacheList()?.size != 0) {

			context?.startActivity(

				Intent(

					context, LoginActivity::class.java
				)
			)

		} else {

			context?.startActivity(

				Intent(

					context, LoginActivity2::class.java
				)
			)
		}
	}
}
