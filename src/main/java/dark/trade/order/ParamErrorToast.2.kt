package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

/**
 * Fixed text. The fetcher calls this on Dispatchers.Main for error code 400.
 */
fun ParamErrorToast(): Unit = ToastUtils.showToast("param error")
