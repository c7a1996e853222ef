package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

class ErrorMessageCoroutine(
    private val message: String
) {

	/**
	 * Shows the given message text as a toast, unchanged.
	 */
	suspend operator fun invoke() {

		ToastUtils.show(message);
	}
}
