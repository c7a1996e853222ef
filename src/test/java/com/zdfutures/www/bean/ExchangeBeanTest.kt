/*
 * Checks ExchangeBean against the contract JSON the server sends: Gson parsing of every field
 * listed in fields(), round trips through a Parcel inside a Bundle and through Java serialization,
 * and copy(n), which makes the main-continuous variant.
 */
package com.zdfutures.www.bean

import android.os.Bundle
import android.os.Parcel
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

@RunWith(RobolectricTestRunner::class)
class ExchangeBeanTest {
    private val contractJson = """{"exchangeId":"SHFE","exchangeCode":"SHFE","contractCode":"rb2410","contractName":"螺纹钢2410",
        "contractShortCode":"rb10","productCode":"rb","productName":"螺纹钢","isMain":1,"isMainConnection":0,
        "isOption":true,"tickSize":"0.2","precisions":1}"""

    /**
     * The fields are read in a fixed order so that beans compare as lists; index 8 is
     * isMainConnection, the only field copy is expected to change.
     */
    private fun ExchangeBean.fields() = listOf(
        exchangeId, exchangeCode, contractCode, contractName, contractShortCode, productCode, productName,
        isMain, isMainConnection, isOption, tickSize, precisions
    )

    @Test
    fun parsesTheContractFieldsOfTheProtocol() {
        val bean = Gson().fromJson(contractJson, ExchangeBean::class.java)
        assertEquals(listOf("SHFE", "SHFE", "rb2410", "螺纹钢2410", "rb10", "rb", "螺纹钢", 1, 0, true, "0.2", 1), bean.fields())
        // Contract code plus isMainConnection() gives keys of the form "rb24100", the same form
        // that ExchangeCache.getExchangeBean is queried with.
        assertEquals("rb24100", bean.contractCode + bean.isMainConnection())
    }

    @Test
    fun survivesParcelAndSerializableRoundTrips() {
        val bean = Gson().fromJson(contractJson, ExchangeBean::class.java)

        val parcel = Parcel.obtain()
        Bundle().apply { putParcelable("bean", bean) }.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // A Bundle rebuilt from a Parcel needs the bean's class loader set before getParcelable,
        // or the ExchangeBean class cannot be found when it is unparcelled.
        val bundle = Bundle.CREATOR.createFromParcel(parcel).apply { classLoader = ExchangeBean::class.java.classLoader }
        parcel.recycle()
        @Suppress("DEPRECATION")
        assertEquals(bean.fields(), bundle.getParcelable<ExchangeBean>("bean")!!.fields())

        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(bean) } }.toByteArray()
        val back = ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() } as ExchangeBean
        assertEquals(bean.fields(), back.fields())
    }

    @Test
    fun copyMakesTheMainContinuousEntry() {
        val bean = Gson().fromJson(contractJson, ExchangeBean::class.java)
        val main = bean.copy(1)
        assertEquals(1, main.isMainConnection)
        assertEquals(0, bean.isMainConnection)
        // Leaving out index 8 shows that copy(1) changes only isMainConnection, while the original
        // keeps 0.
        assertEquals(bean.fields().filterIndexed { i, _ -> i != 8 }, main.fields().filterIndexed { i, _ -> i != 8 })
        // Gson output carries the new value, so a copied bean is written out as a main-continuous
        // entry.
        assertTrue(Gson().toJson(main).contains("\"isMainConnection\":1"))
    }
}
