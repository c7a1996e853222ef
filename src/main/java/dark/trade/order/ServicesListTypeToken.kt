/*
 * Gives Gson the generic type List<ServicesBean>, which erasure would otherwise lose.
 */
package dark.trade.order

import com.google.gson.reflect.TypeToken
import com.zdfutures.www.bean.ServicesBean

class ServicesListTypeToken : TypeToken<List<ServicesBean>>()
