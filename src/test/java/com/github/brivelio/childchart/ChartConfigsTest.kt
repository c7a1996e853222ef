/*
 * Checks the default values each child-chart config starts with when built with its no-argument
 * constructor: the shared base fields (count, offset, x and y spacing), the per-chart ratio and
 * line widths, and which IndicatorStyle subclass each config holds. These numbers are what a chart
 * gets when nothing overrides them.
 */
package com.github.brivelio.childchart

import com.github.brivelio.childchart.kdchart.KdChartConfig
import com.github.brivelio.childchart.kdjchart.KdjChartConfig
import com.github.brivelio.childchart.labelchart.LabelChartConfig
import com.github.brivelio.childchart.macdchart.MacdChartConfig
import com.github.brivelio.childchart.obvchart.ObvChartConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import u4.IndicatorStyle

class ChartConfigsTest {
    @Test
    fun kdKdjAndObvConfigsHaveTheirDefaults() {
        // Each entry pairs a Triple of the config, its style and its ratio with the style class
        // the config's style must be an instance of, so one loop checks three config types against
        // the same expected count 500, offset 0, spacings 10f and ratio 5f.
        for ((config, style) in listOf(
            KdChartConfig().let { Triple(it, it.style, it.ratio) } to IndicatorStyle.KdStyle::class,
            KdjChartConfig().let { Triple(it, it.style, it.ratio) } to IndicatorStyle.KdjStyle::class,
            ObvChartConfig().let { Triple(it, it.style, it.ratio) } to IndicatorStyle.KdjStyle::class
        )) {
            val (base, actualStyle, ratio) = config
            assertEquals(500, base.count)
            assertEquals(0, base.offset)
            assertEquals(10f, base.xSpacing)
            assertEquals(10f, base.ySpacing)
            assertEquals(5f, ratio)
            assertTrue(style.isInstance(actualStyle))
        }
        assertNull(KdChartConfig().upperLine)
    }

    @Test
    fun macdConfigHasItsWidths() {
        val config = MacdChartConfig()
        // Compared as one list so a failure shows all four values at once; the order is first
        // width, second width, factor, third width.
        assertEquals(listOf(3f, 3f, 0.8f, 5f), listOf(config.firstWidth, config.secondWidth, config.factor, config.thirdWidth))
        assertTrue(config.style is IndicatorStyle.MacdStyle)
        assertEquals(500, config.count)
    }

    @Test
    fun labelConfigIsAShortStripWithoutSpacing() {
        val config = LabelChartConfig()
        // The label chart is shorter than the others, at 80 entries against 500, and has no x
        // spacing.
        assertEquals(80, config.count)
        assertEquals(0f, config.xSpacing)
        assertTrue(config.style is IndicatorStyle.LabelStyle)
    }
}
