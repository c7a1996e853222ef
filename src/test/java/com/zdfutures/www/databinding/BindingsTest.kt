package com.zdfutures.www.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.zdfutures.www.R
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
        ActivityCommonListBinding::class.java, ActivityContractSelectBinding::class.java,
        ActivityExchangeBinding::class.java, ActivityIdentityVerifyBinding::class.java,
        ActivityIndicatorSettingBinding::class.java, ActivityKlineBinding::class.java,
        ActivityKlinePeriodBinding::class.java, ActivityKlinePeriodSettingBinding::class.java,
        ActivityLogUploadBinding::class.java, ActivityLoginBinding::class.java, ActivityMainBinding::class.java,
        ActivityMessageListBinding::class.java, ActivityNavStyleBinding::class.java,
        ActivityPriceWarningBinding::class.java, ActivityRateListBinding::class.java,
        ActivitySettingsBinding::class.java, ActivitySettlementBinding::class.java,
        ActivitySoundVibrateSettingsBinding::class.java, ActivitySplashBinding::class.java,
        ActivityTabOrderBinding::class.java, ActivityTabsBinding::class.java, ActivityWarningListBinding::class.java,
        ActivityWarningSettingsBinding::class.java, ActivityWebViewBinding::class.java,
        AnalysisLineBinding::class.java, BankCardBinding::class.java, ChangePasswordBinding::class.java,
        DeviceTokenBinding::class.java, DialogCloseOrderBinding::class.java, ExchangeOrderBinding::class.java,
        FontSizeActivityBinding::class.java, IndexSelectBinding::class.java, ItemExchangeBinding::class.java,
        LanguageSelectBinding::class.java, LoginActivityBinding::class.java, MessageDetailBinding::class.java,
        OptionPickerBinding::class.java, OverPriceBinding::class.java, PopAddKlinePeriodBinding::class.java,
        PopConditionBinding::class.java, PopLossUpBinding::class.java, QuantityBinding::class.java,
        QuotaActivityBinding::class.java, SettingsActivityBinding::class.java, SettlementBinding::class.java,
        StopSettingsBinding::class.java, ThemeChooserBinding::class.java, TradeBinding::class.java,
    )

    /** Every binding inflates its layout (through the name the code uses) and finds a view for each field; every row and pop-up layout inflates. */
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
        // list rows and pop-up contents without a binding class
        for (layout in R.layout::class.java.fields.filter { it.name.startsWith("item_") || it.name.startsWith("pop_") }) {
            assertNotNull(layout.name, inflater.inflate(layout.getInt(null), null))
        }
    }
}
