package com.zdfutures.www.event

import com.zdfutures.www.bean.MarketWsDataBean

/** A quote push of the quote socket. */
class MarketWsEvent(val webSocketBean: MarketWsDataBean?)

/** The quote socket opened (subscribers subscribe their contracts again). */
class QutoeWsOpenEvent
