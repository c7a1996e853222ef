/*
 * Shows the given message as a toast through ToastUtils.
 */
package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

class MessageToast(
    private val message: String
) {

	suspend operator fun invoke() {

		ToastUtils.showToast(message);
	}
}
