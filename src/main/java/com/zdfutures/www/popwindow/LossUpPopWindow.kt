/*
 * Bottom order pop-up whose four fields (volume, price, stop-loss, take-profit) and confirm button
 * only report taps to one OnActionListener. The screen fills the views through getBinding(). The
 * one piece of state it keeps is the page index: setPageIndex stores and announces it, and the
 * confirm button hands it back. A close of any kind reaches the listener through onDismiss.
 */
package com.zdfutures.www.popwindow

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import com.zdfutures.www.databinding.PopLossUpBinding
import razerdp.basepopup.BasePopupWindow

/** K-line order window with stop-loss / take-profit points: each field tap and the confirm go to the [OnActionListener]. */
class LossUpPopWindow(context: Context) : BasePopupWindow(context) {

    interface OnActionListener {
        /** The window closed. */
        fun dismiss()
        fun onConfirm(tabIndex: Int)
        fun onPageChanged(index: Int)
        fun onStopLossClick()
        fun onTakeProfitClick()
        fun onVolumeClick()
        fun onPriceClick()
    }

    private val binding = PopLossUpBinding.inflate(LayoutInflater.from(context))
    private var listener: OnActionListener? = null
    /**
     * It starts at 0, and only setPageIndex changes it.
     */
    private var pageIndex = 0

    init {
        setContentView(binding.root)
        setPopupGravity(Gravity.BOTTOM)
        binding.volumeView.setOnClickListener { listener?.onVolumeClick() }
        binding.priceView.setOnClickListener { listener?.onPriceClick() }
        binding.stopLossView.setOnClickListener { listener?.onStopLossClick() }
        binding.takeProfitView.setOnClickListener { listener?.onTakeProfitClick() }
        binding.confirmButton.setOnClickListener { listener?.onConfirm(pageIndex) }
    }

    fun getBinding(): PopLossUpBinding = binding

    fun getPageIndex(): Int = pageIndex

    /** Opens on a page (0 buy, 1 sell), which the confirm passes on. */
    fun setPageIndex(index: Int) {
        pageIndex = index
        // Set the listener first: an index set before it is stored but never announced.
        listener?.onPageChanged(index)
    }

    fun setOnActionListener(listener: OnActionListener) {
        this.listener = listener
    }

    override fun onDismiss() {
        super.onDismiss()
        listener?.dismiss()
    }
}
