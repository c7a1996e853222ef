/*
 * Shows a language picker: setup marks the saved choice (follow system, Chinese or English), and
 * each row's click stores a language code and follow-system flag in AppSettings, then restarts at
 * MainActivity in a fresh task. Both settings are written before navigation starts.
 */
package dark.trade.order

import android.content.Intent
import android.os.Bundle
import com.zdfutures.www.R
import com.zdfutures.www.app.AppSettings
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.databinding.LanguageSelectBinding
import com.zdfutures.www.utils.ToastUtils
import locale.LanguageOption

/**
 * 选择语言页面
 */
class LanguageSelectActivity(private val layoutRes: Int = R.layout.y) : BaseActivity<LanguageSelectBinding>() {
    override fun getLayoutRes(): Int = layoutRes

    override fun initView(savedInstanceState: Bundle?) {
        // 标记当前选中的语言
        if (AppSettings.isFollowSystem()) {
            // Follow-system takes priority, so the stored language code is not checked for
            // marking.
            bindingView.markFollowSystem.setBackgroundResource(R.drawable.f2) 
        } else {
            // A stored code matching neither option leaves every row unmarked.
            when (AppSettings.getLanguage()) {
                LanguageOption.CHINESE.code -> bindingView.markChinese.setBackgroundResource(R.drawable.f2)
                LanguageOption.ENGLISH.code -> bindingView.markEnglish.setBackgroundResource(R.drawable.f2)
            }
        }

        bindingView.itemFollowSystem.setOnClickListener {
            // The DEFAULT code is stored together with followSystem true.
            saveLanguageAndNavigate(LanguageOption.DEFAULT.code, true)
        }

        bindingView.itemChinese.setOnClickListener {
            saveLanguageAndNavigate(LanguageOption.CHINESE.code, false)
        }

        bindingView.itemEnglish.setOnClickListener {
            saveLanguageAndNavigate(LanguageOption.ENGLISH.code, false)
        }
    }

    override fun initData() {
    }

    /**
     * 保存语言设置并跳转
     */
    private fun saveLanguageAndNavigate(language: String, followSystem: Boolean) {
        AppSettings.setLanguage(language)
        AppSettings.setFollowSystem(followSystem)
        navigateToHome()
    }

    /**
     * 跳转到主页
     */
    private fun navigateToHome() {
        val intent = Intent(this, MainActivity::class.java).apply {
            // CLEAR_TASK with NEW_TASK removes the existing activities, so back does not return
            // here.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            // MainActivity receives isSkip as true.
            putExtra("isSkip", true)
        }
        startActivity(intent)
        window.navigationBarColor = ToastUtils.getColor(this@LanguageSelectActivity,R.color.p)
        // Finishing after startActivity closes this screen.
        finish()
    }

    override fun network(netType: Int) {
    }
}
