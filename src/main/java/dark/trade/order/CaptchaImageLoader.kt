/*
 * Puts the bean's Base64 captcha image into the login screen's image view when run is called.
 */
package dark.trade.order

import com.zdfutures.www.bean.CaptchaImageCodeBean

internal class CaptchaImageLoader(
    private val activity: LoginActivity2,
    private val bean: CaptchaImageCodeBean,
) {
    fun run() {
        with(activity) { bindingView.image.showBase64Image(bean.getImageCode()) }
    }
}
