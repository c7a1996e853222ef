package com.zdfutures.www.app

import com.google.gson.JsonObject

/**
 * Local records per namespace (e.g. "kline": the lines drawn on the chart), each a JSON object with
 * an "id" and a "state" (false = deleted). State changes are kept in memory until [save].
 */
object AppStorage {
    private const val KEY = "appStorage"
    private var spaces: MutableMap<String, MutableList<JsonObject>>? = null

    @Synchronized
    private fun space(ns: String): MutableList<JsonObject> {
        val all = spaces ?: (HawkJson.get<HashMap<String, MutableList<JsonObject>>>(KEY) ?: HashMap()).also { spaces = it }
        return all.getOrPut(ns) { ArrayList() }
    }

    /** Records not deleted; a non-empty filter keeps those with a field equal to it. */
    @PublishedApi
    @Synchronized
    internal fun <T> records(ns: String, filter: String, type: Class<T>): List<T> = space(ns).filter { record ->
        record.get("state")?.asBoolean != false && (filter.isEmpty() ||
            record.entrySet().any { it.value.isJsonPrimitive && it.value.asString == filter })
    }.map { HawkJson.gson.fromJson(it, type) }

    inline fun <reified T> getList(ns: String, filter: String): List<T> = records(ns, filter, T::class.java)

    @Synchronized
    fun setState(ns: String, id: String, state: Boolean) {
        space(ns).filter { it.get("id")?.asString == id }.forEach { it.addProperty("state", state) }
    }

    /** Writes every namespace; "ok" when written. */
    @Synchronized
    fun save(): String {
        HawkJson.put(KEY, spaces ?: return "ok")
        return "ok"
    }
}
