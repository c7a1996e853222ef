/*
 * Drives a login screen that signs in without typing the password: an account is preloaded from
 * LoginCacheStore or picked from a popup of cached accounts, and biometric authentication then
 * sends a login request with the held name and password. initData fills loginName and
 * loginPassword, a popup item click can replace them, and doLogin sends them on a coroutine.
 * doLogin turns error codes into toasts, logs or a fresh login screen, and writes a trade-log
 * entry on both success and failure. On success it stores the user, account, password and server
 * address before opening MainActivity, while registration and biometric errors lead to
 * LoginActivity2.
 */
package dark.trade.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.biometric.BiometricPrompt
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.BaseQuickAdapter
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.adapter.LoginCacheAdapter
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.app.TradeLogStore
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.bean.LoginCacheBean
import com.zdfutures.www.bean.TradeLogBean
import com.zdfutures.www.bean.UserBean
import com.zdfutures.www.databinding.ActivityLoginBinding
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.popwindow.FingerLoginPopWindow
import com.zdfutures.www.utils.DialogUtils
import com.zdfutures.www.utils.LogUtils
import com.zdfutures.www.utils.TimeUtils
import com.zdfutures.www.utils.ToastUtils
import com.zdfutures.www.view.IPOMaxHeightLinearLayoutManager
import com.zdfutures.www.webSocket.FuturesSocket
import http.ErrorMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import razerdp.basepopup.BasePopupWindow

/**
 * The layout comes from the constructor argument, which getLayoutRes returns as it is.
 */
