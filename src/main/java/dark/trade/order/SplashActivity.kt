/*
 * Runs the launch screen. On an IO coroutine it looks for a working backend node, first from a
 * remote list and then from an encrypted bundled asset. Before probing each candidate node with
 * the server-time call, it writes that node's addresses into LoginState. The first node that
 * answers triggers the exchange-list and trade-calendar loads. Only a successful exchange-list
 * load reaches startMainActivity, which waits for the per-exchange work and then opens the main
 * screen; if every source fails, the screen shows a welcome text instead.
 */
package dark.trade.order

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.zdfutures.www.R
import com.zdfutures.www.app.ExchangeCache2
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.app.SettingsCache
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.ServicesBean
import com.zdfutures.www.databinding.ActivitySplashBinding
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.CryptoUtils
import com.zdfutures.www.utils.JsonUtils
import com.zdfutures.www.utils.LogUtils
import com.zdfutures.www.utils.UiTimeConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor.
 */
class SplashActivity(private val layoutId: Int = R.layout.activity_splash) : BaseActivity<ActivitySplashBinding>() {

    companion object {
        private const val TAG = "SplashActivity"
        private const val CONFIG_FILE = "config.json"
    }

    private var services: List<ServicesBean> = ArrayList()   // 当前尝试的节点列表
    /**
     * Position in services of the node being probed; tryServiceNodes sets it on every pass before
     * that node is applied.
     */
    private var nodeIndex = 0
    internal val exchangeMap = HashMap<String, List<ExchangeBean>>()

    override fun getLayoutRes(): Int = layoutId

    override fun initView(savedInstanceState: Bundle?) {
        UiTimeConfig.init()
        // This text stays until tryServiceNodes replaces it as soon as it starts probing a node.
        bindingView.textView.text = getString(R.string.connecting)
    }

    override fun initData() {
        // Returns at once, because all the node selection runs inside a coroutine.
        loadServices()
    }

    override fun network(type: Int) {}


    private fun loadServices() {
        // Runs in lifecycleScope, so leaving the screen cancels the probing. The steps inside run
        // strictly in order, because each call suspends until it is done.
        lifecycleScope.launch(Dispatchers.IO) {
            var success = false

            // Step 1: 调用 getAppOtherServices 获取节点列表
            val remoteServices = fetchOtherServices()
            // fetchOtherServices returns null both on an exception and on an empty reply, so
            // either case falls through to the local file.
            if (remoteServices != null) {
                success = tryServiceNodes(remoteServices)
                if (!success) {
                    LogUtils.error(TAG, "远程各节点 getServerTime 均失败，改用本地 config.json")
                }
            } else {
                LogUtils.error(TAG, "getAppOtherServices 不可用，改用本地 config.json")
            }

            // Step 2: 远程失败则改用本地 config.json
            if (!success) {
                val localServices = loadLocalConfig()
                if (localServices != null) {
                    // Calls tryServiceNodes a second time, which replaces services and restarts
                    // the pass over the local nodes.
                    success = tryServiceNodes(localServices)
                }
            }

            // Step 3: 所有方式失败
            if (!success) {
                // Nothing else is loaded here; the screen only changes its text and stays open.
                showWelcomeText()
            }
        }
    }

    /** 逐节点尝试 getServerTime，成功则完成全部后续加载 */
    private suspend fun tryServiceNodes(servicesList: List<ServicesBean>): Boolean {
        services = servicesList
        // Resumes from the node chosen last time; if it is absent from this list, starts at 0.
        // The pass wraps around, so with 3 nodes and a match at index 2, indexes 2, 0 and 1 are
        // probed in that order.
        val startIndex = if (LoginState.selectedRestful.isNotEmpty()) {
            val idx = servicesList.indexOfFirst {
                it.app?.restful == LoginState.selectedRestful
            }
            if (idx >= 0) idx else 0
        } else {
            0
        }

        for (k in servicesList.indices) {
            val i = (startIndex + k) % servicesList.size
            nodeIndex = i
            val service = servicesList[i]
            // Applied before syncServerTime, so the stored addresses always describe the node
            // being probed. A node that fails leaves its values in LoginState until the next pass
            // overwrites them.
            applyServiceBean(service)
            withContext(Dispatchers.Main) {
                bindingView.textView.text = getString(R.string.connecting_backup_node)
            }
            // On the first node that answers, the list is saved and both loaders are launched.
            // Each loader starts its own coroutine, so true is returned without waiting for either
            // of them.
            if (syncServerTime()) {
                LoginState.saveServices(servicesList)
                // 节点可用，开始加载所有后续数据
                loadAppConfig()
                loadSettings()
                return true
            }
            LogUtils.error(TAG, "节点[$i] getServerTime 失败")
        }
        // Reached only when every node failed, or when the list was empty and the loop never ran.
        return false
    }

    // ===== Step 1: 调用 getAppOtherServices =====
    private suspend fun fetchOtherServices(): List<ServicesBean>? {
        return try {
            val services = ApiClient.appApi(this, 1).getAppOtherServices()
            // An empty reply is treated like a failure, so the caller never probes an empty remote
            // list.
            if (!services.isNullOrEmpty()) {
                LogUtils.info(TAG, "getAppOtherServices 成功，${services.size} 个节点")
                services
            } else {
                LogUtils.error(TAG, "getAppOtherServices 返回为空")
                null
            }
        } catch (e: Exception) {
            LogUtils.error(TAG, "getAppOtherServices 异常: ${e.message}")
            null
        }
    }

