package com.zdfutures.www.base

import android.app.ProgressDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.utils.ActivityStack
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.lang.reflect.ParameterizedType

/**
 * Base of every screen. The binding VB is made by VB's static `inflate(LayoutInflater)` (or, for a
 * binding without one, by its `bind(View)` on the inflated [getLayoutRes]) and is the content view.
 * onCreate then calls [initView] and [initData]; [network] hears connectivity changes.
 */
abstract class BaseActivity<VB : Any> : AppCompatActivity() {

    lateinit var bindingView: VB

    lateinit var mImmersionBar: ImmersionBar

    /** The starting intent's extras, empty when it has none. */
    val intentExtras: Bundle
        get() = intent?.extras ?: Bundle()

    /** True while the screen is resumed. */
    var isShow = false
        private set

    private var progressDialog: ProgressDialog? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var lastNetwork = 1

    abstract fun getLayoutRes(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    /** Connectivity changed: 1 connected, 0 not connected. */
    abstract fun network(type: Int)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.add(this)
        bindingView = createBinding()
        setContentView(bindingView.javaClass.getMethod("getRoot").invoke(bindingView) as View)
        mImmersionBar = ImmersionBar.with(this)
        if (hasSubscribers()) EventBus.getDefault().register(this)
        watchNetwork()
        initView(savedInstanceState)
        initData()
    }

    override fun onResume() {
        super.onResume()
        isShow = true
    }

    override fun onPause() {
        super.onPause()
        isShow = false
    }

    override fun onDestroy() {
        networkCallback?.let { getSystemService(ConnectivityManager::class.java).unregisterNetworkCallback(it) }
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        progressDialog?.dismiss()
        ActivityStack.remove(this)
        super.onDestroy()
    }

    @Suppress("UNCHECKED_CAST")
    private fun createBinding(): VB {
        var type = javaClass.genericSuperclass
        while (!(type is ParameterizedType && type.rawType == BaseActivity::class.java)) {
            type = ((type as? ParameterizedType)?.rawType as? Class<*> ?: type as Class<*>).genericSuperclass
        }
        val cls = type.actualTypeArguments[0] as Class<*>
        val inflate = cls.methods.firstOrNull { it.name == "inflate" && it.parameterTypes.contentEquals(arrayOf(LayoutInflater::class.java)) }
        return if (inflate != null) {
            inflate.invoke(null, layoutInflater) as VB
        } else {
            cls.getMethod("bind", View::class.java).invoke(null, layoutInflater.inflate(getLayoutRes(), null)) as VB
        }
    }

    /** EventBus throws for a class without @Subscribe methods, so only those register. */
    private fun hasSubscribers(): Boolean {
        var cls: Class<*> = javaClass
        while (cls != BaseActivity::class.java) {
            if (cls.declaredMethods.any { it.isAnnotationPresent(Subscribe::class.java) }) return true
            cls = cls.superclass
        }
        return false
    }

    /** Stores the state as Hawk "networkStatus" and tells [network] when it changes. */
    private fun watchNetwork() {
        lastNetwork = Hawk.get("networkStatus", 1)
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = changed(1)
            override fun onLost(network: Network) = changed(0)
        }
        getSystemService(ConnectivityManager::class.java).registerDefaultNetworkCallback(callback)
        networkCallback = callback
    }

    private fun changed(type: Int) {
        Hawk.put("networkStatus", type)
        runOnUiThread {
            if (type != lastNetwork && !isFinishing) {
                lastNetwork = type
                network(type)
            }
        }
    }

    /** A user is logged in: a login token is stored. */
    fun isLogin(): Boolean = LoginCacheStore.getToken().isNotEmpty()

    fun baseStartActivity(cls: Class<*>, finish: Boolean) {
        baseStartActivity(cls, Bundle(), finish)
    }

    fun baseStartActivity(cls: Class<*>, extras: Bundle, finish: Boolean) {
        runOnUiThread {
            startActivity(Intent(this, cls).putExtras(extras))
            if (finish) finish()
        }
    }

    @Suppress("DEPRECATION")
    fun baseStartActivityForResult(cls: Class<*>, extras: Bundle, requestCode: Int) {
        startActivityForResult(Intent(this, cls).putExtras(extras), requestCode)
    }

    fun showProgressDialog() {
        progressDialogText(null)
    }

    /** Shows the progress dialog, or updates the one showing, with [text]. */
    @Suppress("DEPRECATION")
    fun progressDialogText(text: String?) {
        if (isFinishing) return
        val dialog = progressDialog ?: ProgressDialog(this).apply { setCancelable(false) }
        progressDialog = dialog
        dialog.setMessage(text)
        if (!dialog.isShowing) dialog.show()
    }

    fun dismissProgressDialog() {
        runOnUiThread { progressDialog?.takeIf { it.isShowing }?.dismiss() }
    }

    /** Dark theme bars: light icons on the dark bar colours. */
    fun setDark() {
        mImmersionBar.statusBarDarkFont(false).navigationBarDarkIcon(false).init()
    }

    /** Light theme bars: dark navigation icons on the white bar. */
    fun setLight() {
        mImmersionBar.statusBarDarkFont(false).navigationBarDarkIcon(true).init()
    }
}
