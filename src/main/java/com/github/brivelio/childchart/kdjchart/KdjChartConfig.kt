package com.github.brivelio.childchart.kdjchart

import com.github.brivelio.childchart.base.ChartLine
import com.github.brivelio.childchart.base.ChildChartBase
import u4.IndicatorStyle
import v4.ChartAxis
import v4.ChartLayout

/**
 * @ClassName KdjChartConfig .kt
 */
class KdjChartConfig constructor(
    count: Int = 500, offset: Int = 0, padding: Int = 0,
    layout: ChartLayout? = null, axis: ChartAxis? = null,
    xSpacing: Float = 10f, ySpacing: Float = 10f,
    var upperLine: ChartLine? = null,
    var lowerLine: ChartLine? = null, var ratio: Float = 5f,
    var style: IndicatorStyle? = IndicatorStyle.KdjStyle()
) : ChildChartBase(
    count,
    offset,
    padding,
    layout,
    axis, xSpacing, ySpacing
) {

}
