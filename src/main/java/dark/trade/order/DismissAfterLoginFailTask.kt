package dark.trade.order

import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.bean.UserBean

internal class DismissAfterLoginFailTask(
    private val activity: LoginActivity2,
    private val result: HttpResult<UserBean>,
) {
    fun run() {
        // Only the progress dialog is dismissed: RequestUserCoroutine's code switch already showed
        // (or only logged) the result's error.
        activity.dismissProgressDialog()
    }
}
