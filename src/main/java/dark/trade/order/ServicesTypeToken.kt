package dark.trade.order

import com.google.gson.reflect.TypeToken
import com.zdfutures.www.bean.ServicesBean

/**
 * The subclass keeps the List<ServicesBean> type argument at runtime, which Gson needs to
 * deserialize the list.
 */
class ServicesTypeToken : TypeToken<List<ServicesBean>>()
