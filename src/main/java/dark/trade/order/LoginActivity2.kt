/*
 * The login screen for a trading account. Entering it drops the stored current user, clears the
 * position and order caches and closes the socket, then fills the server address, account and
 * password fields from stored values. Each resume checks the device clock against the server time
 * and fetches a new captcha, whose `imageId` is kept in a field that `doLogin` later sends.
 * `initData` loads the service list from the remote API, falling back to an encrypted bundled
 * asset. A login click checks the fields, writes a trade log entry and posts the credentials;
 * success saves the user and the account list and then opens `MainActivity`.
 */
package dark.trade.order

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.adapter.LoginCacheAdapter
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.app.OrderCache
import com.zdfutures.www.app.PositionCache
import com.zdfutures.www.app.TradeLogStore
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.bean.AppOtherServicesBean
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.bean.LoginCacheBean
import com.zdfutures.www.bean.TradeLogBean
import com.zdfutures.www.bean.UserBean
import com.zdfutures.www.databinding.LoginActivityBinding
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.popwindow.LoginPopWindow
import com.zdfutures.www.utils.CryptoUtils
import com.zdfutures.www.utils.LogUtils
import com.zdfutures.www.utils.NavigationHelper
import com.zdfutures.www.utils.TimeUtils
import com.zdfutures.www.utils.ToastUtils
import com.zdfutures.www.view.FillSpaceTransform
import com.zdfutures.www.view.IPOMaxHeightLinearLayoutManager
import com.zdfutures.www.webSocket.FuturesSocket
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import razerdp.basepopup.BasePopupWindow

/**
 * The activity is its own click and checked-change listener, so one `onClick` chooses what to do
 * by view id and `onCheckedChanged` handles the single checkbox registered in `initView`. The
 * no-argument constructor passes the same layout as the default parameter.
 */
