/*
 * Shows one message's title, time and content, read from a serialized record passed under the
 * "type" extra. If the extra is missing or has another type, the as? cast yields null and the
 * views keep their layout defaults.
 */
package dark.trade.order

import android.os.Bundle
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.bean.MessageBean

class MessageDetailActivity(
    private val layoutRes: Int = com.zdfutures.www.R.layout.message_detail  //布局id
) : BaseActivity<com.zdfutures.www.databinding.MessageDetailBinding>() {
    override fun getLayoutRes(): Int = layoutRes

    var record: MessageBean.RecordsBean? = null
    override fun initView(savedInstanceState: Bundle?) {
        //从intent取出消息详情
        record = intentExtras.getSerializable("type") as? MessageBean.RecordsBean
        if (record != null) {
            bindingView.messageTitle.text = record!!.messageTitle
            bindingView.messageTime.text = record!!.createTime
            bindingView.messageContent.text = record!!.messageContent
        }
    }

    override fun initData() {
    }

    override fun network(type: Int) {

    }
}
