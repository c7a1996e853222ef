package com.zdfutures.www.utils

import android.content.Intent
import android.net.Uri
import android.os.Process
import com.zdfutures.www.app.LoginState

/** Leaving the app and opening the help page; both work without a screen's context. */
object NavigationHelper {
    /** Ends the app: closes every screen, then the process. */
    fun exitApp() {
        ActivityStack.finishAll()
        Process.killProcess(Process.myPid())
    }

    /** Opens the node's help page in the browser (nothing when the node has none). */
    fun openHelp() {
        val url = LoginState.getHelpUrl()
        if (url.isBlank()) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ActivityStack.application.startActivity(intent)
    }
}
