package com.zdfutures.www.popwindow

import android.content.Context
import com.zdfutures.www.R
import razerdp.basepopup.BasePopupWindow

/** Drop-down of the cached login accounts: the screen puts its list into the RecyclerView R.id.J6. */
class LoginPopWindow(context: Context) : BasePopupWindow(context) {
    init {
        setContentView(R.layout.pop_account_list)
    }
}
