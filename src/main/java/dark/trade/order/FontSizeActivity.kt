/*
 * Shows the stored font size percentage on the M2 seek bar and in two labels, and saves each new
 * seek bar value to LoginState while keeping both labels in step.
 */
package dark.trade.order

import android.os.Bundle
import android.widget.SeekBar
import com.zdfutures.www.R
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.databinding.FontSizeActivityBinding

/**
 * Activity页面
 */
class FontSizeActivity(
    private val layoutRes: Int = R.layout.L
) : BaseActivity<FontSizeActivityBinding>() {

    override fun getLayoutRes() = layoutRes

    override fun network(type: Int) {}

    override fun initView(savedInstanceState: Bundle?) {
        bindingView.M2.progress = LoginState.getFontSizePercent()
        // O2 joins the T1 text and the value with a full-width colon, e.g. 110 gives the T1 text +
        // "：110%"; P2 instead passes "110%" as the format argument of a1.
        bindingView.O2.text = getString(R.string.T1) + "：" + LoginState.getFontSizePercent().toString() + "%"
        bindingView.P2
            .text = getString(R.string.a1, LoginState.getFontSizePercent().toString() + "%")
        bindingView.M2.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                bindingView.M2.progress = progress
                bindingView.O2.text = getString(R.string.T1) + "：" + progress.toString() + "%"
                bindingView.P2
                    .text = getString(R.string.a1, progress.toString() + "%")
                // Saves on every change, whether or not fromUser is set, so a drag writes each
                // value it passes through.
                LoginState.setFontSizePercent(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    override fun initData() {}
}
