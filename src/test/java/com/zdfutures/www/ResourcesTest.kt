/*
 * Runs under Robolectric against the app's real resources: format strings filled with caller
 * arguments, a color state list, drawables and an animation looked up by their resource names, and
 * the app theme applied to a bare AppCompatActivity.
 */
package com.zdfutures.www

import android.graphics.drawable.GradientDrawable
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun formatStringsTakeTheirCallersArguments() {
        assertEquals("W4 online", context.getString(R.string.W4, "online"))
        assertEquals("2 to 250", context.getString(R.string.param_range_min_max, 2, 250))
        // param_invalid takes two arguments, and the first is built by appending "N" to the
        // param_name_prefix string, so the expected text also fixes that prefix's value.
        assertEquals("Parameter N: 0 is out of range. ",
            context.getString(R.string.param_invalid, context.getString(R.string.param_name_prefix) + "N", "0"))
        assertEquals("eb", context.getString(R.string.eb))
    }

    @Test
    fun statesAndAliasesResolve() {
        val text = context.resources.getColorStateList(R.color.switch_text, null)
        // A checked state resolves to opaque white; defaultColor is what every state the list does
        // not match gets, here opaque 0xFF212121.
        assertEquals(0xFFFFFFFF.toInt(), text.getColorForState(intArrayOf(android.R.attr.state_checked), 0))
        assertEquals(0xFF212121.toInt(), text.defaultColor)
        // upper-case alias F and lower-case file f are different drawables
        val upper = context.getDrawable(R.drawable.F) as GradientDrawable
        val lower = context.getDrawable(R.drawable.f) as GradientDrawable
        assertTrue(upper.color!!.defaultColor != lower.color!!.defaultColor)
        assertTrue(context.getDrawable(R.mipmap.j0)!!.intrinsicWidth > 0)
        val spin = AnimationUtils.loadAnimation(context, R.anim.c)
        assertEquals(Animation.INFINITE, spin.repeatCount)
    }

    @Test
    fun appThemeIsAppCompatWithoutActionBar() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The activity declares no theme of its own, so it uses the application theme, and a null
        // supportActionBar shows that theme adds no action bar.
        assertNull(activity.supportActionBar)
    }
}
