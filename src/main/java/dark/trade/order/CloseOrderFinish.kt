/*
 * Adds a single CloseOrderDialog extension that ends the screen after a close.
 */
package dark.trade.order

import com.zdfutures.www.R
import com.zdfutures.www.utils.ToastUtils

/**
 * 平仓完成后的收尾动作：
 *  - 关闭等待弹窗
 *  - 给出提示
 *  - 关闭当前页面
 */
internal fun CloseOrderDialog.finishAfterClose() {
    dismissProgressDialog()
    ToastUtils.showToast(getString(R.string.N8))
    finish()
}
