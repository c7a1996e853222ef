package com.zdfutures.www.utils

import com.google.gson.Gson

/** The app's shared Gson. */
object JsonUtils {
    private val gson = Gson()

    fun getGson(): Gson = gson
}
