package http

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.bean.HttpResult

/** The app's rule for a failed call. */
object HttpErrorHandler {
    private const val TAG = "HttpErrorHandler"

    /**
     * -1 → a login screen; 400 → "param error"; 500 → "server error"; 4000 → the message while
     * Hawk "networkStatus" is 1 (the default); 4001, 4002 and 504 → logged only; any other non-zero
     * code → the message, when there is one.
     */
    fun handle(ctx: Context, result: HttpResult<*>) {
        when (result.errorCode) {
            0 -> {}
            -1 -> Handler(Looper.getMainLooper()).post { openLogin(ctx) }
            400 -> toast(ctx, "param error")
            500 -> toast(ctx, "server error")
            4000 -> if (Hawk.get("networkStatus", 1) == 1) toast(ctx, result.message)
            4001, 4002, 504 -> Log.w(TAG, "${result.errorCode} ${result.message}")
            else -> toast(ctx, result.message)
        }
    }

    /**
     * Opens LoginActivity (quick login) when the quick-login switch is on and the saved-login list
     * is not empty (no list counts as not empty), else LoginActivity2. [clearTask] closes every
     * other screen first.
     */
    fun openLogin(ctx: Context, clearTask: Boolean = false) {
        val quick = LoginState.isLoginCacheEnabled() && LoginCacheStore.getLoginCacheList()?.size != 0
        val intent = Intent().setClassName(ctx, if (quick) "dark.trade.order.LoginActivity" else "dark.trade.order.LoginActivity2")
        if (ctx !is Activity || clearTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (clearTask) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        ctx.startActivity(intent)
    }

    private fun toast(ctx: Context, message: String?) {
        if (message == null) return
        Handler(Looper.getMainLooper()).post { Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show() }
    }
}
