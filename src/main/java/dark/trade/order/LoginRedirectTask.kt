/*
 * Picks one of two login screens by cached-login state; a null context starts nothing.
 */
package dark.trade.order

import android.content.Context
import android.content.Intent
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState

/** 处理登录重定向（errorCode 为 -1 时） */
internal fun redirectToLogin(context: Context?) {
    // 未登录或登录缓存为空
    val isLogin = LoginState.isLoginCacheEnabled()
    // A null cache list is not equal to 0, so it leads to LoginActivity.
    if (!isLogin || LoginCacheStore.getLoginCacheList()?.size == 0) {
        context?.startActivity(Intent(context, LoginActivity2::class.java))
        return
    }
    context?.startActivity(Intent(context, LoginActivity::class.java))
}
