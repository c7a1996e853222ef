/*
 * Lists the xlog files in the app's external XLog folder, deletes old ones, and uploads the one
 * the user picks as a zipped multipart request. initData fills the adapter, and item clicks keep
 * one row selected. The upload button either opens login or passes the selected file to
 * startUpload. startUpload zips the file on an IO coroutine and sends it through sendUpload, which
 * maps error codes to login redirects, toasts or logs. The upload listener writes the real percent
 * into progress, while a main-looper handler ticks every 20 ms to move displayedProgress toward it
 * and update the popup.
 */
package dark.trade.order

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.view.View

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import cn.hutool.core.exceptions.UtilException
import cn.hutool.core.util.ZipUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.adapter.LogInfoAdapter
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.bean.LogInfoBean
import com.zdfutures.www.databinding.ActivityLogUploadBinding
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.popwindow.UploadPopWindow
import com.zdfutures.www.utils.ErrorTip
import com.zdfutures.www.utils.FileUploadUtils
import com.zdfutures.www.utils.LogUtils
import com.zdfutures.www.utils.ToastUtils
import com.zdfutures.www.utils.WeakHandler

import http.ErrorMapper

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * <p>日志上传界面</p>
 */
class LogUploadActivity(private val layoutRes: Int = R.layout.T) : BaseActivity<ActivityLogUploadBinding>() {

    // 取文件扩展名（不含点），没有扩展名时原样返回
    fun getFileExtension(fileName: String?): String? {
        // Returns the text after the last dot only when a dot exists and is not the last
        // character, so "a.b.xlog" gives "xlog". "log." and "log" come back whole, and null or
        // empty input is returned unchanged.
        if (fileName != null && fileName.isNotEmpty()) {
            val dot = fileName.lastIndexOf('.')
            if (dot > -1 && dot < fileName.length - 1) {
                return fileName.substring(dot + 1)
            }
        }
        return fileName
    }


    private val adapter: LogInfoAdapter by lazy { createAdapter() }

    private fun getLogAdapter(): LogInfoAdapter = adapter

    /**
     * Posts on the main looper, so tickProgress and its popup updates run on the UI thread.
     */
    private var handler: WeakHandler? = WeakHandler(Looper.getMainLooper()) { msg -> handleProgressMessage(msg) }


    override fun getLayoutRes(): Int = layoutRes

    override fun initData() {

        val fileList: MutableList<LogInfoBean> = mutableListOf()
        // Logs live in the app-specific external XLog folder; when this call returns null, the let
        // block is skipped and the elvis branch logs the failure.
        val xlogRoot = getExternalFilesDir("XLog")
        xlogRoot?.absolutePath?.let {

            val xlogDir = File(it)
            if (!xlogDir.exists()) {

                xlogDir.mkdir()

            }

            // A null listing, for a non-directory or an I/O error, leaves the list empty.
            val subFiles = xlogDir.listFiles() ?: return@let

            // Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
            val retentionMillis = 7 * 24 * 60 * 60 * 1000L
            val threshold = System.currentTimeMillis() - retentionMillis

            // 删除超过 7 天或文件名带有 __ 的日志
            for (idx in subFiles.indices) {

                val f = subFiles[idx]
                // A file is deleted if it was last modified before the threshold or its base name
                // contains a double underscore; a deleted file no longer passes isFile below, so
                // it is not listed.
                if (f.lastModified() < threshold || f.nameWithoutExtension.contains("__")) {

                    f.delete()

                }
                if (f.isFile) {

                    val ext = getFileExtension(f.name)
                    // Matches any extension containing "xlog"; since getFileExtension returns a
                    // name with no extension whole, such a name containing "xlog" is listed too.
                    if (ext?.contains("xlog") == true) {

                        fileList.add(LogInfoBean(f))

                    }
                }
            }

        } ?: LogUtils.error("创建文件夹失败，可能需要重启设备。")

        // Replaces the adapter data, with an empty list when the folder is missing or holds no
        // matching logs.
        getLogAdapter().setList(fileList)

    }

    override fun initView(savedInstanceState: Bundle?) {

        bindingView.rvLog.layoutManager = LinearLayoutManager(this)
        bindingView.rvLog.adapter = getLogAdapter()
        bindingView.btnUpload.setOnClickListener { onUploadClick(it) }

    }

    override fun network(type: Int) {

    }

