/*
 * Closes the progress dialog and tab popup, then removes every cached position whose orderId
 * matches.
 */
package dark.trade.order

import android.widget.Toast
import com.zdfutures.www.R
import com.zdfutures.www.app.PositionCache
import com.zdfutures.www.bean.Trade3003Bean
import java.util.function.Predicate

internal fun removeOrderJob(activity: TradeOrderActivity2, orderId: String) {
    activity.dismissProgressDialog();
    activity.tabPopWindow.dismiss();
    val predicate =
        Predicate { posBean: Trade3003Bean -> posBean.orderId == orderId }
    // Toasts only if something was removed. An unknown ID just closes the UI.
    if (PositionCache.getList().removeIf(predicate)) {
        Toast.makeText(activity, activity.getString(R.string.b6), Toast.LENGTH_SHORT).show()
    }
}
