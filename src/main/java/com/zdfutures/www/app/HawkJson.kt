package com.zdfutures.www.app

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.hawk.Hawk

/**
 * Stores a value in Hawk as Gson text, so nested lists and maps of beans come back with their
 * element types (Hawk's own parser keeps only the outer type).
 */
internal object HawkJson {
    val gson = Gson()

    fun put(key: String, value: Any?) {
        if (value == null) Hawk.delete(key) else Hawk.put(key, gson.toJson(value))
    }

    inline fun <reified T> get(key: String): T? {
        val text: String = Hawk.get(key, null) ?: return null
        return gson.fromJson(text, object : TypeToken<T>() {}.type)
    }
}