class LoginActivity2(private val layoutRes: Int = R.layout.z) : BaseActivity<LoginActivityBinding>(),
    View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    // ═══════════════════════════════════════════════════════════════════════
    // 属性与生命周期
    // ═══════════════════════════════════════════════════════════════════════

    private var imageId = ""

    /**
     * Built on first use: either when the account list is first shown, or when an adapter row
     * click dismisses it.
     */
    private val popWindow by lazy { createPopWindow() }

    /**
     * Lazy, so `initData` can fill it with the cached accounts before any popup exists;
     * `showAccountPopup` attaches it to the popup's list.
     */
    private val loginCacheAdapter by lazy { createLoginCacheAdapter() }

    // 时间同步相关
    var attemptCount = 0
    /**
     * Tied to the main looper, so `timeSyncRunnable` shows its toasts on the UI thread even though
     * `syncServerTime` posts it from a background coroutine.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Runs on every return to the screen, so the clock is checked again and the captcha and its
     * `imageId` are renewed together.
     */
    override fun onResume() {
        super.onResume()
        attemptCount = 0
        syncServerTime()
        loadCaptcha()
    }

    override fun onPause() {
        super.onPause()
        // The clock warnings stop here; onResume checks the clock again.
        handler.removeCallbacks(timeSyncRunnable)
    }

    constructor() : this(R.layout.z)

    // ═══════════════════════════════════════════════════════════════════════
    // 常量
    // ═══════════════════════════════════════════════════════════════════════
    companion object {
        private const val TAG = "LoginActivity"
        private const val CONFIG_FILE_NAME = "config.json"
    }

    // ═══════════════════════════════════════════════════════════════════════
    // 初始化
    // ═══════════════════════════════════════════════════════════════════════

    override fun getLayoutRes(): Int = layoutRes

    /**
     * The service list is resolved on the IO dispatcher. The bundled asset is read only if the
     * remote call threw or returned null or an empty list. Only a non-empty result is saved;
     * otherwise a toast is shown on the main thread. The account cache list is loaded on the
     * calling thread and does not wait for the coroutine.
     */
    override fun initData() {
        // ★ 启动时优先拉取全量服务，全量获取失败则降级到本地 config.json
        lifecycleScope.launch(Dispatchers.IO) {
            var services: List<AppOtherServicesBean>? = null

            // ── 1. 尝试全量接口 ──
            try {
                val result = ApiClient.appApi(this@LoginActivity2, 1).getAppOtherServices()
                if (!result.isNullOrEmpty()) services = result
            } catch (e: Exception) {
                LogUtils.error(TAG, "getAppOtherServices 失败: ${e.message}")
            }

            // ── 2. 全量失败 → 降级读本地 config.json ──
            if (services == null) {
                try {
                    val json = assets.open(CONFIG_FILE_NAME)
                        .bufferedReader(Charsets.UTF_8).use { it.readText().trim() }
                    // The asset text is decrypted before Gson parses it. A failure while reading,
                    // decrypting or parsing lands in the catch below and leaves `services` null.
                    val raw = CryptoUtils.decrypt(json, "YOUR_CONFIG_KEY")
                    // The anonymous `TypeToken` subclass keeps the generic element type at
                    // runtime, so Gson builds `AppOtherServicesBean` elements rather than generic
                    // maps.
                    val type = object : com.google.gson.reflect.TypeToken<List<AppOtherServicesBean>>() {}.type
                    services = com.zdfutures.www.utils.JsonUtils.getGson()
                        .fromJson<List<AppOtherServicesBean>>(raw, type)
                } catch (e: Exception) {
                    LogUtils.error(TAG, "本地 config.json 失败: ${e.message}")
                }
            }

            // A parse that succeeds but yields an empty list also ends in the toast branch.
            if (!services.isNullOrEmpty()) {
                LoginState.saveServices(services)
            } else {
                withContext(Dispatchers.Main) {
                    ToastUtils.showToast(this@LoginActivity2.getString(R.string.a) + getString(R.string.x1))
                }
            }
        }

        // 加载账号缓存列表
        LoginCacheStore.getLoginCacheList()?.let { loginCacheAdapter.setList(it) }

    }

    /**
     * Clearing the user, the caches and the socket comes before the view setup, so this screen
     * starts from a logged-out state.
     */
    override fun initView(savedInstanceState: Bundle?) {
        // 初始化缓存存储
        LoginCacheStore.clearCurrentUser()
        PositionCache.clear()
        OrderCache.clear()
        FuturesSocket.getInstance().close()

        bindingView.W2.text = getString(R.string.V3)

        // 点击事件
        bindingView.V2.setOnClickListener(this)
        bindingView.U2.setOnClickListener(this)
        bindingView.Q2.setOnClickListener(this)
        bindingView.T2.setOnClickListener(this)
        bindingView.R2.setOnClickListener(this)
        bindingView.N2.setOnCheckedChangeListener(this)

        bindingView.L2.setText(LoginCacheStore.serverAddress)
        bindingView.O2.setText(LoginCacheStore.getLastAccount())
        // The password is restored only when the remember flag is stored.
        if(LoginCacheStore.isRememberPassword()) {
            bindingView.P2.setText(LoginCacheStore.getSavedPassword())
            // The listener is already registered, so this change calls `onCheckedChanged`, which
            // writes the password just placed in the field back to the store.
            bindingView.N2.isChecked=true
        }

        bindingView.M2.setOnClickListener { onHelpClick(it) }
        bindingView.K2.setOnClickListener { showAccountPopup(this,it)}
    }

    override fun network(type: Int) {}

    // ═══════════════════════════════════════════════════════════════════════
    // 时间同步校验
    // ═══════════════════════════════════════════════════════════════════════

    private val timeSyncRunnable = object : Runnable {
        // Shows one clock warning and posts itself again after 2500 ms while the count is below
        // three. The count goes to 1, then 2 (each time it reposts), then 3, where it stops, so
        // three toasts in all. `onPause` removes any pending post.
        override fun run() {
            ToastUtils.showToast(getString(R.string.a) + getString(R.string.D2))
            attemptCount++
            if (attemptCount < 3) handler.postDelayed(this, 2500)
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun syncServerTime() {
        lifecycleScope.launch(Dispatchers.Default) {
            val httpResult: HttpResult<String> = withContext(Dispatchers.IO) {
                ApiRequestTask(this@LoginActivity2, this@LoginActivity2).run()
            }
            val serverTime = httpResult.data

            if (httpResult.retCode == 0 && serverTime != null) {
                LoginState.setServerTime(serverTime)
                val localStr = TimeUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss:SSS")
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS")
                try {
                    val localDate = dateFormat.parse(localStr)
                    val serverDate = dateFormat.parse(LoginState.getServerTime())
                    // A date that parses to null counts as epoch 0.
                    val diffMs = Math.abs((localDate?.time ?: 0L) - (serverDate?.time ?: 0L))
                    if (TimeUnit.MILLISECONDS.toMinutes(diffMs) > 1) {
                        handler.post(timeSyncRunnable)
                    }
                } catch (_: Exception) {}
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // 帮助按钮点击
    // ═══════════════════════════════════════════════════════════════════════
    private fun onHelpClick(v: View) {
        NavigationHelper.openHelp()
    }

    // ═══════════════════════════════════════════════════════════════════════
    // 账号缓存列表
    // ═══════════════════════════════════════════════════════════════════════

    private fun showAccountPopup(activity: LoginActivity2, v: View) {
        activity.popWindow.setOverlayNavigationBar(false)
        val contentView = activity.popWindow.contentView
        val rv = contentView.findViewById<RecyclerView>(R.id.J6)
        rv.layoutManager = IPOMaxHeightLinearLayoutManager(activity)
        rv.adapter = activity.loginCacheAdapter
        activity.popWindow
            .linkTo(activity.bindingView.K2)
            .setPopupGravity(BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR, Gravity.BOTTOM)
            .setBackground(android.R.color.transparent)
            .showPopupWindow(activity.bindingView.K2)
    }

    // ═══════════════════════════════════════════════════════════════════════
    // 网络请求：登录
    // ═══════════════════════════════════════════════════════════════════════

    private fun doLogin() {
        // The request body combines the text fields, the device token stored in Hawk (empty if
        // absent) and the `imageId` from the last captcha load.
        showProgressDialog()
        val loginParams = JSONObject()
        loginParams["loginName"] = bindingView.O2.text.toString()
        loginParams["password"] = bindingView.P2.text.toString()
        loginParams["loginSource"] = "APP"
        loginParams["mac"] = Hawk.get("deviceToken", "")
        loginParams["imageCode"] = bindingView.S2.text.toString()
        loginParams["imageId"] = imageId

        lifecycleScope.launch(Dispatchers.IO) {
            val result: HttpResult<UserBean> = withContext(Dispatchers.IO) {
                RequestUserCoroutine(this@LoginActivity2, this@LoginActivity2, loginParams).run()
            }
            // Any non-zero `errorCode` is a failure: a new captcha is requested, a failure entry
            // is logged, and the dialog is dismissed on the main thread before returning.
            if (result.errorCode != 0) {
                loadCaptcha()
                val failLog = TradeLogBean.LogBean(0)
                failLog.account = bindingView.O2.text.toString()
                failLog.content = getString(R.string.Y0)
                failLog.time = TimeUtils.getCurrentTime()
                val failTradeLog = TradeLogBean(TimeUtils.getCurrentDate(), failLog)
                TradeLogStore.addLog(LoginCacheStore.currentAccountKey(), failTradeLog)
                withContext(Dispatchers.Main) {
                    DismissAfterLoginFailTask(this@LoginActivity2, result).run()
                }
                return@launch
            }
            // 登录成功
            LoginCacheStore.saveUser(result.data)
            val successLog = TradeLogBean.LogBean(0)
            successLog.account = bindingView.O2.text.toString()
            successLog.content = getString(R.string.V0)
            successLog.time = TimeUtils.getCurrentTime()
            val successTradeLog = TradeLogBean(TimeUtils.getCurrentDate(), successLog)
            TradeLogStore.addLog(LoginCacheStore.currentAccountKey(), successTradeLog)

            // 更新账号缓存
            LoginCacheStore.setCurrentAccount(bindingView.O2.text.toString())
            // The password is kept only when the remember flag is set; otherwise the saved copy is
            // cleared.
            if (LoginCacheStore.isRememberPassword()) {
                LoginCacheStore.setSavedPassword(bindingView.P2.text.toString())
            } else {
                LoginCacheStore.setSavedPassword("")
            }

            // Entries are matched by `loginName`. A match is replaced in place, keeping its
            // position; a new account is appended. If the store returns null, no entry is built
            // and that null is passed to the save.
            val list = LoginCacheStore.getLoginCacheList()
            if (list != null) {
                val index = list.indexOfFirst { it.loginName == bindingView.O2.text.toString() }
                val newBean = LoginCacheBean(
                    bindingView.L2.text.toString(),
                    bindingView.O2.text.toString(),
                    if (LoginCacheStore.isRememberPassword()) bindingView.P2.text.toString() else "",
                    LoginCacheStore.isRememberPassword()
                )
                if (index != -1) {
                    list[index] = newBean
                } else {
                    list.add(newBean)
                }
            }
            LoginCacheStore.saveLoginCacheList(list)

            // The dialog is dismissed on the main thread, then the server address is saved and
            // `MainActivity` is opened with `finish` set to true.
            withContext(Dispatchers.Main) {
                DismissDialogTask(this@LoginActivity2).run()
            }
            LoginCacheStore.setServerAddress(bindingView.L2.text.toString())
            openActivity(MainActivity::class.java, true)
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // 图形验证码
    // ═══════════════════════════════════════════════════════════════════════

    private fun loadCaptcha() {
        // Only a zero `errorCode` with data updates `imageId`. This happens on IO before the image
        // loader runs on the main thread. A failed fetch keeps the previous `imageId`.
        lifecycleScope.launch(Dispatchers.IO) {
            val result = withContext(Dispatchers.IO) {
                CaptchaFetcher(this@LoginActivity2, this@LoginActivity2)()
            }
            if (result.errorCode == 0) {
                val captchaInfo = result.data
                if (captchaInfo != null) {
                    imageId = captchaInfo.imageId
                    withContext(Dispatchers.Main) {
                        CaptchaImageLoader(this@LoginActivity2, captchaInfo).run()
                    }
                }
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // 账号缓存列表适配器
    // ═══════════════════════════════════════════════════════════════════════

    private fun createLoginCacheAdapter(): LoginCacheAdapter = LoginCacheAdapter(null).apply {
        // Fills the fields from the chosen cached entry. The password is set before the checkbox,
        // so when the check state flips, `onCheckedChanged` stores the entry's password, or clears
        // the saved one for an entry without a remembered password.
        setOnItemClickListener { _, _, position ->
            val bean = loginCacheAdapter.getItem(position)
            bindingView.O2.setText(bean.loginName)
            if (bean.isRememberPwd) {
                bindingView.P2.setText(bean.loginPassword)
                bindingView.N2.isChecked = true
            } else {
                bindingView.P2.setText("")
                bindingView.N2.isChecked = false
            }
            popWindow.dismiss()
        }
    }

    private fun createPopWindow() = LoginPopWindow(this)

    // ═══════════════════════════════════════════════════════════════════════
    // 回调
    // ═══════════════════════════════════════════════════════════════════════

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Checks the result code 111, not the request code, and puts the returned `name` extra
        // into the server address field.
        if (resultCode == 111 && data != null) {
            val name = data.getStringExtra("name")
            bindingView.L2.setText(name)
        }
    }

    /**
     * Mirrors the checkbox into the store at once, saving whatever password text is in the field
     * at that moment. Edits made later are saved only by a successful `doLogin`.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            LoginCacheStore.setRememberPwd(true)
            LoginCacheStore.setSavedPassword(bindingView.P2.text.toString())
        } else {
            LoginCacheStore.setRememberPwd(false)
            LoginCacheStore.setSavedPassword("")
        }
    }

    /**
     * For the login id, the checks run in order: server address, then account and password, then
     * captcha text. The first blank field shows its toast and stops the login. The click entry is
     * logged under the typed account name.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.O6 -> baseStartActivityForResult(ServerSelectActivity::class.java, Bundle(), 111)

            // 登录按钮
            R.id.Z4 -> {
                if (bindingView.L2.text.isBlank()) {
                    ToastUtils.showToast(getString(R.string.l3))
                    return
                } else if (bindingView.O2.text.isBlank() || bindingView.P2.text.isBlank()) {
                    ToastUtils.showToast(getString(R.string.F9))
                    return
                } else if (bindingView.S2.text.isBlank() || bindingView.S2.text.isBlank()) {
                    ToastUtils.showToast(getString(R.string.R7))
                    return
                }
                val clickLog = TradeLogBean.LogBean(0)
                clickLog.account = bindingView.O2.text.toString()
                clickLog.content = getString(R.string.t3)
                clickLog.time = TimeUtils.getCurrentTime()
                val clickTradeLog = TradeLogBean(TimeUtils.getCurrentDate(), clickLog)
                TradeLogStore.addLog(bindingView.O2.text.toString(), clickTradeLog)
                doLogin()
            }

            R.id.u6 -> startActivity(Intent("android.intent.action.VIEW", Uri.parse(LoginState.getHelpUrl())))

            R.id.M2 -> ToastUtils.showToast(getString(R.string.X4))

            // 图形验证码刷新
            R.id.k3 -> loadCaptcha()

            else -> { }
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // 工具
    // ═══════════════════════════════════════════════════════════════════════

    private fun openActivity(cls: Class<*>, finish: Boolean) {
        // Passes `finish` through, so the login path closes this screen after starting the next
        // one.
        baseStartActivity(cls, finish)
    }

    /**
     * Keeps the text after the first comma, so "data:image/png;base64,AAA" becomes "AAA"; a string
     * with no comma is used whole. `Base64.decode` throws on malformed input. Glide loads the
     * decoded bytes into this view with the fill transform.
     */
    fun ImageView.showBase64Image(base64String: String) {
        // 移除第一个逗号及其之前的前缀部分
        val cleanBase64 = base64String.substringAfter(",", base64String)
        val decodedBytes = Base64.decode(cleanBase64, Base64.DEFAULT)

        Glide.with(this.context)
            .load(decodedBytes)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(FillSpaceTransform())
            .into(this)
    }

}
