package com.zdfutures.www.popwindow

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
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
    private val title = TextView(context).apply { gravity = Gravity.CENTER; setPadding(24, 24, 24, 12) }
    private val content = TextView(context).apply { gravity = Gravity.CENTER; setPadding(24, 12, 24, 24) }
    private val cancelButton = button(context) { listener?.cancel() }
    private val confirmButton = button(context) { listener?.confirm() }

    init {
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFFFFFFF.toInt())
            addView(title)
            addView(content)
            addView(LinearLayout(context).apply {
                addView(cancelButton, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                addView(confirmButton, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            })
        })
        setPopupGravity(Gravity.CENTER)
        initButtons()
    }

    fun setTitleAndContent(title: String, content: String) {
        this.title.text = title
        this.content.text = content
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

    private fun button(context: Context, action: () -> Unit) = TextView(context).apply {
        gravity = Gravity.CENTER
        setPadding(0, 24, 0, 24)
        setOnClickListener { action() }
    }
}
