/*
 * Shows an HTML page bundled in the app assets inside the layout's WebView, turning on JavaScript,
 * file access and content access before the page loads.
 */
package dark.trade.order

import android.os.Bundle

import com.zdfutures.www.R
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.databinding.ActivityWebViewBinding

class WebViewActivity(private val layoutRes: Int = R.layout.activity_web_view) :
    BaseActivity<ActivityWebViewBinding>() {
    override fun getLayoutRes(): Int = layoutRes

    override fun initView(savedInstanceState: Bundle?) {
        bindingView.webView.settings.apply {
            javaScriptEnabled = true
            allowFileAccess = true
            allowContentAccess = true
        }

        bindingView.webView.loadUrl("file:///android_asset/sike.html")
    }

    override fun initData() {

    }

    override fun network(type: Int) {
    }
}
