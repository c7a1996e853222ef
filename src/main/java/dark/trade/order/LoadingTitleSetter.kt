package dark.trade.order

import com.zdfutures.www.R

class LoadingTitleSetter(private val splash: SplashActivity?) {

    suspend operator fun invoke() {
        // Throws if splash is null.
        splash!!.bindingView.textView.setText(splash.getString(R.string.Fb))
    }
}
