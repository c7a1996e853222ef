/*
 * Checks, under Robolectric, that each listed binding class inflates its layout and fills every
 * public instance field. It also checks that inflating into a parent attaches the root as that
 * parent's first child, and that every item_ and pop_ layout in R.layout inflates on its own. The
 * second test reads per-screen tables of field names and R.id names, resolves both through
 * reflection, and requires every compared id to be the id of one of the named views. Everything
 * goes through reflection, so a binding class left out of the list is simply never inflated.
 */
package com.zdfutures.www.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.zdfutures.www.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Modifier

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    /**
     * The binding classes walked by the first test, in no required order; a class missing from
     * this list is not checked at all.
     */
    private val bindings = listOf(
        ActivityCommonListBinding::class.java, ActivityContractSelectBinding::class.java,
        ActivityExchangeBinding::class.java, ActivityIdentityVerifyBinding::class.java,
        ActivityIndicatorSettingBinding::class.java, ActivityKlineBinding::class.java,
        ActivityKlinePeriodBinding::class.java, ActivityKlinePeriodSettingBinding::class.java,
        ActivityLogUploadBinding::class.java, ActivityLoginBinding::class.java, ActivityMainBinding::class.java,
        ActivityMessageListBinding::class.java, ActivityNavStyleBinding::class.java,
        ActivityPriceWarningBinding::class.java, ActivityRateListBinding::class.java,
        ActivitySettingsBinding::class.java, ActivitySettlementBinding::class.java,
        ActivitySoundVibrateSettingsBinding::class.java, ActivitySplashBinding::class.java,
        ActivityTabOrderBinding::class.java, ActivityTabsBinding::class.java, ActivityTradeOrder2Binding::class.java, ActivityWarningListBinding::class.java,
        ActivityWarningSettingsBinding::class.java, ActivityWebViewBinding::class.java,
        AnalysisLineBinding::class.java, BankCardBinding::class.java, ChangePasswordBinding::class.java,
        DeviceTokenBinding::class.java, DialogCloseOrderBinding::class.java, ExchangeOrderBinding::class.java,
        FontSizeActivityBinding::class.java, IndexSelectBinding::class.java, ItemExchangeBinding::class.java,
        LanguageSelectBinding::class.java, LoginActivityBinding::class.java, MessageDetailBinding::class.java,
        OptionPickerBinding::class.java, OverPriceBinding::class.java, PopAddKlinePeriodBinding::class.java,
        PopConditionBinding::class.java, PopLossUpBinding::class.java, QuantityBinding::class.java,
        QuotaActivityBinding::class.java, SettingsActivityBinding::class.java,
        StopSettingsBinding::class.java, ThemeChooserBinding::class.java, TradeBinding::class.java,
    )

    /** Every binding inflates its layout (through the name the code uses) and finds a view for each field; every row and pop-up layout inflates. */
    @Test
    fun everyBindingFindsAllItsViews() {
        // The application context gives the inflater the app's own resources, so the real layouts
        // are inflated.
        val context = RuntimeEnvironment.getApplication()
        val inflater = LayoutInflater.from(context)
        for (cls in bindings) {
            // Calls the one-argument inflate by reflection with a null receiver, which only works
            // because the method is static; an inflation error comes back wrapped in an
            // InvocationTargetException and fails the test.
            val binding = cls.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater)
            // cls.fields returns public fields only, inherited ones included; static fields are
            // dropped so that only per-instance view references are checked.
            val fields = cls.fields.filter { !Modifier.isStatic(it.modifiers) }
            for (field in fields) {
                // A null field means the layout has no view with the id that field expects; the
                // message reads as "ClassName.fieldName" to point at it.
                assertNotNull("${cls.simpleName}.${field.name}", field.get(binding))
            }
            // A fresh FrameLayout for each binding keeps the attached root at child index 0.
            val parent = FrameLayout(context)
            // Boolean::class.javaPrimitiveType yields boolean.class, which getMethod needs to
            // match the primitive parameter; the boxed Boolean class would not find the method.
            val attached = cls.getMethod("inflate", LayoutInflater::class.java, android.view.ViewGroup::class.java,
                Boolean::class.javaPrimitiveType).invoke(null, inflater, parent, true)
            // With attachToParent set to true, getRoot must return the very view that was added to
            // the parent, and assertSame compares them by identity.
            assertSame(cls.getMethod("getRoot").invoke(attached), parent.getChildAt(0) as View)
        }
        // list rows and pop-up contents without a binding class
        for (layout in R.layout::class.java.fields.filter { it.name.startsWith("item_") || it.name.startsWith("pop_") }) {
            // Each matching R.layout constant's int value is read by reflection and inflated with
            // no parent; the layout name labels the failure.
            assertNotNull(layout.name, inflater.inflate(layout.getInt(null), null))
        }
    }

    /**
     * Each screen whose onClick compares view ids reaches every branch: the ids it compares are the ids of the
     * fields it sets its listener on (fields and ids as the screens list them).
     */
    @Test
    fun clickHandlersReachEveryBranch() {
        val inflater = LayoutInflater.from(RuntimeEnvironment.getApplication())
        // Each triple holds a binding class, the space-separated names of the fields that carry
        // the listener, and the space-separated R.id names the screen compares. The lists need not
        // match in length: ActivitySettingsBinding names 24 fields but 23 ids.
        val screens = listOf(
            Triple(ActivityMainBinding::class.java,
                "S2 d3 c3 a3 f3 g3 Z2 O2 Y2 b3 L2 M2 R2 W2 l3 Q2 K2 X2 N2", "z4 B6 t6 w5 O6 b7 v5 i h5 X5 r1 p Z2 L4 P8 D2 a Z4 b1"),
            Triple(LoginActivityBinding::class.java, "V2 U2 Q2 T2 R2", "O6 Z4 u6 M2 k3"),
            Triple(ActivitySettingsBinding::class.java,
                "Y2 W2 P2 h3 L2 X2 o3 N2 O2 j3 d3 Q2 q3 e3 g3 R2 m3 k3 i3 V2 S2 r3 M2 b3",
                "S3 n3 q1 o3 h6 K0 M7 c1 e1 A6 A5 t1 Z7 B5 Y5 H1 k7 H6 x6 L2 c4 E2 B8"),
            Triple(ActivityWarningSettingsBinding::class.java, "Y2 Q2 N2 T2", "d9 U0 x0 y3"),
            Triple(ActivityWarningListBinding::class.java, "K2 P2", "d Q8"),
            Triple(ActivityNavStyleBinding::class.java, "L2 N2 M2", "D0 l7 R0"),
            Triple(ActivityTabOrderBinding::class.java, "M2 N2 P2 L2", "g2 l7 J9 R0"),
            Triple(ActivityContractSelectBinding::class.java, "btnOptionOnly btnMainOnly", "u5 e5"),
        )
        // Each Triple is destructured into the class, the field names and the id names.
        for ((cls, fields, ids) in screens) {
            val binding = cls.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater)
            // Each named field is read by reflection, cast to View and reduced to its id. A
            // misspelled name throws NoSuchFieldException, and the set keeps one copy of any
            // repeated id.
            val clickable = fields.split(" ").map { (cls.getField(it).get(binding) as View).id }.toSet()
            for (id in ids.split(" ")) {
                // Each id name is resolved on R.id by reflection. An id that no listened view
                // carries fails with a message of the form "ClassName R.id.name".
                assertTrue("${cls.simpleName} R.id.$id", R.id::class.java.getField(id).getInt(null) in clickable)
            }
        }
    }
}
