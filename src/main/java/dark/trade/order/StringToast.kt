/*
 * Shows a toast with a string resource read from the given login activity.
 */
package dark.trade.order

import com.zdfutures.www.R
import com.zdfutures.www.utils.ToastUtils

internal class StringToast(private val activity: LoginActivity2) {
    suspend operator fun invoke() {
        ToastUtils.showToast(activity.getString(R.string.o))
    }
}
