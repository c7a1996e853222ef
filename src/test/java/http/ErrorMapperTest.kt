/*
 * Checks how ErrorMapper.fromThrowable turns each failure into one code, set as both errorCode and
 * retCode: HTTP errors by status, network and I/O failures by fixed codes, and anything else by
 * 4000 with its message kept.
 */
package http

import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class ErrorMapperTest {
    /**
     * Builds a retrofit HttpException with the given status and an empty body.
     */
    private fun http(code: Int) = HttpException(Response.error<Any>(code, "".toResponseBody()))

    @Test
    fun codesPerFailure() {
        val cases = listOf(
            http(400) to 400, http(401) to -1, http(500) to 500, http(503) to 500, http(504) to 504, http(404) to 4000,
            SocketTimeoutException() to 4001, ConnectException() to 4001, UnknownHostException("h") to 4001,
            IOException("closed") to 4002, IllegalStateException("bad json") to 4000
        )
        for ((t, code) in cases) {
            val result = ErrorMapper.fromThrowable(null, t)
            // The throwable's toString labels the failing case.
            assertEquals(t.toString(), code, result.errorCode)
            assertEquals(code, result.retCode)
        }
        assertEquals("bad json", ErrorMapper.fromThrowable(null, IllegalStateException("bad json")).message)
    }
}
