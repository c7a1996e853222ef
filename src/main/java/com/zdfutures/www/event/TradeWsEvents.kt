package com.zdfutures.www.event

import com.zdfutures.www.bean.Trade2001Bean
import com.zdfutures.www.bean.Trade3000Bean
import com.zdfutures.www.bean.Trade3001Bean
import com.zdfutures.www.bean.Trade3002Bean
import com.zdfutures.www.bean.Trade3004Bean

/** A live order push (serialNum ""), for an in-app tip. */
class TradeWsTipsEvent(val bean: Trade3000Bean)

/** Every order-status record (push 3000), snapshot terminators included. */
class Trade3000WsEvent(val bean: Trade3000Bean)

/** Every fill record (push 3001). */
class Trade3001WsEvent(val bean: Trade3001Bean)

/** Every position record (push 3002). */
class Trade3002WsEvent(val bean: Trade3002Bean)

/** A condition order changed (push 3003); the orders are in PositionCache. */
class Trade3003WsEvent

/** A stop-profit/stop-loss leg changed (push 3004). */
class Trade3004WsEvent(val bean: Trade3004Bean)

/** Account funds changed (push 2001): the value AccountCache holds. */
class Trade2001WsEvent(val data: Trade2001Bean?)

/** A new message for the user (push 4000). */
class MessageWsEvent
