/*
 * Exercises the stores that write through Hawk: WarningCache, ProductIndexStore, LoginCacheStore
 * and LoginState. Each test writes, drops the in-memory copy and reads again, which shows which
 * calls actually reach storage.
 */
package com.zdfutures.www.app

import org.robolectric.RuntimeEnvironment
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.bean.LoginCacheBean
import com.zdfutures.www.bean.UserBean
import com.zdfutures.www.bean.WarningBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each store's value comes back from Hawk after its in-memory copy is dropped, as after a restart. */
@RunWith(RobolectricTestRunner::class)
class StoresPersistTest {
    @Before
    fun setUp() {
        Hawk.init(RuntimeEnvironment.getApplication()).build()
        WarningCache.unload()
        ProductIndexStore.unload()
    }

    @Test
    fun warningsSurviveOnlyWhenSaved() {
        LoginCacheStore.saveUser(UserBean("u1", "demo", "Demo", "t"))
        WarningCache.saveWarning("warning_1", WarningBean("warning_1", "rb2410", "Rebar").apply { warningUpPrice = 3600.0 })
        // A null warning is accepted. This first round shows that saveWarning alone changes only
        // memory, because after unload nothing is left when save() was not called.
        WarningCache.saveWarning("warning_2", null)
        WarningCache.unload()
        assertTrue(WarningCache.getWarnings("demo").isEmpty())

        WarningCache.saveWarning("warning_1", WarningBean("warning_1", "rb2410", "Rebar").apply { warningUpPrice = 3600.0 })
        WarningCache.save()
        WarningCache.unload()
        val warnings = WarningCache.getWarnings(LoginCacheStore.currentAccountKey())
        assertEquals(listOf("warning_1"), warnings.map { it.warnId })
        assertEquals(3600.0, warnings[0].warningUpPrice, 0.0)

        // Acknowledging removes the warning, so the account's list is empty again.
        WarningCache.acknowledge("warning_1")
        assertTrue(WarningCache.getWarnings("demo").isEmpty())
    }

    @Test
    fun productIndexDefaultsAndSavedValues() {
        // An index that was never saved comes back with its defaults, overPrice 2.
        assertEquals(2, ProductIndexStore.getProductIndex("rb").overPrice)
        // This object is changed in place and never passed to saveProductIndex, yet 5 is expected
        // back after save and unload, so the test relies on getProductIndex handing out the stored
        // instance.
        ProductIndexStore.getProductIndex("rb").apply { overPrice = 5 }
        ProductIndexStore.saveProductIndex("cu", ProductIndexStore.getProductIndex("cu").apply { lots = 3 })
        ProductIndexStore.save()
        ProductIndexStore.unload()
        assertEquals(5, ProductIndexStore.getProductIndex("rb").overPrice)
        assertEquals(3, ProductIndexStore.getProductIndex("cu").lots)
    }

    @Test
    fun clearingTheUserKeepsTheLoginCache() {
        // Nothing is saved yet, so the list is null rather than empty; HttpErrorHandler.openLogin
        // counts null as not empty.
        assertNull(LoginCacheStore.getLoginCacheList())
        LoginCacheStore.saveUser(UserBean("u1", "demo", "Demo", "tok"))
        LoginCacheStore.setCurrentAccount("demo")
        LoginCacheStore.setSavedPassword("pw")
        LoginCacheStore.saveLoginCacheList(listOf(LoginCacheBean("Demo Co", "demo", "pw", true)))
        assertEquals("tok", LoginCacheStore.getToken())

        // Clearing drops the user and its token, so getToken falls back to "", but it keeps the
        // account key, saved password and login-cache list.
        LoginCacheStore.clearCurrentUser()
        assertNull(LoginCacheStore.currentUser())
        assertEquals("", LoginCacheStore.getToken())
        assertEquals("demo", LoginCacheStore.currentAccountKey())
        assertEquals("pw", LoginCacheStore.getSavedPassword())
        assertEquals("demo", LoginCacheStore.getLoginCacheList()!![0].loginName)

        LoginCacheStore.saveLoginCacheList(null)
        LoginCacheStore.clearCurrentUser()
        assertNotNull(LoginCacheStore.getLoginCacheList())
    }

    @Test
    fun nodeSettingsAndSelectedNode() {
        assertEquals(LoginState.DEFAULT_BOOTSTRAP_URL, LoginState.bootstrapUrl)
        LoginState.bootstrapUrl = "http://127.0.0.1:9000/"
        LoginState.setAppRestful("http://127.0.0.1:9001/")
        // setAppRestful alone leaves selectedRestful empty; the value becomes the selected node
        // only once saveServices runs, here with no services, and the bootstrap URL set earlier is
        // kept.
        assertEquals("", LoginState.selectedRestful)
        LoginState.saveServices(emptyList())
        assertEquals("http://127.0.0.1:9001/", LoginState.selectedRestful)
        assertEquals("http://127.0.0.1:9000/", LoginState.bootstrapUrl)
    }
}
