/*
 * Sets the down background on the status view and toasts a status message. When isMainConnection
 * is 1, the message uses the product name plus the main-connection text; otherwise it uses the
 * contract name.
 */
package dark.trade.order

import com.zdfutures.www.R
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.utils.ToastUtils

suspend fun ContractStatusCoroutine(
    activity: KlineActivity,
    exchange: ExchangeBean
) {
    KlineActivity.getBinding(activity).statusView.setBackgroundResource(R.drawable.shape_down_bg)
    if (exchange.isMainConnection == 1) {
        ToastUtils.showToast(exchange.productName + activity.getString(R.string.main_connection) + activity.getString(R.string.contract_status) + activity.getString(R.string.status_suffix))
    } else {
        ToastUtils.showToast(exchange.contractName + activity.getString(R.string.contract_status) + activity.getString(R.string.status_suffix))
    }
}
