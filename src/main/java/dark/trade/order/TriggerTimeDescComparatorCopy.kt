package dark.trade.order

import com.zdfutures.www.bean.WarningBean
import kotlin.comparisons.compareValues

class TriggerTimeDescComparatorCopy : Comparator<WarningBean> {
    /**
     * Same ordering as TriggerTimeDescComparator: descending triggerTime, with null times placed
     * last.
     */
    override fun compare(a: WarningBean, b: WarningBean): Int = compareValues(b.triggerTime, a.triggerTime)
}
