/*
 * Tests BaseActivity through a minimal subclass: TestBinding supplies a TextView as the root, and
 * TestActivity records which hooks and EventBus events reach it. The tests cover the order of
 * initView and initData, isShow across pause, EventBus registration over the activity's life,
 * network callbacks stored in Hawk "networkStatus", and baseStartActivity with extras and
 * finishing.
 */
package com.zdfutures.www.base

import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import com.orhanobut.hawk.Hawk
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

class TestBinding(val root: TextView) {
    companion object {
        /**
         * JvmStatic makes inflate a static method of TestBinding itself, the same shape a
         * generated view binding's inflate(LayoutInflater) has.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = TestBinding(TextView(inflater.context))
    }
}

class TestActivity : BaseActivity<TestBinding>() {
    val calls = mutableListOf<String>()

    override fun getLayoutRes() = 0
    override fun initView(savedInstanceState: Bundle?) { calls += "initView" }
    override fun initData() { calls += "initData" }
    override fun network(type: Int) { calls += "network $type" }

    @Subscribe
    fun onEvent(event: String) { calls += "event $event" }
}

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    @Test
    fun startsWithItsBindingAndSubscribesWhileAlive() {
        val controller = Robolectric.buildActivity(TestActivity::class.java).setup()
        val activity = controller.get()
        // The binding's root must be the first child of android.R.id.content, so the activity's
        // content view comes from the binding.
        assertSame(activity.bindingView.root, activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0))
        assertTrue(activity.isShow)
        EventBus.getDefault().post("quote")
        // The event arrives after initView and initData, so by the end of setup the activity is
        // registered on EventBus's default bus.
        assertEquals(listOf("initView", "initData", "event quote"), activity.calls)
        controller.pause()
        assertFalse(activity.isShow)
        controller.destroy()
        assertFalse(EventBus.getDefault().isRegistered(activity))
    }

    @Test
    fun connectivityChangesAreStoredAndReported() {
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        val cm = activity.getSystemService(ConnectivityManager::class.java)
        val callbacks = shadowOf(cm).networkCallbacks
        // onLost is sent twice but only one "network 0" call is expected, so a repeated loss is
        // reported once. networkStatus is 0 while the network is lost and 1 again after
        // onAvailable.
        callbacks.forEach { it.onLost(cm.activeNetwork!!) }
        callbacks.forEach { it.onLost(cm.activeNetwork!!) }
        assertEquals(0, Hawk.get("networkStatus", 1))
        callbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        assertEquals(1, Hawk.get("networkStatus", 1))
        assertEquals(listOf("network 0", "network 1"), activity.calls.filter { it.startsWith("network") })
    }

    @Test
    fun baseStartActivityPassesExtrasAndFinishesWhenAsked() {
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        activity.baseStartActivity(TestActivity::class.java, Bundle().apply { putString("code", "rb2405") }, finish = false)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("rb2405", started.extras!!.getString("code"))
        assertFalse(activity.isFinishing)
        activity.baseStartActivity(TestActivity::class.java, finish = true)
        assertTrue(activity.isFinishing)
    }
}
