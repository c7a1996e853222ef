/*
 * Linear layout manager that caps the RecyclerView's measured height at maxHeight by rewriting the
 * height spec before the normal measuring runs.
 */
package com.zdfutures.www.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager

/** Vertical list whose height stops growing at [maxHeight] pixels (240 dp by default); the rest scrolls. */
class IPOMaxHeightLinearLayoutManager @JvmOverloads constructor(
    context: Context,
    private val maxHeight: Int = (240 * context.resources.displayMetrics.density).toInt(),
) : LinearLayoutManager(context) {

    override fun setMeasuredDimension(childrenBounds: Rect, widthSpec: Int, heightSpec: Int) {
        val size = View.MeasureSpec.getSize(heightSpec)
        // UNSPECIFIED means the parent sets no limit, so the cap is maxHeight alone. Otherwise the
        // cap is the smaller of the two, e.g. size 1000 and maxHeight 720 gives 720. AT_MOST lets
        // shorter content stay short.
        val cap = if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.UNSPECIFIED) maxHeight else minOf(size, maxHeight)
        super.setMeasuredDimension(childrenBounds, widthSpec, View.MeasureSpec.makeMeasureSpec(cap, View.MeasureSpec.AT_MOST))
    }
}
