/*
 * Orders warnings newest first by swapping the arguments to compareValues on triggerTime; null
 * times sort last.
 */
package dark.trade.order

import com.zdfutures.www.bean.WarningBean
import kotlin.comparisons.compareValues

class TriggerTimeDescComparator : Comparator<WarningBean> {
    override fun compare(a: WarningBean, b: WarningBean): Int = compareValues(b.triggerTime, a.triggerTime)
}
