/*
 * After a cancel request, closes the activity's progress dialog and tab popup, then deletes every
 * entry whose orderId matches from the list returned by PositionCache.getList().
 */
package dark.trade.order

import android.widget.Toast
import com.zdfutures.www.R
import com.zdfutures.www.app.PositionCache
import com.zdfutures.www.bean.Trade3003Bean

private fun matchesOrderId(
        orderId: String,
        bean: Trade3003Bean
): Boolean {
    return bean.orderId == orderId
}

private fun testPredicate(
        predicate: (Trade3003Bean) -> Boolean,
        item: Any?
): Boolean {
    // The unchecked cast throws ClassCastException if the list holds a null or a non-Trade3003Bean
    // element.
    return predicate(item as Trade3003Bean)
}

internal suspend fun removeCancelledOrder(
        activity: TradeOrderActivity,
        orderId: String
) {
    activity.dismissProgressDialog()
    activity.tabPopWindow.dismiss()
    val positions = PositionCache.getList()
    val predicateLambda = { bean: Trade3003Bean -> matchesOrderId(orderId, bean) }
    // removeIf returns true only if at least one entry was removed, so the toast appears only
    // then.
    if (positions.removeIf { testPredicate(predicateLambda, it) }) {
        Toast.makeText(activity, activity.getString(R.string.b6), Toast.LENGTH_SHORT).show()
    }
}
