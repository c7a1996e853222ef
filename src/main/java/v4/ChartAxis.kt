package v4

/** The axis of a child chart. */
class ChartAxis
