package com.zdfutures.www.event

/** A socket went up (`status` true) or down: `type` "1" the quote socket, "2" the trade socket. */
class WsStatusEvent(val type: String, val status: Boolean)
