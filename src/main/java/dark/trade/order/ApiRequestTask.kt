/*
 * Fetches the server time through the API service and returns the result whether or not it
 * succeeded. A thrown exception is turned into an error result by ErrorMapper, so the request
 * itself never throws out of run. A nonzero error code then picks a reaction. UI work such as
 * toasts and LoginCheckRedirect switches to Dispatchers.Main, while log-only codes stay on the
 * caller's dispatcher.
 */
package dark.trade.order

import android.content.Context
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.LogUtils
import com.zdfutures.www.utils.ToastUtils
import http.ErrorMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ApiRequestTask(private val context: Context, private val activity: LoginActivity2) {

  suspend fun run(): HttpResult<String> {
    var result: HttpResult<String>
    try {
      result = ApiClient.getApiService(activity).getServerTime()
    } catch (e: Throwable) {
      // Turn the failure into an error result instead of rethrowing
      result = ErrorMapper.fromThrowable(context, e)
      LogUtils.error("ApiCaller", e.message)
    }

    // Code 0 returns early with no toast or log.
    if (result.getErrorCode() == 0) {
      return result;
    }

    when (result.getErrorCode()) {
      -1 -> {
        withContext(Dispatchers.Main) {
          LoginCheckRedirect(context)()
        }
      }

      400 -> {
        withContext(Dispatchers.Main) {
          ToastUtils.showToast("param error")
        }
      }

      500 -> {
        withContext(Dispatchers.Main) {
          ToastUtils.showToast("server error")
        }
      }

      504 -> {
        LogUtils.debug("断网中，没有网络缓存")
      }

      4000 -> {
        // An absent networkStatus key defaults to 1, so the toast still shows.
        val networkStatus = Hawk.get("networkStatus", 1)
        if (networkStatus == 1) {
          withContext(Dispatchers.Main) {
            ToastUtils.showToast(result.getMessage())
          }
        }
      }

      4001 -> {
        LogUtils.debug("网络连接超时或者网络连接不可达")
      }

      4002 -> {
        LogUtils.error("IO异常")
      }

      else -> {
        if (result.getErrorCode() != 0) {
          // A null message shows no MessageToast.
          result.getMessage()?.let {
            withContext(Dispatchers.Main) {
              MessageToast(it)()
            }
          }
        }
      }
    }
    // Error results are returned too, so callers must check the code themselves.
    return result
  }
}
