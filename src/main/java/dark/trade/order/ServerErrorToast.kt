/*
 * Shows the fixed text "server error" as a toast via ToastUtils.
 */
package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

class ServerErrorToast {

	suspend operator fun invoke() {

		ToastUtils.showToast("server error");
	}
}
