package com.github.brivelio.childchart.base

import v4.ChartAxis
import v4.ChartLayout

/** What every child chart config holds: the bars it shows, its layout and axis, and its spacing. */
open class ChildChartBase(
    var count: Int,
    var offset: Int,
    var padding: Int,
    var layout: ChartLayout?,
    var axis: ChartAxis?,
    var xSpacing: Float,
    var ySpacing: Float
)
