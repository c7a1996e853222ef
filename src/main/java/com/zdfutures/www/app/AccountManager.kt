package com.zdfutures.www.app

import com.zdfutures.www.http.ApiClient
import http.ErrorMapper
import http.HttpErrorHandler
import kotlinx.coroutines.launch

/** Closing the logged-in account. */
object AccountManager {
    /**
     * Asks the server to close the account; on success forgets it on the device (logged-in user
     * and saved login) and opens the login screen in a new task.
     */
    fun cancelAccount() {
        val ctx = ApiClient.context ?: return
        ApiClient.scope.launch {
            val result = try {
                ApiClient.getApiService(ctx).cancelAccount()
            } catch (t: Throwable) {
                ErrorMapper.fromThrowable(ctx, t)
            }
            if (result.errorCode == 0) {
                val name = LoginCacheStore.currentUser()?.loginName
                LoginCacheStore.getLoginCacheList()?.let { list ->
                    LoginCacheStore.saveLoginCacheList(list.filter { it.loginName != name })
                }
                LoginCacheStore.clearCurrentUser()
                HttpErrorHandler.openLogin(ctx, clearTask = true)
            } else {
                HttpErrorHandler.handle(ctx, result)
            }
        }
    }
}
