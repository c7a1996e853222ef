package com.zdfutures.www.utils

import android.content.Context
import com.orhanobut.hawk.Hawk

/** Clears the app's stored data before a restart: the cache folders and everything kept in Hawk. */
object DataCleanUtils {
    fun clearData(ctx: Context) {
        ctx.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        ctx.externalCacheDir?.listFiles()?.forEach { it.deleteRecursively() }
        if (Hawk.isBuilt()) Hawk.deleteAll()
    }
}
