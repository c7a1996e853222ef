/*
 * Checks HttpResult's JSON envelope: data parsed into the TypeToken's generic type, errorCode and
 * retCode read as a single value whichever key the server sends, and a HttpResult<Nothing> error
 * used as a result of any data type, which is what ErrorMapper.fromThrowable returns.
 */
package com.zdfutures.www.bean

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class HttpResultTest {
    private val gson = Gson()

    @Test
    fun parsesTheEnvelopeWithItsData() {
        val json = """{"errorCode":0,"retCode":0,"message":"ok","data":[{"exchangeCode":"SHFE","exchangeId":"SHFE","exchangeName":"上期所"}]}"""
        val result: HttpResult<List<ExchangeBean>> =
            gson.fromJson(json, object : TypeToken<HttpResult<List<ExchangeBean>>>() {}.type)
        assertEquals(0, result.retCode)
        assertEquals("ok", result.getMessage())
        assertEquals("上期所", result.data!![0].exchangeName)
        assertEquals("SHFE", result.getData()!![0].exchangeId)
    }

    @Test
    fun errorCodeAndRetCodeAreOneValue() {
        // Only retCode is sent here and only errorCode in the next case, yet both getters give the
        // same number either way.
        val onlyRet: HttpResult<String> = gson.fromJson("""{"retCode":-1,"message":"登录失效"}""", object : TypeToken<HttpResult<String>>() {}.type)
        assertEquals(-1, onlyRet.errorCode)
        assertEquals(-1, onlyRet.retCode)
        assertNull(onlyRet.data)

        val onlyError: HttpResult<String> = gson.fromJson("""{"errorCode":4000,"data":"3"}""", object : TypeToken<HttpResult<String>>() {}.type)
        assertEquals(4000, onlyError.getErrorCode())
        assertEquals(4000, onlyError.retCode)
        assertEquals("3", onlyError.data)
    }

    @Test
    fun anErrorResultFitsEveryExpectedType() {
        val error: HttpResult<Nothing> = HttpResult(500, "server error")
        // This compiles only because HttpResult is covariant in its data type, so
        // HttpResult<Nothing> is a subtype of every HttpResult<T>.
        val asList: HttpResult<List<ExchangeBean>> = error
        val asUser: HttpResult<UserBean> = error
        assertEquals(500, asList.errorCode)
        assertNull(asUser.data)
    }
}
