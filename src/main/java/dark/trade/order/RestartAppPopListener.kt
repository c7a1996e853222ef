/*
 * Handles the restart dialog. Cancel only dismisses it. Confirm dismisses it, logs out, clears the
 * login and exchange caches, relaunches the app's launcher activity in a cleared task and finishes
 * this activity.
 */
package dark.trade.order

import android.content.Intent
import com.zdfutures.www.app.ExchangeCache2
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.popwindow.DefaultPopWindow
import com.zdfutures.www.utils.SessionUtils

class RestartAppPopListener(private val window: DefaultPopWindow, private val activity: KlineActivity): DefaultPopWindow.ConfirmListener {

    override fun cancel() {
        window.dismiss()
    }

    override fun confirm() {
        window.dismiss()

        SessionUtils.logout(activity);

        // The caches are cleared after logout, so the relaunched app starts with no stored logins.
        LoginCacheStore.clear()
        ExchangeCache2.clear()

        // 通过启动 Launcher Activity 并清除任务栈来重启
        val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName)
        intent?.apply {
            // FLAG_ACTIVITY_CLEAR_TOP + FLAG_ACTIVITY_NEW_TASK
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        intent?.apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        activity.startActivity(intent)
        activity.finish()
    }
}
