package v4

/** The layout of a child chart. */
class ChartLayout
