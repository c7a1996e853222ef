/*
 * Shows the message given at construction as a toast when run is called.
 */
package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

class ShowToastLambda(private val msg: String) {
    fun run() {
        ToastUtils.showToast(msg)
    }
}
