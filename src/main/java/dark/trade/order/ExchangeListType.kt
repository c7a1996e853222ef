/*
 * Subclasses Gson's TypeToken to capture List<ExchangeBean> for list deserialization.
 */
package dark.trade.order

import com.google.gson.reflect.TypeToken
import com.zdfutures.www.bean.ExchangeBean

class ExchangeListType : TypeToken<List<ExchangeBean>>(){

}