class LoginActivity(private val layoutRes: Int = R.layout.t) :
    BaseActivity<ActivityLoginBinding>() {

    /**
     * Built lazily on first use, so the popup is created only after the activity exists;
     * showFingerPopup configures this one instance and onLoginCacheItemSelected dismisses it.
     */
    private val fingerPopWindowLazy: Lazy<FingerLoginPopWindow> = lazy {
        FingerLoginPopWindow(this)
    }

    /**
     * The click listener is attached once, when the adapter is first created, and it routes every
     * row tap to onLoginCacheItemSelected.
     */
    private val loginCacheAdapterLazy: Lazy<LoginCacheAdapter> = lazy {
        LoginCacheAdapter(null).apply {
            setOnItemClickListener { adapter, view, position -> // 选择的账号
                onLoginCacheItemSelected(this@LoginActivity, adapter, view, position)
            }
        }
    }

    /**
     * These two fields are exactly what doLogin sends. initData fills them and a popup selection
     * overwrites them; text typed into etLoginName is never read back into them.
     */
    private var loginName = ""
    private var loginPassword = ""

    private val binding get() = bindingView

    override fun getLayoutRes() = layoutRes

    /**
     * Clearing the current user and closing the futures socket at this point means no earlier
     * session's user or socket is left active while this screen is showing.
     */
    override fun initView(savedInstanceState: Bundle?) {
        LoginCacheStore.clearCurrentUser()
        FuturesSocket.getInstance().close()

        binding.btnDropdown.setOnClickListener {
            showFingerPopup(this, it)
        }

        binding.btnHelp.setOnClickListener {
            showBiometricLogin(this, it)
        }

        binding.btnRegister.setOnClickListener {
            openRegister(this, it)
        }
    }

    override fun initData() {
        loginName = LoginCacheStore.getLastAccount()
        loginPassword = LoginCacheStore.getSavedPassword()

        binding.etServer.setText(LoginCacheStore.serverAddress)

        binding.etLoginName.setText(LoginCacheStore.getLastAccount())

        // Only entries with isRememberPwd are shown, so the popup offers just accounts that have a
        // stored password. For example, 3 cached entries with 1 remembered give 1 row; a null list
        // leaves the adapter untouched.
        LoginCacheStore.getLoginCacheList()?.let { list ->
            getLoginCacheAdapter().setList(mutableListOf<LoginCacheBean>().apply {
                list.forEach {
                    if (it.isRememberPwd) {
                        add(it)
                    }
                }
            })
        }
    }

    private fun getLoginCacheAdapter(): LoginCacheAdapter {
        return loginCacheAdapterLazy.value
    }

    private fun getFingerPopWindow(): FingerLoginPopWindow {
        return fingerPopWindowLazy.value
    }

    /**
     * The progress dialog shown here is dismissed on the main thread in both the success branch
     * and the failure branch below.
     */
    private fun doLogin() {
        showProgressDialog()

        val params = JSONObject().apply {
            put("loginName", loginName)
            put("password", loginPassword)
            put("loginSource", "APP")
            // The device token stored in Hawk is sent as "mac", with an empty string when no token
            // is stored.
            put("mac", Hawk.get("deviceToken", ""))
        }

        lifecycleScope.launch(Dispatchers.IO) {
            val httpResult = withContext(Dispatchers.IO) {
                // Any thrown error, from the network or from parsing, is turned by ErrorMapper
                // into an HttpResult, so the errorCode switch below handles exceptions and server
                // errors the same way.
                val result: HttpResult<UserBean> = try {
                    ApiClient.getApiService(this@LoginActivity).login(params)
                } catch (error: Throwable) {
                    ErrorMapper.fromThrowable(this@LoginActivity, error)
                        .also { LogUtils.error("ApiCaller", error.message) }
                }

                // This handling runs on the IO thread and switches to Main only for toasts and for
                // starting activities.
                if (result.errorCode != 0) {
                    val context: Context = this@LoginActivity
                    when (result.errorCode) {
                        // Session is no longer valid: go back to a login screen
                        -1 -> withContext(Dispatchers.Main) {
                            // If the cache is enabled and holds, say, 3 entries, LoginActivity is
                            // restarted; if it is disabled or the list is empty, LoginActivity2
                            // opens. A null list passes the size check, because null != 0.
                            if (LoginState.isLoginCacheEnabled() && LoginCacheStore.getLoginCacheList()?.size != 0) {
                                context.startActivity(Intent(context, LoginActivity::class.java))
                            } else {
                                context.startActivity(Intent(context, LoginActivity2::class.java))
                            }
                        }
                        400 -> withContext(Dispatchers.Main) {
                            ToastUtils.showToast("param error")
                        }
                        500 -> withContext(Dispatchers.Main) {
                            ToastUtils.showToast("server error")
                        }
                        504 -> LogUtils.debug("断网中，没有网络缓存")
                        // For code 4000 the server message is toasted only when the stored
                        // networkStatus is 1, which is also the value used when nothing is stored.
                        4000 -> if (Hawk.get("networkStatus", 1) == 1) {
                            withContext(Dispatchers.Main) {
                                ToastUtils.showToast(result.message)
                            }
                        }
                        4001 -> LogUtils.debug("网络连接超时或者网络连接不可达")
                        4002 -> LogUtils.logWarning("IO异常")
                        else -> if (result.errorCode != 0) {
                            result.message?.let { message ->
                                withContext(Dispatchers.Main) {
                                    ToastUtils.showToast(message)
                                }
                            }
                        }
                    }
                }
                result
            }

            if (httpResult.errorCode == 0) {
                LoginCacheStore.saveUser(httpResult.data)

                // 添加日志
                TradeLogBean.LogBean(0).apply {
                    this.account = loginName
                    this.content = getString(R.string.V0)
                    this.time = TimeUtils.getCurrentTime()
                }.let {
                    TradeLogBean(TimeUtils.getCurrentDate(), it)
                }.also {
                    TradeLogStore.addLog(LoginCacheStore.currentAccountKey(), it)
                }

                LoginCacheStore.setCurrentAccount(loginName)
                LoginCacheStore.setSavedPassword(loginPassword)

                withContext(Dispatchers.Main) {
                    // The server field is read inside the Main context, because the EditText is a
                    // view and is read on the UI thread.
                    LoginCacheStore.setServerAddress(binding.etServer.text.toString())
                    dismissProgressDialog()
                }

                baseStartActivity(MainActivity::class.java, true)
            } else {
                // 添加日志
                TradeLogBean.LogBean(0).apply {
                    this.account = loginName
                    this.content = getString(R.string.Y0)
                    this.time = TimeUtils.getCurrentTime()
                }.let {
                    TradeLogBean(TimeUtils.getCurrentDate(), it)
                }.also {
                    TradeLogStore.addLog(LoginCacheStore.currentAccountKey(), it)
                }

                // The error was already shown (or only logged) by the code switch above.
                withContext(Dispatchers.Main) {
                    dismissProgressDialog()
                }
            }
        }
    }

    /**
     * Left empty, so changes in network type have no effect on this screen.
     */
    override fun network(type: Int) {

    }

    companion object {
        private fun openRegister(that: LoginActivity, view: View) {
            that.baseStartActivity(LoginActivity2::class.java, false)
        }

        /**
         * Each time the popup opens, the layout manager and adapter are assigned again on the same
         * lazily built popup. It is then anchored below btnDropdown with a transparent background.
         */
        private fun showFingerPopup(that: LoginActivity, view: View) {
            that.getFingerPopWindow().setOverlayNavigationBar(false)
            that.getFingerPopWindow().contentView.findViewById<RecyclerView>(R.id.J6).run {
                layoutManager = IPOMaxHeightLinearLayoutManager(that)
                adapter = that.getLoginCacheAdapter()
            }
            that.getFingerPopWindow()
                .linkTo(that.binding.btnDropdown)
                .setPopupGravity(BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR, Gravity.BOTTOM)
                .setBackground(android.R.color.transparent)
                .showPopupWindow(that.binding.btnDropdown)
        }

        /**
         * Success with an empty stored password shows a toast and opens LoginActivity2; otherwise
         * it calls doLogin with the held credentials. A failed match only logs, whereas an
         * authentication error opens LoginActivity2.
         */
        private fun showBiometricLogin(that: LoginActivity, view: View) {
            val title = that.getString(R.string.Z6)
            val authenticationCallback: BiometricPrompt.AuthenticationCallback =
                object : BiometricPrompt.AuthenticationCallback() {
                    // 生物认证失败
                    override fun onAuthenticationFailed() {
                        LogUtils.error("BiometricPrompt====>", "生物认证失败")
                    }

                    // 生物认证成功
                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                        LogUtils.info("BiometricPrompt====>", "生物认证成功")
                        if (that.loginPassword.isEmpty()) {
                            ToastUtils.showToast(that.getString(R.string.T3))
                            that.baseStartActivity(LoginActivity2::class.java, true)
                            return
                        }
                        that.doLogin()
                    }

                    // 认证错误
                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                        LogUtils.error("BiometricPrompt====>", "生物认证错误 「$errorCode $errString」")
                        that.baseStartActivity(LoginActivity2::class.java, false)
                    }
                }
            DialogUtils.showBiometricPrompt(that, title, authenticationCallback)
        }

        private fun onLoginCacheItemSelected(
            that: LoginActivity,
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            // The item is read from the activity's own adapter rather than from the adapter
            // parameter. Only the name is shown in the field; the password is kept for doLogin.
            val item = that.getLoginCacheAdapter().getItem(position)
            that.loginName = item.loginName
            that.loginPassword = item.loginPassword
            that.binding.etLoginName.setText(that.loginName)
            that.getFingerPopWindow().dismiss()
        }
    }
}
