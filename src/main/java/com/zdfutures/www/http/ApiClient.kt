package com.zdfutures.www.http

import android.content.Context
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.app.OrderHelper
import http.ApiService
import http.ErrorMapper
import http.HttpErrorHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit service: for the node in use (`LoginState.getAppRestful()`), or for the node
 * directory (`LoginState.bootstrapUrl`). Every request carries the login token in the "token"
 * header once a user is logged in.
 */
object ApiClient {
    const val TOKEN_HEADER = "token"

    /** Runs the calls that no screen waits for (logout, cancel all, account cancellation). */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The application context of the last factory call, for the calls that take none. */
    @Volatile
    internal var context: Context? = null

    private val services = ConcurrentHashMap<String, ApiService>()

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val token = LoginCacheStore.getToken()
                val request = chain.request()
                chain.proceed(if (token.isEmpty()) request else request.newBuilder().header(TOKEN_HEADER, token).build())
            }
            .build()
    }

    /** The service of the node in use. */
    fun getApiService(ctx: Context): ApiService = create(ctx, LoginState.getAppRestful())

    /** Type 1: the service of the node directory (the bootstrap URL); other types: as [getApiService]. */
    fun appApi(ctx: Context, type: Int): ApiService =
        create(ctx, if (type == 1) LoginState.bootstrapUrl else LoginState.getAppRestful())

    private fun create(ctx: Context, baseUrl: String): ApiService {
        context = ctx.applicationContext ?: ctx
        val url = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        return services.getOrPut(url) {
            Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
        }
    }

    /** Logs out on the server, drops the logged-in user and opens the login screen in a new task. */
    fun logout() {
        val ctx = context ?: return
        scope.launch { logoutNow(ctx) }
    }

    internal suspend fun logoutNow(ctx: Context) {
        val result = try {
            getApiService(ctx).logout()
        } catch (t: Throwable) {
            ErrorMapper.fromThrowable(ctx, t)
        }
        // -1: the token is already ended on the server, so the user is dropped all the same.
        if (result.errorCode == 0 || result.errorCode == -1) {
            LoginCacheStore.clearCurrentUser()
            HttpErrorHandler.openLogin(ctx, clearTask = true)
        } else {
            HttpErrorHandler.handle(ctx, result)
        }
    }

    /** Cancels every pending condition order. */
    fun confirm() {
        OrderHelper.cancelPendingOrders { true }
    }
}
