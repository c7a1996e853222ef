/*
 * Collects bank card details from a form, checks that each field is filled, and sends them to the
 * server to bind the card. Clicking submit checks the fields in order and stops at the first empty
 * one with a toast. Otherwise submitBankCard shows a progress dialog, builds a JSON body and calls
 * bindRequest off the main thread. bindRequest turns any thrown error into a result through
 * ErrorMapper, reacts to the error code with toasts, logs or a login screen, then returns the
 * result. The caller closes the dialog in every case and finishes the activity only when errorCode
 * is 0.
 */
package dark.trade.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSONObject
import com.orhanobut.hawk.Hawk
import com.zdfutures.www.R
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.databinding.BankCardBinding
import com.zdfutures.www.http.ApiClient
import com.zdfutures.www.utils.LogUtils
import com.zdfutures.www.utils.ToastUtils
import http.ErrorMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BankCardBindActivity(
    private val layoutRes: Int = R.layout.bank_card
) : BaseActivity<BankCardBinding>() {

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Shows the cached user's real name; when no user is cached the text is set to null, which
        // leaves the field empty.
        bindingView.realNameText.text = LoginCacheStore.currentUser()?.realName
        bindingView.submitButton.setOnClickListener {
            // Fields are checked top to bottom, so only the first empty one is reported; with card
            // and bank name both empty, only the card hint appears.
            when {
                bindingView.bankCardInput.text.isEmpty() -> {
                    ToastUtils.showToast(getString(R.string.bank_card_empty_hint))
                }
                bindingView.bankNameInput.text.isEmpty() -> {
                    ToastUtils.showToast(getString(R.string.bank_name_empty_hint))
                }
                bindingView.branchFirstInput.text.isEmpty() -> {
                    ToastUtils.showToast(getString(R.string.branch_first_empty_hint))
                }
                bindingView.branchSecondInput.text.isEmpty() -> {
                    ToastUtils.showToast(getString(R.string.branch_second_empty_hint))
                }
                bindingView.branchThirdInput.text.isEmpty() -> {
                    ToastUtils.showToast(getString(R.string.branch_third_empty_hint))
                }
                else -> {
                    submitBankCard()
                }
            }
        }
    }

    override fun network(type: Int) {
    }

    private fun submitBankCard() {
        showProgressDialog()
        lifecycleScope.launch(Dispatchers.Default) {
            val param = JSONObject().apply {
                put("bankName", bindingView.bankNameInput.text.toString())
                put("bankCard", bindingView.bankCardInput.text.toString())
                // The three branch parts are joined with no separator, so "A", "B" and "C" are
                // sent as "ABC".
                put(
                    "bankBranch",
                    bindingView.branchFirstInput.text.toString() +
                        bindingView.branchSecondInput.text.toString() +
                        bindingView.branchThirdInput.text.toString()
                )
            }
            val result = withContext(Dispatchers.IO) {
                bindRequest(this@BankCardBindActivity, param)
            }
            // Errors were already reported inside bindRequest, so the failure branch only closes
            // the dialog and leaves the form open for another try.
            if (result.errorCode == 0) {
                withContext(Dispatchers.Main) {
                    dismissProgressDialog()
                    ToastUtils.showToast(getString(R.string.bind_success_hint))
                    finish()
                }
            } else {
                withContext(Dispatchers.Main) {
                    dismissProgressDialog()
                }
            }
        }
    }

    private suspend fun bindRequest(
        context: Context,
        param: JSONObject
    ): HttpResult<Any> {
        // A thrown exception is not rethrown; ErrorMapper's result takes the place of the
        // response, so the when below handles both paths alike.
        val result = try {
            val service = ApiClient.getApiService(context)
            service.bindBankCard(param)
        } catch (throwable: Throwable) {
            val errorInfo = ErrorMapper.fromThrowable(context, throwable)
            LogUtils.error("ApiCaller", throwable.message)
            errorInfo
        }
        // All reporting happens here before returning, so the caller only has to compare errorCode
        // with 0.
        when (result.errorCode) {
            0 -> {
                // success
            }
            -1 -> {
                // Starting an activity and showing toasts are switched to Main because this code
                // runs on the IO dispatcher.
                withContext(Dispatchers.Main) {
                    openLoginPage(context)
                }
            }
            400 -> {
                withContext(Dispatchers.Main) {
                    ToastUtils.showToast("param error")
                }
            }
            500 -> {
                withContext(Dispatchers.Main) {
                    ToastUtils.showToast("server error")
                }
            }
            504 -> {
                LogUtils.logWarning("断网中，没有网络缓存")
            }
            4000 -> {
                // A missing key defaults to 1, so the server message is shown unless networkStatus
                // has been stored as another value.
                val networkStatus = Hawk.get("networkStatus", 1)
                if (
                    networkStatus != null &&
                    (networkStatus) == 1
                ) {
                    withContext(Dispatchers.Main) {
                        ToastUtils.showToast(result.message)
                    }
                }
            }
            4001 -> {
                LogUtils.logWarning("网络连接超时或者网络连接不可达")
            }
            4002 -> {
                LogUtils.error("IO异常")
            }
            else -> {
                // Codes not listed above toast the result's message, and nothing is shown when
                // that message is null.
                result.message?.let {
                    withContext(Dispatchers.Main) {
                        ToastUtils.showToast(it)
                    }
                }
            }
        }
        return result
    }

    private fun openLoginPage(context: Context) {
        if (LoginState.isLoginCacheEnabled()) {
            val loginCacheList = LoginCacheStore.getLoginCacheList()
            // Only an empty cache list falls through to LoginActivity2; a null or non-empty list
            // opens LoginActivity. With caching disabled, LoginActivity2 always opens.
            if (loginCacheList == null || loginCacheList.size != 0) {
                context.startActivity(Intent(context, LoginActivity::class.java))
                return
            }
        }
        context.startActivity(Intent(context, LoginActivity2::class.java))
    }
}
