/*
 * Holds the parameter lists of the fifteen chart indicators. Each list is read and written
 * straight through Hawk by a delegate that params builds. No copy is kept in memory. Every read
 * either parses the stored Gson text again or builds the defaults, so a change to a returned list
 * is only kept once the list is assigned back to its property.
 */
package com.zdfutures.www.app

import com.zdfutures.www.bean.IndexParameterBean
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** Parameters of the chart indicators; each list is kept in Hawk under its own key ("maParams", ...). */
object IndicatorDataHolder {
    var maParams by params("MA1" to 5, "MA2" to 10, "MA3" to 20, "MA4" to 30, "MA5" to 60)
    var emaParams by params("EMA1" to 5, "EMA2" to 10, "EMA3" to 20)
    var bbiParams by params("N1" to 3, "N2" to 6, "N3" to 12, "N4" to 24)
    var bollParams by params("N" to 20, "P" to 2)
    var sarParams by params("N" to 4, "STEP" to 2, "MAX" to 20)
    var pubuParams by params("N1" to 4, "N2" to 6, "N3" to 9, "N4" to 13, "N5" to 18, "N6" to 24)
    var macdParams by params("SHORT" to 12, "LONG" to 26, "M" to 9)
    var kdjParams by params("N" to 9, "M1" to 3, "M2" to 3)
    var rsiParams by params("N1" to 6, "N2" to 12, "N3" to 24)
    var wrParams by params("N1" to 10, "N2" to 6)
    var crParams by params("N" to 26, "M1" to 10, "M2" to 20, "M3" to 40, "M4" to 62)
    var dmaParams by params("N1" to 10, "N2" to 50, "M" to 10)
    var cciParams by params("N" to 14)
    var biasParams by params("N1" to 6, "N2" to 12, "N3" to 24)
    var psyParams by params("N" to 12, "M" to 6)

    /** A list stored under the property's name, or the given defaults (each 1..999) until one is stored. */
    private fun params(vararg defaults: Pair<String, Int>) =
        object : ReadWriteProperty<Any?, MutableList<IndexParameterBean>?> {
            // Returns a new list on every call. For example, reading maParams before any write
            // gives five beans, MA1 = "5" through MA5 = "60". Editing one of those beans is lost
            // unless the list is set back.
            override fun getValue(thisRef: Any?, property: KProperty<*>): MutableList<IndexParameterBean>? =
                HawkJson.get<MutableList<IndexParameterBean>>(property.name)
                    ?: defaults.mapTo(ArrayList()) { (name, value) -> IndexParameterBean(name, value.toString(), 1, 999) }

            override fun setValue(thisRef: Any?, property: KProperty<*>, value: MutableList<IndexParameterBean>?) {
                // Assigning null deletes the key, because HawkJson.put deletes on null, so the
                // next read falls back to the defaults.
                HawkJson.put(property.name, value)
            }
        }
}
