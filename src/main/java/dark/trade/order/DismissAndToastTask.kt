package dark.trade.order

import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.bean.UserBean
import com.zdfutures.www.utils.ToastUtils

internal class DismissAndToastTask(
    private val activity: LoginActivity2,
    private val result: HttpResult<UserBean>,
) {
    fun run() {
        // The progress dialog is dismissed before the result message is toasted.
        activity.dismissProgressDialog()
        ToastUtils.showToast(result.message)
    }
}
