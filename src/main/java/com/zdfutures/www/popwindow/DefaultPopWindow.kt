package com.zdfutures.www.popwindow

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.zdfutures.www.R
import razerdp.basepopup.BasePopupWindow

/** Centred dialog: a title, a content text and cancel / confirm buttons reported to a [ConfirmListener]. */
class DefaultPopWindow(context: Context) : BasePopupWindow(context) {

    interface ConfirmListener {
        fun confirm()
        fun cancel()
    }

    private var listener: ConfirmListener? = null
    private val cancelButton: TextView
    private val confirmButton: TextView

    init {
        setContentView(R.layout.pop_default)
        setPopupGravity(Gravity.CENTER)
        cancelButton = findViewById(R.id.btn_cancel)
        confirmButton = findViewById(R.id.btn_confirm)
        cancelButton.setOnClickListener { listener?.cancel() }
        confirmButton.setOnClickListener { listener?.confirm() }
        initButtons()
    }

    fun setTitleAndContent(title: String, content: String) {
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_content).text = content
    }

    /** An empty cancel text hides the cancel button. */
    fun setButtonTexts(cancel: String, confirm: String) {
        cancelButton.text = cancel
        cancelButton.visibility = if (cancel.isEmpty()) View.GONE else View.VISIBLE
        confirmButton.text = confirm
    }

    fun setOnConfirmListener(listener: ConfirmListener) {
        this.listener = listener
    }

    /** Back to the default cancel / confirm buttons before the dialog is reused. */
    fun initButtons() {
        setButtonTexts(context.getString(android.R.string.cancel), context.getString(R.string.confirm))
    }
}
