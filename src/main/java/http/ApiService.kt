package http

import com.zdfutures.www.bean.AuthBean
import com.zdfutures.www.bean.CaptchaImageCodeBean
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.HttpResult
import com.zdfutures.www.bean.MessageBean
import com.zdfutures.www.bean.PositionDetailsBean
import com.zdfutures.www.bean.RateBean
import com.zdfutures.www.bean.ServicesBean
import com.zdfutures.www.bean.Trade3003Bean
import com.zdfutures.www.bean.TradeCalendarBean
import com.zdfutures.www.bean.UserBean
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * The trading server's REST calls (numbers as in protocol.md). Bodies are JSON objects: a fastjson
 * JSONObject or a map. Every answer except the node directory is the [HttpResult] envelope.
 */
interface ApiService {
    /** 1. Node directory, a bare JSON array (served from the bootstrap URL). */
    @GET("api/services")
    suspend fun getAppOtherServices(): List<ServicesBean>?

    /** 2. Server time, `yyyy-MM-dd HH:mm:ss:SSS`. */
    @GET("api/serverTime")
    suspend fun getServerTime(): HttpResult<String>

    /** 3. Exchanges. */
    @GET("api/exchanges")
    suspend fun getExchangeList(): HttpResult<List<ExchangeBean>>

    /** 4. Contracts of one exchange: `{"exchangeId": exchangeCode}`. */
    @POST("api/contracts")
    suspend fun getContracts(@Body params: Map<String, @JvmSuppressWildcards Any?>): HttpResult<List<ExchangeBean>>

    /** 5. Trade calendar. */
    @GET("api/tradeCalendar")
    suspend fun getTradeCalendar(): HttpResult<Map<String, List<TradeCalendarBean>>>

    /** 6. Log in: `{loginName, password, loginSource, mac[, imageCode, imageId]}`. */
    @POST("api/login")
    suspend fun login(@Body body: Map<String, @JvmSuppressWildcards Any?>): HttpResult<UserBean>

    /** 7. Captcha. */
    @GET("api/captcha")
    suspend fun getCaptcha(): HttpResult<CaptchaImageCodeBean>

    /** 8. Log out: ends the login token. */
    @POST("api/logout")
    suspend fun logout(): HttpResult<Any>

    /** 9. Cancel the logged-in account. */
    @POST("api/account/cancel")
    suspend fun cancelAccount(): HttpResult<Any>

    /** 10. Change password: `{oldPassword, password}`. */
    @POST("api/password")
    suspend fun changePassword(@Body body: Map<String, @JvmSuppressWildcards Any?>): HttpResult<Any>

    /** 11. Identity (KYC) status. */
    @GET("api/auth")
    suspend fun getAuthInfo(): HttpResult<AuthBean>

    /** 12. Bind a bank card: `{bankName, bankCard, bankBranch}`. */
    @POST("api/bankCard")
    suspend fun bindBankCard(@Body body: Map<String, @JvmSuppressWildcards Any?>): HttpResult<Any>

    /** 13. Unread message count `{messageStatus: 0}`; data is the count as a decimal string. */
    @POST("api/message/count")
    suspend fun getUnreadMessageCount(@Body body: Map<String, @JvmSuppressWildcards Any?>): HttpResult<String>

    /** 14. Messages, 1-based pages: `{rows, page}`. */
    @POST("api/message/list")
    suspend fun messageList(@Body body: Map<String, @JvmSuppressWildcards Any?>): HttpResult<MessageBean>

    /** 15. Open a message (marks it read): `{id}`. */
    @POST("api/message/detail")
    suspend fun messageDetail(@Body body: Map<String, @JvmSuppressWildcards Any?>): HttpResult<Any>

    /** 16. Favourites: entries `{contractId, isMainConnection}`. */
    @GET("api/optional")
    suspend fun getOptionalList(): HttpResult<List<ExchangeBean>>

    /** 17. Add a favourite: `{contractId, isMainConnection}`. */
    @POST("api/optional/add")
    suspend fun addOptional(@Body body: Map<String, @JvmSuppressWildcards Any?>): HttpResult<ExchangeBean>

    /** 18. Remove a favourite: `{contractId}`. */
    @POST("api/optional/remove")
    suspend fun removeOptional(@Body body: Map<String, @JvmSuppressWildcards Any?>): HttpResult<ExchangeBean>

    /** 19. Settlement statement of a day: `{settleDate: "yyyy-MM-dd"}`. */
    @POST("api/settlement")
    suspend fun getPositionDetails(@Body body: Map<String, @JvmSuppressWildcards Any?>): HttpResult<PositionDetailsBean>

    /** 20. Fee rates. */
    @GET("api/rates")
    suspend fun getRates(): HttpResult<List<RateBean>>

    /** 21. Place a condition order. */
    @POST("api/conditionOrder/place")
    suspend fun placeOrder(@Body params: Map<String, @JvmSuppressWildcards Any?>): HttpResult<Trade3003Bean>

    /** 22. Modify a condition order (the body of 21 with `orderId` in place of `contractId`). */
    @POST("api/conditionOrder/modify")
    suspend fun modifyOrder(@Body params: Map<String, @JvmSuppressWildcards Any?>): HttpResult<Trade3003Bean>

    /** 23. Cancel a condition order: `{orderId}`. */
    @POST("api/conditionOrder/cancel")
    suspend fun cancelOrder(@Body params: Map<String, @JvmSuppressWildcards Any?>): HttpResult<Any>

    /** 24. Change the trigger prices of a stop-profit/stop-loss order. */
    @POST("api/stopOrder/modify")
    suspend fun modifyStopOrder(@Body body: Map<String, @JvmSuppressWildcards Any?>): HttpResult<Any>

    /** 25. Upload a zipped log file with the platform ("Android") and the login token. */
    @Multipart
    @POST("api/log/upload")
    suspend fun uploadLog(
        @Part file: MultipartBody.Part,
        @Part("description") description: RequestBody,
        @Part("token") token: RequestBody
    ): HttpResult<Any>

    /** 26a. Contract request of the K-line screen. */
    @POST("api/contract")
    suspend fun getContract(@Body body: Map<String, @JvmSuppressWildcards Any?>): HttpResult<ExchangeBean>

    /** 26b. Session check of the K-line screen: -1 once the login token is no longer valid. */
    @GET("api/session")
    suspend fun checkSession(): HttpResult<Any>

    /** 26e. An order of the K-line screen: contractCode, direction "B"/"S", volume, price (0 market), stop prices. */
    @POST("api/order/place")
    suspend fun insertOrder(@Body body: Map<String, @JvmSuppressWildcards Any?>): HttpResult<Any>
}
