package dark.trade.order

import com.google.gson.reflect.TypeToken
import com.zdfutures.www.bean.ExchangeBean

/**
 * This subclass keeps List<ExchangeBean> visible to Gson despite erasure.
 */
class ExchangeListTokenD : TypeToken<List<ExchangeBean>>()
