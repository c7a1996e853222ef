/*
 * Shows a fixed server error toast each time run is called.
 */
package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

class ShowServerErrorLambda {
    fun run() {
        ToastUtils.showToast("server error")
    }
}
