/*
 * Cancel only dismisses the popup, while confirm dismisses it and then submits a confirmation,
 * returning silently if the activity has no exchange bean or contract code.
 */
package dark.trade.order

import com.zdfutures.www.app.OrderHelper
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.popwindow.DefaultPopWindow

class ContractOrderPopupListener(private val window: DefaultPopWindow, private val activity: KlineActivity
) : DefaultPopWindow.ConfirmListener {

    override fun cancel() {
        window.dismiss()
    }

    override fun confirm() {
        window.dismiss()
        val exchangeBean = KlineActivity.getExchangeBean(activity) ?: return
        val exchangeKey = exchangeBean.contractCode ?: return
        // Pager index 2 calls ApiClient.confirm(); any other page confirms through OrderHelper
        // with the contract code.
        if (KlineActivity.getBinding(activity).viewPager.currentItem == 2) {
            ApiClient.confirm()
        } else {
            OrderHelper.confirm(exchangeKey)
        }
    }
}
