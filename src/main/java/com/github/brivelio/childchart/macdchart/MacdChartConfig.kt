package com.github.brivelio.childchart.macdchart

import com.github.brivelio.childchart.base.ChartLine
import com.github.brivelio.childchart.base.ChildChartBase
import u4.IndicatorStyle
import v4.ChartAxis
import v4.ChartLayout

/**
 * @ClassName MacdChartConfig .kt
 */
class MacdChartConfig constructor(
    count: Int = 500, offset: Int = 0, padding: Int = 0,
    layout: ChartLayout? = null, axis: ChartAxis? = null,
    xSpacing: Float = 10f, ySpacing: Float = 10f,
    var upperLine: ChartLine? = null,
    var lowerLine: ChartLine? = null,
    var firstWidth: Float = 3f, var secondWidth: Float = 3f,
    var factor: Float = 0.8f, var thirdWidth: Float = 5f,
    var style: IndicatorStyle? = IndicatorStyle.MacdStyle()
) : ChildChartBase(
    count,
    offset,
    padding,
    layout,
    axis, xSpacing, ySpacing
) {

}
