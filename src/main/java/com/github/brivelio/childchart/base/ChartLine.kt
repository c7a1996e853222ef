package com.github.brivelio.childchart.base

/** A horizontal reference line of a child chart. */
class ChartLine
