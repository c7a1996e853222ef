package com.zdfutures.www.bean

import com.google.gson.annotations.SerializedName

/**
 * REST envelope `{"errorCode":0,"retCode":0,"message":"…","data":…}`.
 *
 * Covariant, so an error result built without an expected type (`HttpResult<Nothing>`) fits every
 * caller. Callers read each member both as a property and as a getter (`data` / `getData()`).
 * `retCode` and `errorCode` are one field under two JSON names, so they are always equal.
 */
class HttpResult<out T>(
    @SerializedName(value = "errorCode", alternate = ["retCode"])
    @get:JvmName("errorCode")
    val errorCode: Int = 0,
    @get:JvmName("message")
    val message: String? = null,
    @get:JvmName("data")
    val data: T? = null
) {
    val retCode: Int
        get() = errorCode

    fun getErrorCode(): Int = errorCode

    fun getMessage(): String? = message

    fun getData(): T? = data
}
