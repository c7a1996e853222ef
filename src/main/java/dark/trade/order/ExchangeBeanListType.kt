/*
 * Carries the generic type MutableList<ExchangeBean> for Gson deserialization.
 */
package dark.trade.order

import com.google.gson.reflect.TypeToken
import com.zdfutures.www.bean.ExchangeBean

class ExchangeBeanListType : TypeToken<MutableList<ExchangeBean>>(){

}
