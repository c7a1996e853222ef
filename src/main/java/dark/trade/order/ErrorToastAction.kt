/*
 * Shows the message carried by a failed exchange-list result as a toast.
 */
package dark.trade.order

import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.utils.ToastUtils

internal suspend fun errorToastAction(result: HttpResult<List<ExchangeBean>>) {
    ToastUtils.showToast(result.message)
}
