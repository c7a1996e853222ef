package dark.trade.order

import com.zdfutures.www.utils.ToastUtils

/**
 * Fixed text. The fetcher calls this on Dispatchers.Main for error code 500.
 */
fun ServerErrorToast(): Unit = ToastUtils.showToast("server error")
