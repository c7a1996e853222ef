package u4

/** The look of a child chart's indicator, one kind per chart. */
sealed class IndicatorStyle {
    class KdStyle : IndicatorStyle()
    class KdjStyle : IndicatorStyle()
    class LabelStyle : IndicatorStyle()
    class MacdStyle : IndicatorStyle()
}
