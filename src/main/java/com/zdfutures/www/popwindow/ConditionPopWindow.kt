/*
 * Bottom pop-up form for a condition order. It reports box taps, the contract tap, confirm and
 * close to one ConditionListener, while it holds direction, validity, trigger comparison and the
 * stop switch itself. Each of those properties stays in step with its view both ways: the setter
 * moves the view, and the view's listener calls the setter. reset() runs at the end of init, after
 * every listener is attached, so a new form starts at buy, today, "> =" and switch off; call it
 * again before reusing the form. The screen writes the input texts; this class only clears them.
 */
package com.zdfutures.www.popwindow

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import com.zdfutures.www.R
import com.zdfutures.www.databinding.PopConditionBinding
import razerdp.basepopup.BasePopupWindow

/**
 * Condition-order form: five input boxes (0 lots, 1 trigger price, 2 order price, 3 take-profit,
 * 4 stop-loss) that the screen fills from its keypad, plus direction, trigger comparison, validity
 * and the stop-profit/loss switch, which the form keeps.
 */
class ConditionPopWindow(context: Context) : BasePopupWindow(context) {

    /**
     * For a box tap, onIndexChanged comes first with the box index, then the one onTabNSelected of
     * that same index.
     */
    interface ConditionListener {
        fun onIndexChanged(index: Int)
        fun onTab0Selected()
        fun onTab1Selected()
        fun onTab2Selected()
        fun onTab3Selected()
        fun onTab4Selected()
        fun onSelectContract()
        fun onConfirm()
        /** The form closed. */
        fun dismiss()
    }

    private val binding = PopConditionBinding.inflate(LayoutInflater.from(context))
    private var listener: ConditionListener? = null

    /** 1 buy, 2 sell. */
    var direction = 1
        set(value) {
            field = value
            // Any value but 1 checks sell, so a value of 0 shows sell while the field holds 0.
            binding.directionGroup.check(if (value == 1) R.id.direction_buy else R.id.direction_sell)
        }

    /** 0 today, 1 until cancelled. */
    var validityType = 0
        set(value) {
            field = value
            binding.validityGroup.check(if (value == 0) R.id.validity_today else R.id.validity_long)
        }

    /** 1 triggers at or above the price, 2 at or below. */
    var triggerCondition = 1
        set(value) {
            field = value
            // Any value but 1 shows "< ="; the Q2 tap only flips the value between 1 and 2.
            binding.Q2.text = if (value == 1) "> =" else "< ="
        }

    /**
     * No view of the form sets or shows this; it is held for callers, and reset() puts it back to
     * 0.
     */
    var triggerConditionType = 0

    var isStopProfitLossEnabled = false
        set(value) {
            field = value
            binding.stopSwitch.isChecked = value
        }

    init {
        setContentView(binding.root)
        setPopupGravity(Gravity.BOTTOM)
        // The list order gives each box its index: quantity 0, trigger price 1, order price 2,
        // take-profit 3, stop-loss 4.
        val boxes = listOf(binding.quantityBox, binding.triggerPriceBox, binding.orderPriceBox, binding.stopProfitBox, binding.stopLossBox)
        boxes.forEachIndexed { i, box -> box.setOnClickListener { selectBox(i) } }
        binding.t3.setOnClickListener { listener?.onSelectContract() }
        binding.Q2.setOnClickListener { triggerCondition = if (triggerCondition == 1) 2 else 1 }
        // Any checked id other than sell stores buy, including -1 when the group is cleared.
        binding.directionGroup.setOnCheckedChangeListener { _, id -> direction = if (id == R.id.direction_sell) 2 else 1 }
        binding.validityGroup.setOnCheckedChangeListener { _, id -> validityType = if (id == R.id.validity_long) 1 else 0 }
        binding.stopSwitch.setOnCheckedChangeListener { _, on -> isStopProfitLossEnabled = on }
        binding.closeButton.setOnClickListener { dismiss() }
        binding.confirmButton.setOnClickListener { listener?.onConfirm() }
        // This runs after the listeners are wired, so the setters it calls also move the views to
        // the defaults.
        reset()
    }

    fun getBinding(): PopConditionBinding = binding

    fun setTitle(title: String) {
        binding.titleText.text = title
    }

    fun setOnConditionListener(listener: ConditionListener) {
        this.listener = listener
    }

    /** Empties the form for a new order. */
    fun reset() {
        // These are the text views inside the boxes, listed in the same order as the boxes in
        // init.
        listOf(binding.volumeInput, binding.triggerPriceInput, binding.orderPriceInput, binding.stopProfitInput, binding.stopLossInput)
            .forEach { it.text = "" }
        direction = 1
        validityType = 0
        triggerCondition = 1
        triggerConditionType = 0
        isStopProfitLossEnabled = false
        // This undoes any change a caller made to s3's visibility or to whether t3 can be tapped.
        binding.s3.visibility = View.VISIBLE
        binding.t3.isEnabled = true
    }

    override fun onDismiss() {
        super.onDismiss()
        // Any close, the close button included, reaches the listener here, after the base class's
        // own handling.
        listener?.dismiss()
    }

    private fun selectBox(index: Int) {
        // Without a listener, a box tap does nothing, not even the index report.
        val l = listener ?: return
        l.onIndexChanged(index)
        // Any index above 3 goes to tab 4; init only passes 0 to 4.
        when (index) {
            0 -> l.onTab0Selected()
            1 -> l.onTab1Selected()
            2 -> l.onTab2Selected()
            3 -> l.onTab3Selected()
            else -> l.onTab4Selected()
        }
    }
}
