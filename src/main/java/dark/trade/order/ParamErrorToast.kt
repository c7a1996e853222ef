/*
 * Shows the fixed text "param error" as a toast via ToastUtils.
 */
package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

class ParamErrorToast {

	suspend operator fun invoke() {

		ToastUtils.showToast("param error");
	}
}
