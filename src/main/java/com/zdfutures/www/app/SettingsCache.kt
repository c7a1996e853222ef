package com.zdfutures.www.app

import com.zdfutures.www.bean.TradeCalendarBean

/** The trade calendar loaded at start, kept in Hawk under "tradeCalendar". */
object SettingsCache {
    fun saveSettings(calendar: Map<String, List<TradeCalendarBean>>) {
        HawkJson.put("tradeCalendar", calendar)
    }
}