    // ===== 本地 config.json（远程失败时的回退）=====
    private fun loadLocalConfig(): List<ServicesBean>? {
        return try {
            // 读取本地 config.json
            val encryptedStr = assets.open(CONFIG_FILE).bufferedReader().use { it.readText().trim() }
            val servicesStr = CryptoUtils.decrypt(encryptedStr, "YOUR_CONFIG_KEY")

            // 解析数据
            val type = object : com.google.gson.reflect.TypeToken<List<ServicesBean>>() {}.type
            val servicesList: List<ServicesBean>? = JsonUtils.getGson().fromJson(servicesStr, type)

            // isNullOrEmpty covers both a null result from Gson and an empty array.
            if (!servicesList.isNullOrEmpty()) {
                LogUtils.info(TAG, "本地 $CONFIG_FILE 成功，${servicesList.size} 个节点")
                servicesList
            } else {
                LogUtils.error(TAG, "本地 $CONFIG_FILE 解析为空")
                null
            }
        } catch (e: Exception) {
            // A failure in reading, decrypting or parsing the file all ends here. With null
            // returned, loadServices has no local nodes and falls through to the welcome text.
            LogUtils.error(TAG, "本地 $CONFIG_FILE 失败: ${e.message}")
            null
        }
    }

    // ===== 公共步骤1: 获取交易系统 =====
    private fun loadAppConfig() {
        lifecycleScope.launch(Dispatchers.IO) {
            val result = withContext(Dispatchers.IO) {
                ExchangeListLoader(
                    this@SplashActivity, this@SplashActivity
                )()
            }
            // Only errorCode 0 counts as success. Any other code shows the result as a toast, and
            // the screen stays without navigating.
            if (result.errorCode == 0) {
                // 业务获取成功，保存，回到 Main 更新界面，再跳转
                ExchangeCache2.setExchangeList(result.data)
                withContext(Dispatchers.Main) {
                    LoadingTitleSetter(this@SplashActivity)()
                }
                // Runs on the IO thread and blocks it until every exchange task is merged. The
                // activity is finished only after the Main-thread title update above has run.
                startMainActivity()
            } else {
                withContext(Dispatchers.Main) {
                    HttpMessageToast(result)()
                }
            }
        }
    }

    // ===== 公共步骤2: 获取配置数据 =====
    private fun loadSettings() {
        // Not tied to this screen, which may finish before the calendar arrives.
        CoroutineScope(Dispatchers.IO).launch {
            val result = withContext(Dispatchers.IO) {
                fetchTradeCalendar(
                    this@SplashActivity, this@SplashActivity
                )
            }

            // With retCode 0 but null data nothing is saved; a non-zero code is dropped without
            // logging.
            if (result.retCode == 0) {
                result.data?.let { SettingsCache.saveSettings(it) }
            }
        }
    }




    private suspend fun syncServerTime(): Boolean {
        return try {
            val response = ApiClient.getApiService(this).getServerTime()
            if (response.retCode == 0) {
                // Only retCode decides success, so a reply without a time still marks the node as
                // reachable.
                LoginState.setServerTime(response.data ?: "")
                true
            } else {
                LogUtils.error(TAG, "getServerTime 业务失败 retCode=${response.retCode} ${response.message}")
                false
            }
        } catch (e: Exception) {
            LogUtils.error(TAG, "getServerTime 异常: ${e.message}")
            false
        }
    }

    private suspend fun showWelcomeText() {
        withContext(Dispatchers.Main) {
            bindingView.textView.text = getString(R.string.welcome_to_use)
        }
    }

    /**
     * Copies the node's quote, app, links and log sections into the login stores; any nested
     * section that is null is passed on as null.
     */
    private fun applyServiceBean(bean: ServicesBean){
        // 记录节点数据
        LoginState.setQuoteWebsocket(bean.quote?.websocket)
        LoginState.setQuoteRestful(bean.quote?.restful)
        LoginState.setAppRestful(bean.app?.restful)
        LoginCacheStore.setAppName(bean.app?.name)
        LoginState.setAppWebsocket(bean.app?.websocket)
        LoginState.setRegisterLink(bean.links?.register)
        LoginState.setPaymentLink(bean.links?.payment)
        LoginState.setLog(bean.log)
    }


    private fun startMainActivity() {

        // 一组并行任务：为每个交易系统异步加载数据
        val scope = CoroutineScope(Dispatchers.Default)
        // One task per exchange runs on the Default dispatcher. If the cached list is null,
        // deferredTasks is null and the merger receives null.
        val deferredTasks = ExchangeCache2.getExchangeList()?.map { exchange ->
            scope.async { ExchangeCodeCoroutine(exchange, this@SplashActivity)() }
        }
        // 等待并行任务结束
        runBlocking {
            ExchangeListMerger(deferredTasks, this@SplashActivity)()
        }
        // Cancelling the scope after the merge stops any child coroutine the tasks left running.
        scope.cancel()

        // Reached only after the exchange-list load succeeded and its merge finished.
        baseStartActivity(MainActivity::class.java, finish = true)
    }

}
