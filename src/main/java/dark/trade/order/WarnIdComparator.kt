package dark.trade.order

import com.zdfutures.www.bean.WarningBean

/**
 * Orders warnings by the numeric part of their id that follows the first 8 characters.
 */
class WarnIdComparator : Comparator<WarningBean> {
    override fun compare(first: WarningBean, second: WarningBean): Int {
        // The suffixes compare as numbers, so "9" sorts before "10", unlike string order.
        val firstSuffix = first.warnId.substring(8, first.warnId.length).toLong()
        val secondSuffix = second.warnId.substring(8, second.warnId.length).toLong()
        return compareValues(firstSuffix, secondSuffix)
    }
}
