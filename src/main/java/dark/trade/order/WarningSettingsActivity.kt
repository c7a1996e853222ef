/*
 * Shows sound and vibration on/off icons for four LoginState flag pairs (order accepted, canceled,
 * filled, warning) and routes taps to SoundVibrateSettingsActivity. initView wires four views to
 * this activity as click listener. onClick picks a "type" from 1 to 4 by view id and passes it in
 * a Bundle. The icons are not set up in initView; they are read again from LoginState in every
 * onResume, so they follow whatever the flags hold when the screen returns.
 */
package dark.trade.order

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.zdfutures.www.R
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.databinding.ActivityWarningSettingsBinding

class WarningSettingsActivity(
    private val layoutRes: Int = R.layout.J
) : BaseActivity<ActivityWarningSettingsBinding>(), View.OnClickListener {
    override fun getLayoutRes(): Int = layoutRes

    override fun initView(savedInstanceState: Bundle?) {
        bindingView.apply {
            Y2.setOnClickListener(this@WarningSettingsActivity)
            Q2.setOnClickListener(this@WarningSettingsActivity)
            N2.setOnClickListener(this@WarningSettingsActivity)
            T2.setOnClickListener(this@WarningSettingsActivity)
        }
    }

    override fun initData() {
    }

    override fun onClick(v: View) {
        // Each branch differs only in the "type" value, and that value is the only thing that
        // tells the opened SoundVibrateSettingsActivity which setting pair to show.
        when (v.id) {
            R.id.d9 -> {
                val bundle = Bundle().apply {
                    putInt("type", 1)
                }
                baseStartActivity(SoundVibrateSettingsActivity::class.java, bundle, false)
            }

            R.id.U0 -> {
                val bundle = Bundle().apply {
                    putInt("type", 2)
                }
                baseStartActivity(SoundVibrateSettingsActivity::class.java, bundle, false)
            }

            R.id.x0 -> {
                val bundle = Bundle().apply {
                    putInt("type", 3)
                }
                baseStartActivity(SoundVibrateSettingsActivity::class.java, bundle, false)
            }

            R.id.y3 -> {
                val bundle = Bundle().apply {
                    putInt("type", 4)
                }
                baseStartActivity(SoundVibrateSettingsActivity::class.java, bundle, false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Each flag is re-read here instead of once at start, so an icon reflects a flag changed
        // while another screen was in front.
        bindingView.apply {
            setHornIcon(LoginState.isOrderAcceptedSoundOn(), X2)
            setHornIcon(LoginState.isOrderCanceledSoundOn(), P2)
            setHornIcon(LoginState.isOrderFilledSoundOn(), M2)
            setHornIcon(LoginState.isWarningSoundOn(), S2)


            setFlashIcon(LoginState.isOrderAcceptedVibrateOn(), W2)
            setFlashIcon(LoginState.isOrderCanceledVibrateOn(), O2)
            setFlashIcon(LoginState.isOrderFilledVibrateOn(), L2)
            setFlashIcon(LoginState.isWarningVibrateOn(), R2)
        }


    }

    /**
     * Picks R.mipmap.i0 when the vibrate flag is on and R.mipmap.h0 when it is off.
     */
    private fun setFlashIcon(isOpen: Boolean, iv: ImageView) {
        if (isOpen) {
            iv.setImageResource(R.mipmap.i0)
        } else {
            iv.setImageResource(R.mipmap.h0)
        }
    }

    /**
     * Picks R.mipmap.j0 when the sound flag is on and R.mipmap.g0 when it is off.
     */
    private fun setHornIcon(isOpen: Boolean, iv: ImageView) {
        if (isOpen) {
            iv.setImageResource(R.mipmap.j0)
        } else {
            iv.setImageResource(R.mipmap.g0)
        }
    }

    override fun network(state: Int) = Unit
}
