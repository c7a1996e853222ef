package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

class TextToast(private val label: String) {
    /**
     * There is no dispatcher switch, so this runs on the caller's context. The label is fixed at
     * construction.
     */
    suspend operator fun invoke() {
        ToastUtils.showToast(label)
    }
}
