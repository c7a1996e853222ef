package com.github.brivelio.childchart.labelchart

import com.github.brivelio.childchart.base.ChildChartBase
import u4.IndicatorStyle
import v4.ChartAxis
import v4.ChartLayout

/**
 * @ClassName LabelChartConfig.kt
 */
class LabelChartConfig  constructor(
    count: Int = 80, offset: Int = 0, padding: Int = 0,
    layout: ChartLayout? = null, axis: ChartAxis? = null,
    xSpacing: Float = 0f, ySpacing: Float = 0f,
    var style: IndicatorStyle? = IndicatorStyle.LabelStyle()
) : ChildChartBase(
    count,
    offset,
    padding,
    layout,
    axis, xSpacing, ySpacing
) {

}
