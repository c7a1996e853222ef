/*
 * Shows a fixed parameter error toast each time run is called.
 */
package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

class ShowParamErrorLambda {
    fun run() {
        ToastUtils.showToast("param error")
    }
}
