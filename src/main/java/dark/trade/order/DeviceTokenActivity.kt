/*
 * Shows this device's identifier and the stored device token, and the settings button opens
 * WebViewActivity. Tapping the token copies it to the clipboard. Both the display and the copy
 * read the token from Hawk under "deviceToken", and fall back to an empty string when nothing is
 * stored there.
 */
package dark.trade.order

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.databinding.DeviceTokenBinding
import com.zdfutures.www.utils.DialogUtils
import com.zdfutures.www.utils.ToastUtils

class DeviceTokenActivity(private val layoutId: Int = R.layout.a) :
    BaseActivity<DeviceTokenBinding>() {

    override fun getLayoutRes(): Int {
        return layoutId
    }

    override fun initView(savedInstanceState: Bundle?) {
        bindingView.tokenLabel.setText(DialogUtils.getDeviceId())
        bindingView.tokenText.setText(Hawk.get("deviceToken", ""))
        bindingView.settingsButton.setOnClickListener { v: View? ->
            this.onOpenSettingsClick(
                v
            )
        }
        bindingView.tokenText.setOnClickListener { v: View? ->
            this.onCopyTokenClick(
                v
            )
        }
    }

    override fun initData() {
    }

    override fun network(type: Int) {
    }

    private fun onCopyTokenClick(view: View?) {
        val clipboard =
            getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // The token is read from Hawk again rather than from the text view, so the copied value is
        // whatever is stored at tap time. The clip is created with no label.
        val clip = ClipData.newPlainText(null, Hawk.get("deviceToken", ""))
        clipboard.setPrimaryClip(clip)
        ToastUtils.showToast(getString(R.string.V1))
    }

    private fun onOpenSettingsClick(view: View?) {
        baseStartActivity(
            WebViewActivity::class.java,
            false
        )
    }
}
