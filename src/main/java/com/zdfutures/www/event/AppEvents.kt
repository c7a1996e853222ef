package com.zdfutures.www.event

import com.zdfutures.www.bean.WarningBean

/** The favourites changed (added or removed). */
class OptionalSuccessEvent

/** A price warning fired on a quote. */
class WarnedEvent(val bean: WarningBean)

/** A price warning fired: the warning badge is refreshed. */
class WarningEvent

/** The quote-list columns changed. */
class BackHandOrderEvent
