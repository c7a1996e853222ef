package com.zdfutures.www.utils

import android.app.Activity
import android.app.Application

/**
 * The open activities (BaseActivity adds itself on create and removes itself on destroy), and the
 * application the utils use where callers pass no context.
 */
object ActivityStack {
    private val activities = mutableListOf<Activity>()

    /** The running application: the process's, else that of an open activity. */
    val application: Application
        get() = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application?
            ?: synchronized(activities) { activities.first().application }

    fun add(activity: Activity) {
        synchronized(activities) { activities.add(activity) }
    }

    fun remove(activity: Activity) {
        synchronized(activities) { activities.remove(activity) }
    }

    /** Finishes every open activity, newest first. */
    fun finishAll() {
        val open = synchronized(activities) { activities.toList().also { activities.clear() } }
        open.asReversed().forEach { if (!it.isFinishing) it.finish() }
    }
}
