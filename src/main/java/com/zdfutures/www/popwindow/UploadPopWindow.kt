package com.zdfutures.www.popwindow

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import razerdp.basepopup.BasePopupWindow

/** Log-upload progress: a bar and its percent; closes when the upload ends either way. */
class UploadPopWindow(context: Context) : BasePopupWindow(context) {

    private val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
    private val percent = TextView(context).apply { gravity = Gravity.CENTER }

    init {
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFFFFFFF.toInt())
            setPadding(48, 48, 48, 48)
            addView(bar)
            addView(percent)
        })
        setPopupGravity(Gravity.CENTER)
        setOutSideDismiss(false)
        setBackPressEnable(false)
    }

    fun setProgress(progress: Int) {
        bar.progress = progress
        percent.text = "$progress%"
    }

    fun onUploadFailed() {
        dismiss()
    }

    fun onUploadFinished() {
        setProgress(100)
        dismiss()
    }
}
