package com.zdfutures.www.popwindow

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import com.zdfutures.www.R
import com.zdfutures.www.databinding.PopAddKlinePeriodBinding
import razerdp.basepopup.BasePopupWindow

/** Dialog to add a K-line period: the number typed and a period type the user steps through. */
class AddKlinePeriodPopWindow(context: Activity) : BasePopupWindow(context) {

    interface KlinePeriodPopCallback {
        fun onConfirm()
        fun cancel()
        /** The type label was tapped: move to the next type. */
        fun type()
    }

    private val binding = PopAddKlinePeriodBinding.inflate(LayoutInflater.from(context))
    private var callback: KlinePeriodPopCallback? = null

    init {
        setContentView(binding.root)
        setPopupGravity(Gravity.CENTER)
        binding.typeText.setOnClickListener { callback?.type() }
        binding.cancelButton.setOnClickListener { callback?.cancel() }
        binding.confirmButton.setOnClickListener { callback?.onConfirm() }
    }

    fun getBinding(): PopAddKlinePeriodBinding = binding

    /** Shows the name of period type 1..6. */
    fun setPeriodType(type: Int) {
        val names = context.resources.getStringArray(R.array.kline_period_types)
        binding.typeText.text = names.getOrElse(type - 1) { type.toString() }
    }

    fun setCallback(callback: KlinePeriodPopCallback) {
        this.callback = callback
    }

    fun showPopup() = showPopupWindow()

    fun dismissPopup() = dismiss()
}
