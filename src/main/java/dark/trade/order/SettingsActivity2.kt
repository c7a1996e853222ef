/*
 * Shows a settings screen with on/off switches, rows that open other screens, and two rows that
 * ask for confirmation before logging out or cancelling the account. Each switch starts from a
 * value read from LoginState, and its callbacks write the new value back. initView sets each
 * switch's starting state before it attaches the callbacks. onResume checks fingerprint
 * availability again each time the screen comes back. The two confirmation rows share one pop
 * window: onClick records which row was chosen in selectedMode before showing the window, and the
 * confirm callback reads that field when it is pressed.
 */
package dark.trade.order

import android.os.Bundle
import android.view.View
import com.zdfutures.www.R
import com.zdfutures.www.app.AccountManager
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.app.ThemeManager
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.databinding.ActivitySettingsBinding
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.popwindow.DefaultPopWindow
import com.zdfutures.www.utils.DialogUtils
import com.zdfutures.www.view.SettingTextView

class SettingsActivity2(private val layoutRes: Int = R.layout.N): BaseActivity<ActivitySettingsBinding>(), View.OnClickListener {
    // Which confirmation the pop window is showing: 1 or 2
    private var selectedMode = 0
    
    /**
     * The window is built lazily on the first confirmation click and then reused, so its buttons
     * and listener are set up only once. Later clicks change only its title and content. Both
     * callbacks dismiss the window first, and confirm then runs either the logout or the account
     * cancellation, depending on selectedMode.
     */
    private val popWindow by lazy {
        DefaultPopWindow(this).apply {
            setButtonTexts(this@SettingsActivity2.getString(R.string.C), this@SettingsActivity2.getString(R.string.v0))
            setOnConfirmListener(object : DefaultPopWindow.ConfirmListener {
                override fun confirm() {
                    dismiss()
                    if (selectedMode == 1) {
                        ApiClient.logout()
                    } else {
                        AccountManager.cancelAccount()
                    }
                }

                override fun cancel() {
                    dismiss()
                }
            })
        }
    }

    override fun getLayoutRes(): Int = layoutRes

    override fun initData() {}

    override fun network(type: Int) {}

    override fun initView(savedInstanceState: Bundle?) {
        // Each switch is checked from its stored value here, before setSwitchClickRun is called
        // below. This means the starting state is applied while no callback is attached yet.
        bindingView.Z2.checkRadio(LoginState.isKlineColorOn())
        bindingView.a3.checkRadio(LoginState.isVolumeOn())
        bindingView.c3.checkRadio(LoginState.isPriceJumpOn())
        bindingView.U2.checkRadio(LoginState.isLoginCacheEnabled())
        bindingView.f3.checkRadio(LoginState.isOpenOptionOn())
        bindingView.l3.checkRadio(LoginState.isInvertPriceOn())

        // The theme switch row is set to GONE, so it takes no layout space.
        bindingView.n3.visibility = View.GONE

        // Theme switch: closed selects the dark theme, open the light one
        bindingView.n3.setSwitchClickRun(object : SettingTextView.OnSwitchCallback{
            override fun close() {
                ThemeManager.setThemeMode(0)
                // Both bar colours are set first and then applied together by init(). The open
                // branch below follows the same order with its own colours and calls setLight
                // instead.
                mImmersionBar.navigationBarColor("#000000")
                mImmersionBar.statusBarColor("#202020")
                mImmersionBar.init()
                setDark()
            }

            override fun open() {
                ThemeManager.setThemeMode(1)
                mImmersionBar.navigationBarColor("#FFFFFF")
                mImmersionBar.statusBarColor("#E8383F")
                mImmersionBar.init()
                setLight()
            }
        })

        // Each remaining switch pairs close with false and open with true on a single LoginState
        // flag, so the stored value follows the switch position.
        bindingView.Z2.setSwitchClickRun(object : SettingTextView.OnSwitchCallback{
            override fun close() {
                LoginState.setKlineColorOn(false)
            }

            override fun open() {
                LoginState.setKlineColorOn(true)
            }
        })

        bindingView.a3.setSwitchClickRun(object : SettingTextView.OnSwitchCallback{
            override fun close() {
                LoginState.setVolumeOn(false)
            }

            override fun open() {
                LoginState.setVolumeOn(true)
            }
        })

        bindingView.c3.setSwitchClickRun(object : SettingTextView.OnSwitchCallback{
            override fun close() {
                LoginState.setPriceJumpOn(false)
            }

            override fun open() {
                LoginState.setPriceJumpOn(true)
            }
        })
        
        bindingView.f3.setSwitchClickRun(object : SettingTextView.OnSwitchCallback{
            override fun close() {
                LoginState.setOpenOptionOn(false)
            }

            override fun open() {
                LoginState.setOpenOptionOn(true)
            }
        })

        bindingView.l3.setSwitchClickRun(object : SettingTextView.OnSwitchCallback{
            override fun close() {
                LoginState.setInvertPriceOn(false)
            }

            override fun open() {
                LoginState.setInvertPriceOn(true)
            }
        })

        // All of these rows route to onClick, which chooses the action by the clicked view's id.
        bindingView.Y2.setOnClickListener(this)

        bindingView.W2.setOnClickListener(this)

        bindingView.P2.setOnClickListener(this)

        bindingView.h3.setOnClickListener(this)

        bindingView.L2.setOnClickListener(this)

        bindingView.X2.setOnClickListener(this)

        bindingView.o3.setOnClickListener(this)

        bindingView.N2.setOnClickListener(this)

        bindingView.O2.setOnClickListener(this)

        bindingView.j3.setOnClickListener(this)

        bindingView.d3.setOnClickListener(this)

        bindingView.Q2.setOnClickListener(this)

        bindingView.q3.setOnClickListener(this)

        bindingView.e3.setOnClickListener(this)

        bindingView.g3.setOnClickListener(this)

        bindingView.R2.setOnClickListener(this)

        bindingView.m3.setOnClickListener(this)

        bindingView.k3.setOnClickListener(this)

        bindingView.i3.setOnClickListener(this)

        bindingView.V2.setOnClickListener(this)

        bindingView.S2.setOnClickListener(this)

        bindingView.r3.setOnClickListener(this)

        bindingView.M2.setOnClickListener(this)

        bindingView.b3.setOnClickListener(this)

        // Toggling this switch stores the fingerprint flag. onResume also changes this switch
        // through setFinger, depending on whether fingerprint is available.
        bindingView.U2.setSwitchClickRun(object : SettingTextView.OnSwitchCallback{
            override fun close() {
                LoginState.setFingerprintOn(false)
            }

            override fun open() {
                LoginState.setFingerprintOn(true)
            }
        })
    }

