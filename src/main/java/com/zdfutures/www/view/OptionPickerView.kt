/*
 * NumberPicker used as a wheel over a list of integers. The value range is the list's index range,
 * the labels are the numbers as text, and listeners receive the new index.
 */
package com.zdfutures.www.view

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/** Wheel over a list of numbers; the listener gets the index of the chosen entry. */
class OptionPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : NumberPicker(context, attrs) {

    init {
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }

    fun setItems(items: List<Int>, selectedIndex: Int) {
        displayedValues = null
        minValue = 0
        maxValue = maxOf(items.size - 1, 0)
        displayedValues = items.map { it.toString() }.toTypedArray()
        // An out-of-range selection is clamped, e.g. index 9 on a list of three items selects
        // index 2.
        value = selectedIndex.coerceIn(0, maxValue)
    }

    fun setOnValueChangedListener(listener: (Int) -> Unit) {
        setOnValueChangedListener { _, _, index -> listener(index) }
    }
}
