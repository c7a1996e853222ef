/*
 * Hides the progress dialog first, then opens the settlement screen only when the result has data
 * with a non-null userFund; otherwise nothing more happens.
 */
package dark.trade.order

import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.bean.PositionDetailsBean

suspend fun ShowPositionDataCoroutine(
    mainActivity: MainActivity,
    result: HttpResult<PositionDetailsBean>
) {
    mainActivity.dismissProgressDialog()
    result.data?.let { netResult ->
        netResult.userFund?.let {
            mainActivity.baseStartActivity(
                SettlementActivity::class.java,
                false
            )
        }
    }
}