    // 根据用户选择更新 item 的选中状态
    private fun updateSelection(
        logAdapter: LogInfoAdapter,
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // Keeps at most one row selected: other selected rows are cleared, and only rows whose
        // state changes are redrawn, so clicking the already selected row redraws nothing.
        for (idx in logAdapter.data.indices) {
            if (idx != position) {
                if (logAdapter.data[idx].isSelect) {
                    logAdapter.data[idx].isSelect = false
                    logAdapter.notifyItemChanged(idx)
                }
            } else if (!logAdapter.data[idx].isSelect) {
                logAdapter.data[idx].isSelect = true
                logAdapter.notifyItemChanged(idx)
            }
        }

        // The first selection makes the button usable at full opacity; nothing here disables it
        // again.
        bindingView.btnUpload.isEnabled = true
        bindingView.btnUpload.alpha = 1.0f

    }

    // 点击上传按钮
    private fun onUploadClick(v: View) {
        // 判断一下用户是否登录
        if (isLogin()) {
            // Uploads the first selected row only; with no selection the click does nothing.
            for (idx in getLogAdapter().data.indices) {
                val selected = getLogAdapter().data[idx].isSelect
                if (selected) {
                    val file = getLogAdapter().data[idx].file
                    startUpload(file)
                    break
                }
            }
        } else {
            baseStartActivity(LoginActivity2::class.java, false)
        }

    }

    // 上传文件压缩和进度模拟
    private fun startUpload(file: File?) {
        // 弹上传进度框
        if (!getUploadPopWindow().isShowing) {
            getUploadPopWindow().showPopupWindow()
        }

        // Resets both counters and removes any pending tick before the coroutine schedules its
        // own, so ticks left from an earlier upload are cleared.
        progress = 0
        displayedProgress = 0
        handler?.removeMessages(1)
        getUploadPopWindow().setProgress(displayedProgress)

        lifecycleScope.launch(Dispatchers.IO) {
            try {

                // Starts the 20 ms tick chain; tickProgress reschedules itself until
                // displayedProgress reaches 100.
                handler?.sendEmptyMessageDelayed(1, 20L)

                val fileName = file?.name ?: "--"
                LogUtils.info("====>日志原名称:$fileName")

                // 压缩文件
                val filePath = file?.path
                // The archive is named after the log's base name, or a timestamped name when no
                // file is given; a UtilException from ZipUtil is caught below.
                val zipName = file?.nameWithoutExtension ?: "log_${System.currentTimeMillis()}"
                val zipFile = ZipUtil.zip(filePath, FileUploadUtils.getZipPath(zipName))

                if (zipFile.isFile) {

                    LogUtils.info("====>日志压缩后大小:${zipFile.length()}byte")
                    LogUtils.info("====>日志压缩后名称:${zipFile.name}")

                    val requestFile: RequestBody = FileUploadUtils.createProgressBody(
                        zipFile,
                        "multipart/form-data".toMediaTypeOrNull(),
                        object : FileUploadUtils.ProgressListener {

                            override fun onProgress(currentBytes: Long, totalBytes: Long) {

                                // Integer percent of bytes written, so 512 of 2048 bytes gives 25;
                                // written on the upload thread and read by tickProgress on the
                                // main thread.
                                progress = ((currentBytes.toFloat() / totalBytes.toFloat()) * 100f).toInt()
                                LogUtils.info("====>日志实际上传进度:${progress}%")

                            }

                        }
                    )

                    val body = MultipartBody.Part.createFormData("file", zipFile.name, requestFile)

                    val description = "Android".toRequestBody("text/plain".toMediaTypeOrNull())
                    val token = LoginCacheStore.getToken().toRequestBody("text/plain".toMediaTypeOrNull())

                    val result = withContext(Dispatchers.IO) {

                        // 执行上传请求
                        sendUpload(body, description, token)

                    }
                    // On success the popup is not closed here; it finishes when displayedProgress
                    // catches up to 100.
                    if (result.errorCode == 0) {

                        withContext(Dispatchers.Main) { LogUtils.info("====>日志上传成功") }

                    } else {

                        withContext(Dispatchers.Main) {

                            // Removing pending ticks stops the progress animation before the popup
                            // shows failure.
                            handler?.removeMessages(1)
                            getUploadPopWindow().onUploadFailed()

                        }
                    }
                }
            } catch (ex: UtilException) {

                LogUtils.error("=====>日志压缩异常:${ex.message}")

                withContext(Dispatchers.Main) {

                    handler?.removeMessages(1)
                    getUploadPopWindow().onUploadFailed()
                    ErrorTip.show(ex.message)

                }
            }
        }

    }

