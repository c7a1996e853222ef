package dark.trade.order

import com.google.gson.reflect.TypeToken
import com.zdfutures.www.bean.ExchangeBean

/**
 * Gson reads List<ExchangeBean> from this subclass's generic superclass at runtime.
 */
class ExchangeListTokenA : TypeToken<List<ExchangeBean>>()
