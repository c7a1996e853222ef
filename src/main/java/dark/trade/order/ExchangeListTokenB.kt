package dark.trade.order

import com.google.gson.reflect.TypeToken
import com.zdfutures.www.bean.ExchangeBean

/**
 * Subclassing keeps the List<ExchangeBean> type argument readable by Gson at runtime.
 */
class ExchangeListTokenB : TypeToken<List<ExchangeBean>>()