    // 实际的网络上传（协程方式）
    private suspend fun sendUpload(
        file: MultipartBody.Part,
        description: RequestBody,
        token: RequestBody
    ): HttpResult<Any> {

        val result: HttpResult<Any> =
              try {
                  // Any thrown error becomes an HttpResult through ErrorMapper, so the caller gets
                  // a result to inspect rather than an exception.
                  ApiClient.getApiService(this).uploadLog(file, description, token)
              } catch (throwable: Throwable) {
                  val mapped: HttpResult<Any> = ErrorMapper.fromThrowable(this, throwable)
                  LogUtils.logWithTag("ApiCaller", throwable.message)
                  mapped
              }

        if (result.errorCode != 0) {

            when (result.errorCode) {

                -1    -> {

                    withContext(Dispatchers.Main) {

                        // 跳转到登录页面
                        val targetCls = if (LoginState.isLoginCacheEnabled())
                            // With the login cache on, an empty cached list picks LoginActivity2
                            // and any other value, including null, picks LoginActivity; with the
                            // cache off, LoginActivity2 is used.
                            if (LoginCacheStore.getLoginCacheList()?.size == 0) {

                                LoginActivity2::class.java

                            } else {

                                LoginActivity::class.java

                            } else {

                            LoginActivity2::class.java

                            }
                        startActivity(Intent(this@LogUploadActivity, targetCls))

                    }

                }
                400   -> {

                    withContext(Dispatchers.Main) { ToastUtils.showToast("param error") }

                }
                500   -> {

                    withContext(Dispatchers.Main) { ToastUtils.showToast("server error") }

                }
                504   -> LogUtils.info("断网中，没有网络缓存")
                4000  -> {

                    // Shows the message only when the stored "networkStatus" is 1, which is also
                    // the default when nothing is stored.
                    val status: Int? = Hawk.get("networkStatus", 1)
                    if (status == 1) {

                        withContext(Dispatchers.Main) { ToastUtils.showToast(result.message) }

                    }
                }
                4001  -> LogUtils.info("网络连接超时或者网络连接不可达")
                4002  -> LogUtils.error("IO异常")
                else  -> {

                    result.message?.let {

                        withContext(Dispatchers.Main) {

                            ToastUtils.showToast(it)

                        }

                    }

                }
            }
        }

        // Returned unchanged whichever branch ran, so startUpload does its own errorCode check.
        return result

    }

    /**
     * Percent reported by the upload listener.
     */
    private var progress: Int = 0
    /**
     * Percent shown in the popup; it grows by at most 1 per 20 ms tick, so going from 0 to 100
     * takes at least 100 ticks, about 2 seconds.
     */
    private var displayedProgress: Int = 0

    // 显示进度每 20ms 追赶一次实际上传进度，满 100 后结束
    private fun tickProgress() {

        if (displayedProgress < progress) {
            displayedProgress += 1
            getUploadPopWindow().setProgress(displayedProgress)
        }
        // Reaching 100 ends the chain with onUploadFinished; otherwise the next tick is scheduled
        // even when no new progress has arrived.
        if (displayedProgress > 99) {
            getUploadPopWindow().onUploadFinished()
        } else {
            handler?.sendEmptyMessageDelayed(1, 20L)
        }

    }

    // 上传进度 popupwindow
    private val popWindow: UploadPopWindow by lazy { createPopWindow() }

    /**
     * Created on first use and reused for every later upload.
     */
    private fun getUploadPopWindow(): UploadPopWindow = popWindow

    private fun createAdapter(): LogInfoAdapter {

        val logAdapter = LogInfoAdapter(null)
        logAdapter.setOnItemClickListener { adapter, v, position ->
            updateSelection(logAdapter, adapter, v,
            position)
        }

        return logAdapter

    }

    private fun createPopWindow(): UploadPopWindow = UploadPopWindow(this)

    private fun handleProgressMessage(msg: Message): Boolean {
        // Only message code 1 drives the progress tick.
        if (msg.what == 1) tickProgress()
        return false
    }



}
