/*
 * On confirm, closes the popup, clears app data, the current user and the exchange cache, then
 * relaunches the app's launch activity and finishes this one; cancel only closes the popup.
 */
package dark.trade.order

import android.content.Intent
import com.zdfutures.www.app.ExchangeCache2
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.popwindow.DefaultPopWindow
import com.zdfutures.www.utils.DataCleanUtils

class RestartAppListener(private val window : DefaultPopWindow,private val activity : MainActivity) : DefaultPopWindow.ConfirmListener {
    override fun confirm() {
        window.dismiss()
        DataCleanUtils.clearData(activity)
        LoginCacheStore.clearCurrentUser()
        ExchangeCache2.clear()
        val intent =
            activity. packageManager.getLaunchIntentForPackage(activity.packageName)
        // These flags start the launch activity in a task with the activities above it cleared.
        intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
        activity.finish()
    }

    override fun cancel() {
        window.dismiss()
    }
}