    /**
     * This runs on every return to the screen, not only the first, so availability is checked
     * fresh each time. When fingerprint is unavailable, U2 gets setFinger(false) and T2 is hidden;
     * otherwise U2 gets setFinger(true) and T2 is shown.
     */
    override fun onResume() {
        super.onResume()
        if (DialogUtils.isFingerprintUnavailable(this)) {
            bindingView.U2.setFinger(false)
            bindingView.T2.visibility = View.GONE
        } else {
            bindingView.U2.setFinger(true)
            bindingView.T2.visibility = View.VISIBLE
        }
    }
    
    /**
     * Most ids open another screen through baseStartActivity with false as the second argument. E2
     * has an empty branch, and any id not listed does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.S3 -> baseStartActivity(KlinePeriodActivity::class.java, false)
            R.id.n3 -> baseStartActivity(IndicatorSettingActivity::class.java, false)
            R.id.q1 -> baseStartActivity(IndexSelectActivity::class.java, false)
            R.id.o3 -> baseStartActivity(OptionPickerActivity::class.java, false)
            R.id.h6 -> baseStartActivity(QuotaActivity::class.java, false)
            R.id.K0 -> baseStartActivity(SettingsActivity::class.java, false)
            R.id.M7 -> baseStartActivity(QuantityActivity::class.java, false)
            // selectedMode must be set before the window is shown, because confirm reads it only
            // when pressed. A value of 1 here leads to ApiClient.logout, and 2 in the next branch
            // leads to AccountManager.cancelAccount. Both branches pass an empty title, and only
            // the content string differs.
            R.id.c1 -> {
                selectedMode = 1
                popWindow.setTitleAndContent("", getString(R.string.U4))
                popWindow.showPopupWindow()
            }
            R.id.e1 -> {
                selectedMode = 2
                popWindow.setTitleAndContent("", getString(R.string.V4))
                popWindow.showPopupWindow()
            }
            R.id.A6 -> baseStartActivity(TabOrderActivity::class.java, false)
            R.id.A5 -> baseStartActivity(ThemeChooserActivity::class.java, false)
            R.id.t1 -> baseStartActivity(NavStyleActivity::class.java, false)
            R.id.Z7 -> baseStartActivity(ExchangeActivity::class.java, false)
            R.id.B5 -> baseStartActivity(OverPriceActivity::class.java, false)
            R.id.Y5 -> baseStartActivity(StopSettingsActivity::class.java, false)
            R.id.H1 -> baseStartActivity(ExchangeOrderActivity::class.java, false)
            R.id.k7 -> baseStartActivity(RateListActivity::class.java, false)
            R.id.H6 -> baseStartActivity(FontSizeActivity::class.java, false)
            R.id.x6 -> baseStartActivity(AnalysisLineActivity::class.java, false)
            R.id.L2 -> baseStartActivity(ChangePasswordActivity::class.java, false)
            R.id.c4 -> baseStartActivity(LanguageSelectActivity::class.java, false)
        R.id.E2 -> {
        }
            R.id.B8 -> baseStartActivity(LogUploadActivity::class.java, false)
        }
    }
}
