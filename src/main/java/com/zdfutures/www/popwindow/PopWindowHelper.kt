package com.zdfutures.www.popwindow

import com.zdfutures.www.bean.KlinePeriodBean

/**
 * "More periods" pop-up of the K-line screen. Only its listener is in the tree; the pop-up itself
 * comes with KlineActivity, which creates it.
 */
class PopWindowHelper {
    interface Listener {
        fun onPeriodSelected(period: KlinePeriodBean)
    }
}
