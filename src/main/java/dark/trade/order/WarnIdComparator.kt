package dark.trade.order

import com.zdfutures.www.bean.WarningBean

/**
 * Orders warnings by the numeric part of their id that follows the first 8 characters.
 */
class WarnIdComparator : Comparator<WarningBean> {
    override fun compare(it: WarningBean, it1: WarningBean): Int {
        // The suffixes compare as numbers, so "9" sorts before "10", unlike string order.
        val longBean1 = it.warnId.substring(8, it.warnId.length).toLong()
        val longBean2 = it1.warnId.substring(8, it1.warnId.length).toLong()
        return compareValues(longBean1, longBean2)
    }
}
