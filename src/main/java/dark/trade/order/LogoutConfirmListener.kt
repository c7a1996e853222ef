/*
 * Handles the popup's two buttons: both close the window, and only confirm then asks the activity
 * to log out and redirect.
 */
package dark.trade.order

import com.zdfutures.www.popwindow.DefaultPopWindow

class LogoutConfirmListener(private val window : DefaultPopWindow,private val activity : MainActivity) : DefaultPopWindow.ConfirmListener {
    override fun confirm() {
        window.dismiss()
        activity.logoutAndRedirect()
    }

    override fun cancel() {
        window.dismiss()
    }
}
