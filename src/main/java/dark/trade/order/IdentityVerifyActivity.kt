/*
 * Screen that shows the user's identity-card and bank-card verification status and links to the
 * pages that submit each one. initData starts checkStatus, which fetches the status on the IO
 * dispatcher, where getAuthStatus turns failures into toasts, log lines or a login redirect. On
 * success, handleAuthStatus runs on the main thread, stores the AuthBean and fills the status
 * texts and buttons. The bank-card button reads that stored bean, so it does nothing until a fetch
 * has succeeded.
 */
package dark.trade.order

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.bean.AuthBean
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.databinding.ActivityIdentityVerifyBinding
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.LogUtils
import com.zdfutures.www.utils.ToastUtils
import http.ErrorMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The system creates activities through the no-argument constructor, so layoutRes always takes its
 * default layout here.
 */
class IdentityVerifyActivity(
    private val layoutRes: Int = R.layout.activity_identity_verify
) : BaseActivity<ActivityIdentityVerifyBinding>() {

    private var authBean: AuthBean? = null

    override fun getLayoutRes(): Int = layoutRes

    private val binding: ActivityIdentityVerifyBinding
        get() = bindingView

    override fun initData() {
        checkStatus()
    }

    private fun setAuthBean(authBean: AuthBean?) {
        this.authBean = authBean
    }

    override fun initView(savedInstanceState: Bundle?) {
        binding.tvUserName.text = LoginCacheStore.getUserName()
        binding.btnIdCard.setOnClickListener { openIdCardPage(it) }
        binding.btnBankCard.setOnClickListener { openBankCardPage(it) }
    }

    override fun network(type: Int) {}

    private fun openIdCardPage(view: View) {
        baseStartActivity(IdCardVerifyActivity::class.java, true)
    }

    private fun openBankCardPage(view: View) {
        val authBean=authBean?:return
        // The elvis binds tighter than !=, so this reads (status ?: 0) != 1. A null status counts
        // as 0, and only status 1 lets the user go on to bank-card binding.
        if (authBean.idCardAuditStatus?:0!=1){
            ToastUtils.showToast(getString(R.string.id_card_not_verified))
            return
        }
        baseStartActivity(BankCardBindActivity::class.java, true)
    }

    private fun checkStatus() {
        showProgressDialog()
        lifecycleScope.launch(Dispatchers.Default) {
            val httpResult = withContext(Dispatchers.IO) {
                getAuthStatus()
            }
            // On a non-zero code only the dialog is closed, since getAuthStatus has already shown
            // any message or redirect for that code.
            if (httpResult.errorCode == 0) {
                withContext(Dispatchers.Main) {
                    handleAuthStatus(httpResult)
                }
            } else {
                withContext(Dispatchers.Main) { dismissProgressDialog() }
            }
        }
    }

    private suspend fun getAuthStatus(): HttpResult<AuthBean> {
        // Thrown errors are turned into an HttpResult by ErrorMapper, so callers always get a
        // result with an errorCode instead of an exception.
        val httpResult: HttpResult<AuthBean> = try {
            ApiClient.getApiService(this).getAuthInfo()
        } catch (e: Throwable) {
            val mapped = ErrorMapper.fromThrowable(this, e)
            LogUtils.error("ApiCaller", e.message)
            mapped
        }
        if (httpResult.errorCode != 0) {
            when (httpResult.errorCode) {
                -1 -> {
                    withContext(Dispatchers.Main) {
                        openLoginPage()
                    }
                }

                400 -> withContext(Dispatchers.Main) {
                    ToastUtils.showToast("param error")
                }

                500 -> withContext(Dispatchers.Main) {
                    ToastUtils.showToast("server error")
                }

                504 -> {
                    LogUtils.debug("断网中，没有网络缓存")
                }

                // The server message is toasted only while the stored "networkStatus" value is 1,
                // and 1 is also the default when nothing is stored.
                4000 -> Hawk.get(
                    "networkStatus",
                    1
                )?.let {
                    if (it == 1) withContext(Dispatchers.Main) {
                        ToastUtils.showToast(httpResult.message)
                    }
                }

                4001 -> LogUtils.debug("网络连接超时或者网络连接不可达")
                4002 -> LogUtils.logWarning("IO异常")
                else -> if (httpResult.errorCode != 0) httpResult.message?.let {
                    withContext(Dispatchers.Main) {
                        ToastUtils.showToast(it)
                    }
                }
            }
        }
        return httpResult
    }

    private fun openLoginPage() {
        if (LoginState.isLoginCacheEnabled()) {
            val cacheLoginList = LoginCacheStore.getLoginCacheList()
            // The first login screen opens only when the login cache is enabled and the list is
            // null or not empty. For example, an enabled cache with an empty list falls through to
            // LoginActivity2.
            if (cacheLoginList == null || cacheLoginList.size != 0) {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                return
            }
        }
        val intent = Intent(this, LoginActivity2::class.java)
        startActivity(intent)
    }

    private fun handleAuthStatus(result: HttpResult<AuthBean>) {
        dismissProgressDialog()
        result.data?.let {
            setAuthBean(it)
            // The bean is stored before this check, so a result with an empty userId still unlocks
            // the bank-card check but leaves the status views unchanged.
            if (it.userId.isNullOrEmpty()) return
            // 身份证状态
            when (it.idCardAuditStatus) {
                0 -> {
                    binding.tvIdCardStatus.text = it.idCardAuditStatusName
                    binding.btnIdCard.visibility = View.GONE
                }

                1 -> {
                    binding.tvIdCardStatus.text = it.idCard
                    binding.btnIdCard.visibility = View.GONE
                }

                2 -> {
                    binding.tvIdCardStatus.text = "${it.idCardAuditStatusName}(${it.idCardAuditReason})"
                    binding.btnIdCard.visibility = View.VISIBLE
                }
            }

            // 银行卡状态
            when (it.bankCardAuditStatus) {
                0 -> {
                    binding.tvBankCardStatus.text = it.bankCardAuditStatusName
                    binding.btnBankCard.visibility = View.GONE

                }

                1 -> {
                    binding.tvBankCardStatus.text = it.bankCard
                    binding.btnBankCard.visibility = View.GONE
                }

                2 -> {
                    binding.tvBankCardStatus.text = "${it.bankCardAuditStatusName}(${it.bankCardAuditReason})"
                    binding.btnBankCard.visibility = View.VISIBLE
                }
            }
        }
    }
}
