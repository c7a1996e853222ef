package http

import android.content.Context
import com.zdfutures.www.bean.HttpResult
import retrofit2.HttpException
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/** Turns a failed call's Throwable into an error [HttpResult], so callers only test `errorCode`. */
class ErrorMapper {
    companion object {
        /**
         * HTTP 400 → 400; HTTP 401 (token refused) → -1; HTTP 504 (offline, nothing cached) → 504;
         * other HTTP 5xx → 500; timeout or unreachable host → 4001; other I/O errors → 4002;
         * anything else → 4000. The message is the Throwable's.
         */
        fun fromThrowable(ctx: Context?, t: Throwable): HttpResult<Nothing> {
            val code = when (t) {
                is HttpException -> when (t.code()) {
                    400 -> 400
                    401 -> -1
                    504 -> 504
                    in 500..599 -> 500
                    else -> 4000
                }
                is SocketTimeoutException, is ConnectException, is UnknownHostException, is NoRouteToHostException -> 4001
                is IOException -> 4002
                else -> 4000
            }
            return HttpResult(code, t.message ?: t.toString(), null)
        }
    }
}
