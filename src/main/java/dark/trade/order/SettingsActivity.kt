/*
 * Shows six switches, each bound to one on/off flag in LoginState: R2, S2, L2, N2, O2 and M2 map
 * to the first through sixth flag, in that order. initView first sets every switch from its stored
 * flag and then attaches callbacks that write the flag back on open or close.
 */
package dark.trade.order

import android.os.Bundle
import com.zdfutures.www.R
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.databinding.SettingsActivityBinding
import com.zdfutures.www.view.SettingTextView

/**
 * Activity页面
 */
class SettingsActivity(
    private val layoutRes: Int = R.layout.m
) : BaseActivity<SettingsActivityBinding>() {

    override fun getLayoutRes() = layoutRes

    override fun network(type: Int) {}

    override fun initView(savedInstanceState: Bundle?) {
        // States are applied before any callback is attached, so setting them here cannot reach
        // the write-back handlers below.
        bindingView.R2.checkRadio(LoginState.isFirstSettingOn())
        bindingView.S2.checkRadio(LoginState.isSecondSettingOn())
        bindingView.L2.checkRadio(LoginState.isThirdSettingOn())
        bindingView.N2.checkRadio(LoginState.isFourthSettingOn())
        bindingView.O2.checkRadio(LoginState.isFifthSettingOn())
        bindingView.M2.checkRadio(LoginState.isSixthSettingOn())

        // open stores true and close stores false, so the saved flag follows each switch click.
        bindingView.R2.setSwitchClickRun(object : SettingTextView.OnSwitchCallback {
            override fun open() = LoginState.setFirstSettingOn(true)
            override fun close() = LoginState.setFirstSettingOn(false)
        })

        bindingView.S2.setSwitchClickRun(object : SettingTextView.OnSwitchCallback {
            override fun open() = LoginState.setSecondSettingOn(true)
            override fun close() = LoginState.setSecondSettingOn(false)
        })

        // L2 holds the third flag, not the second, even though it follows S2; keep these
        // view-to-flag pairs matched with the checkRadio calls above when changing either.
        bindingView.L2.setSwitchClickRun(object : SettingTextView.OnSwitchCallback {
            override fun open() = LoginState.setThirdSettingOn(true)
            override fun close() = LoginState.setThirdSettingOn(false)
        })

        bindingView.N2.setSwitchClickRun(object : SettingTextView.OnSwitchCallback {
            override fun open() = LoginState.setFourthSettingOn(true)
            override fun close() = LoginState.setFourthSettingOn(false)
        })

        bindingView.O2.setSwitchClickRun(object : SettingTextView.OnSwitchCallback {
            override fun open() = LoginState.setFifthSettingOn(true)
            override fun close() = LoginState.setFifthSettingOn(false)
        })

        bindingView.M2.setSwitchClickRun(object : SettingTextView.OnSwitchCallback {
            override fun open() = LoginState.setSixthSettingOn(true)
            override fun close() = LoginState.setSixthSettingOn(false)
        })
    }

    override fun initData() {}
}
