/*
 * Lets a signed-in user change the account password and then ends the session. A confirm tap runs
 * the field checks in order. Only when every check passes does submitPasswordChange send the old
 * password, with the confirm field as the new one. On success it updates the remembered password
 * and the matching login-cache entry, then shows a tip window whose confirm button calls
 * navigateAfterSuccess, which logs out, writes a trade-log entry, clears the current user and
 * opens a login screen. Both requests share one error path: code -1 goes to openLoginPage, and any
 * other nonzero code goes to showApiError.
 */
package dark.trade.order

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSONObject
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.app.TradeLogStore
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.bean.TradeLogBean
import com.zdfutures.www.databinding.ChangePasswordBinding
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.popwindow.DefaultPopWindow
import com.zdfutures.www.utils.LogUtils
import com.zdfutures.www.utils.TimeUtils
import com.zdfutures.www.utils.ToastUtils
import http.ErrorMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The layout id is a constructor parameter with a default, and getLayoutRes hands it to
 * BaseActivity.
 */
class ChangePasswordActivity(private val layoutRes: Int = R.layout.activity_change_password) :
    BaseActivity<ChangePasswordBinding>() {

    override fun getLayoutRes(): Int = layoutRes

    override fun initView(savedInstanceState: Bundle?) {
        // This listener is the only entry into the change flow; initData and network do nothing.
        bindingView.btnConfirm.setOnClickListener { onConfirmClick(it) }
    }

    override fun initData() {
    }

    override fun network(type: Int) {
    }

    /**
     * Built on first use, so one window is created and reused if the success path runs again.
     */
    private val popWindowLazy = lazy {
        createPopWindow()
    }

    private fun createPopWindow(): DefaultPopWindow {
        val popWindow = DefaultPopWindow(this@ChangePasswordActivity)
        // Outside touches are set not to close the window.
        popWindow.setOutSideTouchable(false)
        popWindow.popupWindow.isClippingEnabled = false

        popWindow.setTitleAndContent(
            resources.getString(R.string.dialog_tip_title),
            resources.getString(R.string.password_changed_tip)
        )
        // The cancel label is empty and only the confirm button gets text.
        popWindow.setButtonTexts(
            "",
            resources.getString(R.string.confirm)
        )
        popWindow.setOnConfirmListener(object : DefaultPopWindow.ConfirmListener {
            override fun cancel() {
                popWindow.dismiss()
            }

            override fun confirm() {
                // The window is dismissed before the logout request starts.
                popWindow.dismiss()
                navigateAfterSuccess()
            }
        })
        return popWindow
    }

    /**
     * Checks stop at the first failure and show one toast each. The same format tip covers an
     * empty old password, an empty new password and a new password that fails isValidPassword.
     */
    private fun onConfirmClick(v: View) {
        val oldPwd = bindingView.etOldPassword.text
        if (oldPwd.isEmpty()) {
            ToastUtils.showToast(getString(R.string.password_format_tip))
            return
        }

        val newPwd = bindingView.etNewPassword.text
        if (newPwd.isEmpty()) {
            ToastUtils.showToast(getString(R.string.password_format_tip))
            return
        }

        if (!isValidPassword(bindingView.etNewPassword.text.toString())) {
            ToastUtils.showToast(getString(R.string.password_format_tip))
            return
        }

        // Runs after the format check and compares text contents, so an old and new value of
        // 'Abcdefg1' is rejected here.
        if (bindingView.etNewPassword.text.toString() == bindingView.etOldPassword.text.toString()) {
            ToastUtils.showToast(getString(R.string.new_password_same_as_old))
            return
        }

        val newPwdConfirm = bindingView.etConfirmPassword.text
        if (newPwdConfirm.isEmpty()) {
            ToastUtils.showToast(getString(R.string.confirm_password_empty))
            return
        }
        // Once this passes, the confirm field holds the same text as the new field, and
        // submitPasswordChange relies on that.
        if (bindingView.etNewPassword.text.toString() != bindingView.etConfirmPassword.text.toString()) {
            ToastUtils.showToast(
                ToastUtils.getResString(
                    this@ChangePasswordActivity,
                    R.string.password_not_match
                )
            )
            return
        }

        // 所有验证通过，提交请求
        submitPasswordChange()
    }

    private fun submitPasswordChange() {
        showProgressDialog()
        // The request is built on Default and sent on IO; UI steps switch to Main.
        lifecycleScope.launch(Dispatchers.Default) {
            val req = JSONObject()
            req["oldPassword"] = bindingView.etOldPassword.text.toString()
            req["password"] = bindingView.etConfirmPassword.text.toString()
            val result = withContext(Dispatchers.IO) {
                val r = try {
                    // A thrown error is mapped into a result by ErrorMapper, so r always carries
                    // an errorCode and the checks below run on both paths.
                    ApiClient.getApiService(this@ChangePasswordActivity).changePassword(req)
                } catch (e: Throwable) {
                    val mapped = ErrorMapper.fromThrowable(this@ChangePasswordActivity, e)
                    LogUtils.error("ApiCaller", e.message)
                    mapped
                }
                // code==-1 去登录页
                if (r.errorCode == -1) {
                    // openLoginPage starts an Activity, so it runs on Main; showApiError switches
                    // thread itself when it shows a toast.
                    withContext(Dispatchers.Main) {
                        openLoginPage()
                    }
                } else if (r.errorCode != 0) {
                    showApiError(r)
                }
                r
            }
            // The progress dialog is dismissed on Main in both branches.
            if (result.errorCode == 0) {
                withContext(Dispatchers.Main) {
                    // 修改本地记住密码与登录缓存
                    if (LoginCacheStore.isRememberPassword()) {
                        LoginCacheStore.setSavedPassword(bindingView.etConfirmPassword.text.toString())
                    }
                    val caches = LoginCacheStore.getLoginCacheList()
                    caches?.let {
                        // Only the entry whose address and name match the current server and last
                        // account gets the new password. The whole list is saved back even when no
                        // entry matches.
                        val cache = it.firstOrNull { c -> c.loginAddress == LoginCacheStore.serverAddress && c.loginName == LoginCacheStore.getLastAccount() }
                        cache?.loginPassword = bindingView.etConfirmPassword.text.toString()
                        LoginCacheStore.saveLoginCacheList(it)
                    }
                    dismissProgressDialog()
                    popWindowLazy.value.showPopupWindow()
                }
            } else {
                withContext(Dispatchers.Main) {
                    dismissProgressDialog()
                }
            }
        }
    }

    private fun navigateAfterSuccess() {
        // Same request and error handling as submitPasswordChange, but it calls logout.
        lifecycleScope.launch(Dispatchers.IO) {
            val result = withContext(Dispatchers.IO) {
                val r = try {
                    ApiClient.getApiService(this@ChangePasswordActivity).logout()
                } catch (e: Throwable) {
                    val mapped = ErrorMapper.fromThrowable(this@ChangePasswordActivity, e)
                    LogUtils.error("ApiCaller", e.message)
                    mapped
                }
                if (r.errorCode == -1) {
                    withContext(Dispatchers.Main) {
                        openLoginPage()
                    }
                } else if (r.errorCode != 0) {
                    showApiError(r)
                }
                r
            }
            if (result.errorCode == 0) {
                // The entry reads currentUser and currentAccountKey, so it is written before
                // clearCurrentUser runs.
                val entity = TradeLogBean.LogBean(0)
                entity.account = LoginCacheStore.currentUser()?.loginName ?: ""
                entity.content = getString(R.string.password_changed_log)
                entity.time = TimeUtils.getCurrentTime()
                val log = TradeLogBean(TimeUtils.getCurrentDate(), entity)
                TradeLogStore.addLog(LoginCacheStore.currentAccountKey(), log)
                // 清理当前会话
                LoginCacheStore.clearCurrentUser()
                // Chooses the next screen by the same rule as openLoginPage; with caching off it
                // is always LoginActivity2.
                if (LoginState.isLoginCacheEnabled()) {
                    val loginCaches = LoginCacheStore.getLoginCacheList()
                    // 缓存列表为空时进入 LoginActivity2，其余情况进入 LoginActivity
                    if (loginCaches?.size != 0) {
                        baseStartActivity(LoginActivity::class.java, true)
                    } else {
                        baseStartActivity(LoginActivity2::class.java, true)
                    }
                } else {
                    baseStartActivity(LoginActivity2::class.java, true)
                }
            }
        }
    }

    /**
     * Maps error codes to feedback. 4000 shows the server message only while the stored
     * networkStatus is 1, which is also the default when unset. 400 and 500 show fixed text, 504,
     * 4001 and 4002 are only logged, and any other code shows the message when it is not null.
     * Toasts switch to Main, so callers may be on any dispatcher.
     */
    private suspend fun showApiError(result: HttpResult<*>) {
        when (result.errorCode) {
            4000 -> {
                if (Hawk.get("networkStatus", 1) == 1) withContext(Dispatchers.Main) {
                    ToastUtils.showToast(
                        result.message
                    )
                }
            }

            400 -> withContext(Dispatchers.Main) {
                ToastUtils.showToast("param error")
            }

            500 -> withContext(Dispatchers.Main) {
                ToastUtils.showToast("server error")
            }

            504 -> LogUtils.logWarning("断网中，没有网络缓存")
            4001 -> LogUtils.logWarning("网络连接超时或者网络连接不可达")
            4002 -> LogUtils.info("IO异常")
            else -> result.message?.let { msg ->
                withContext(Dispatchers.Main) {
                    ToastUtils.showToast(
                        msg
                    )
                }
            }
        }
    }

    private fun openLoginPage() {
        // 跳到登录页：缓存列表为空时进入 LoginActivity2，其余情况进入 LoginActivity
        val loginActivityClass = if (LoginState.isLoginCacheEnabled()) {
            // For a null list, null?.size is not equal to 0, so null also leads to LoginActivity;
            // only an empty list picks LoginActivity2 while caching is on.
            if (LoginCacheStore.getLoginCacheList()?.size != 0) {
                LoginActivity::class.java
            } else {
                LoginActivity2::class.java
            }
        } else {
            LoginActivity2::class.java
        }
        startActivity(Intent(this, loginActivityClass))
    }

    private fun isValidPassword(pwd: String): Boolean {
        if (TextUtils.isEmpty(pwd)) return false
        // Requires at least one lowercase letter, one uppercase letter and one digit, with 8 to 50
        // characters drawn from letters, digits and the listed ASCII and full-width punctuation.
        // For example, 'Abcdefg1' passes, 'abcdefg1' fails the uppercase lookahead and 'Abc1' is
        // too short.
        val regExp = "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[0-9a-zA-Z\\\\`~!@#\$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？]{8,50}$"
        // matches tests the whole string, as do the anchors in the pattern.
        return Regex(regExp).matches(pwd)
    }
}
