package com.zdfutures.www.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Modifier

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    private val bindings = listOf(
        ActivityMainBinding::class.java, ActivitySplashBinding::class.java, ActivityLoginBinding::class.java,
        LoginActivityBinding::class.java, SettingsActivityBinding::class.java, ActivitySettingsBinding::class.java,
    )

    /** Every binding inflates its layout (through the name the code uses) and finds a view for each field. */
    @Test
    fun everyBindingFindsAllItsViews() {
        val context = RuntimeEnvironment.getApplication()
        val inflater = LayoutInflater.from(context)
        for (cls in bindings) {
            val binding = cls.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater)
            val fields = cls.fields.filter { !Modifier.isStatic(it.modifiers) }
            for (field in fields) {
                assertNotNull("${cls.simpleName}.${field.name}", field.get(binding))
            }
            val parent = FrameLayout(context)
            val attached = cls.getMethod("inflate", LayoutInflater::class.java, android.view.ViewGroup::class.java,
                Boolean::class.javaPrimitiveType).invoke(null, inflater, parent, true)
            assertSame(cls.getMethod("getRoot").invoke(attached), parent.getChildAt(0) as View)
        }
    }
}
