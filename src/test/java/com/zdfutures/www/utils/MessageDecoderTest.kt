/*
 * Feeds one newline-terminated frame with code "3003" through MessageDecoder.decode, parses the
 * result with fastjson, and maps its data object to Trade3003Bean with the app's Gson. The
 * envelope fields and the bean's orderId and state must come through unchanged. It runs as plain
 * JUnit, without Robolectric.
 */
package com.zdfutures.www.utils

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.zdfutures.www.bean.Trade3003Bean
import org.junit.Assert.assertEquals
import org.junit.Test

class MessageDecoderTest {
    @Test
    fun decodesATradeFrameIntoItsEnvelopeAndData() {
        val frame = "{\"code\":\"3003\",\"errorCode\":0,\"message\":\"\",\"serialNum\":\"\",\"data\":{\"userId\":\"u1\",\"orderId\":\"o1\",\"state\":1}}\n"

        // The steps MainActivity takes with every trade frame.
        val json = JSON.parse(MessageDecoder.decode(frame)) as JSONObject
        assertEquals("3003", json.getString("code"))
        assertEquals(0, json.getIntValue("errorCode"))
        assertEquals("", json.getString("serialNum"))
        // data is taken back out as text so that Gson, not fastjson, builds the bean.
        val bean = JsonUtils.getGson().fromJson(json.getString("data"), Trade3003Bean::class.java)
        assertEquals("o1", bean.orderId)
        assertEquals(1, bean.state)
    }
}
