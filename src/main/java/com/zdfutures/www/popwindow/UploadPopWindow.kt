/*
 * Centred progress pop-up that a tap outside does not close. The caller feeds setProgress and ends
 * it with onUploadFinished or onUploadFailed; the close button also dismisses it.
 */
package com.zdfutures.www.popwindow

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.zdfutures.www.R
import razerdp.basepopup.BasePopupWindow

/** Log-upload progress: a bar and its percent; closes when the upload ends either way. */
class UploadPopWindow(context: Context) : BasePopupWindow(context) {

    init {
        setContentView(R.layout.pop_upload)
        setPopupGravity(Gravity.CENTER)
        setOutSideDismiss(false)
        findViewById<View>(R.id.btn_close).setOnClickListener { dismiss() }
    }

    fun setProgress(progress: Int) {
        findViewById<ProgressBar>(R.id.progress_bar).progress = progress
        // The number is shown as given, with no clamping, so 37 gives "37%".
        findViewById<TextView>(R.id.tv_progress).text = "$progress%"
    }

    fun onUploadFailed() {
        dismiss()
    }

    fun onUploadFinished() {
        // Setting 100 first makes the bar and text read 100% even if the last progress report was
        // lower.
        setProgress(100)
        dismiss()
    }
}
