package dark.trade.order

import com.google.gson.reflect.TypeToken
import com.zdfutures.www.bean.ExchangeBean

/**
 * Gson recovers the element type ExchangeBean from this generic superclass.
 */
class ExchangeListTokenC : TypeToken<List<ExchangeBean>>()
