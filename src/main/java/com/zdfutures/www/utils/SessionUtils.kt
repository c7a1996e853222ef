package com.zdfutures.www.utils

import android.content.Context
import com.zdfutures.www.http.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

/** Ends the login on the server (call 8) before the caller drops the stored login and restarts the app. */
object SessionUtils {
    private const val TIMEOUT_MILLIS = 10_000L

    /**
     * Waits (at most 10 s) for the server's answer, because the request carries the stored token and
     * the caller clears it right after this returns. A failure is logged only: the restart goes on.
     */
    fun logout(ctx: Context) {
        val result = runBlocking(Dispatchers.IO) {
            withTimeoutOrNull(TIMEOUT_MILLIS) {
                runCatching { ApiClient.getApiService(ctx).logout() }
            }
        }
        val answer = result?.getOrNull()
        if (answer?.errorCode != 0) {
            LogUtils.error("SessionUtils", "logout: " + (answer?.message ?: result?.exceptionOrNull()?.message ?: "timeout"))
        }
    }
}
