/*
 * Parses trade push payloads with the app's Gson from JsonUtils: a condition-order bean whose
 * fields take JSON numbers as text or as doubles, terminator frames that carry only bLast, and a
 * TradeWsDataBean frame wrapping funds data.
 */
package com.zdfutures.www.bean

import com.google.gson.reflect.TypeToken
import com.zdfutures.www.utils.JsonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TradePushBeansTest {
    private val gson = JsonUtils.getGson()

    @Test
    fun conditionOrderReadsNumbersAndTextTheWayTheServerSendsThem() {
        val data = """{"userId":"u1","orderId":"o9","state":0,"contractCode":"rb2410","direction":"B","triggerPrice":3512.4,
            "triggerCondition":1,"timeConditionType":2,"orderType":"L","orderPrice":3513.0,"volume":2,"createTime":1710379800000,
            "dealProfitTriggerPrice":0,"dealLossTriggerPrice":3400.0}"""
        val bean = gson.fromJson(data, Trade3003Bean::class.java)
        // The JSON number 3512.4 is stored in a String field as "3512.4", while the whole numbers
        // 0 and 2 are read into doubles as 0.0 and 2.0.
        assertEquals("3512.4", bean.triggerPrice)
        assertEquals(1710379800000L, bean.createTime)
        assertEquals(0.0, bean.dealProfitTriggerPrice, 0.0)
        assertEquals(2.0, bean.volume, 0.0)

        // A frame with only bLast leaves every other field unset, so userId is null.
        val terminator = gson.fromJson("""{"bLast":true}""", Trade3003Bean::class.java)
        assertNull(terminator.userId)
    }

    @Test
    fun snapshotTerminatorsAndMessageNoticesKeepTheirFlags() {
        assertTrue(gson.fromJson("""{"bLast":true}""", Trade3000Bean::class.java).bLast)
        assertFalse(gson.fromJson("""{"bLast":false,"state":5,"userId":"u1"}""", Trade3000Bean::class.java).bLast)
        // DataBean's bLast stays null when the key is missing and is false when false is sent, so
        // a missing flag and false can be told apart.
        assertNull(gson.fromJson("{}", MessageWsBean.DataBean::class.java).bLast)
        assertEquals(false, gson.fromJson("""{"bLast":false}""", MessageWsBean.DataBean::class.java).bLast)

        val frame = """{"code":"2001","errorCode":0,"message":"","serialNum":"1","data":{"bLast":false}}"""
        // The frame's data is parsed as Trade2001Bean through the full generic type, and serialNum
        // stays the string "1".
        val funds: TradeWsDataBean<Trade2001Bean> = gson.fromJson(frame, object : TypeToken<TradeWsDataBean<Trade2001Bean?>?>() {}.type)
        assertEquals("1", funds.serialNum)
        assertFalse(funds.data.bLast)
    }
}
