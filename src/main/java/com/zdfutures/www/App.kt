package com.zdfutures.www

import android.app.Application
import com.orhanobut.hawk.Hawk

/** The application: sets up Hawk, the key-value store every screen reads. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Hawk.init(this).build()
    }
}
