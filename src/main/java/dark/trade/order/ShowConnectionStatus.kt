/*
 * Sets the status view's background, then shows a toast whose text starts with either the product
 * name or the contract name.
 */
package dark.trade.order

import com.zdfutures.www.R
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.utils.ToastUtils

suspend fun ShowConnectionStatus(activity: KlineActivity, bean: ExchangeBean){
    KlineActivity.getBinding(activity).statusView.setBackgroundResource(R.drawable.Q1)
    // Only the value 1 selects the product-name message; every other value, including 0, uses the
    // contract name.
    if(bean.isMainConnection == 1){
        ToastUtils.showToast(bean.productName + activity.getString(R.string.za)+ activity.getString(R.string.r9) + activity.getString(R.string.F7))
    }else{
        ToastUtils.showToast(bean.contractName + activity.getString(R.string.r9) + activity.getString(R.string.F7))
    }
}
