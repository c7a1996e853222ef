/*
 * Shows the stored service entries' names in a list and finishes with the tapped name as the
 * activity result.
 */
package dark.trade.order

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import com.zdfutures.www.R
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.databinding.ActivityServerSelectBinding

/** The saved server nodes by name; a tap returns resultCode 111 with the node's "name" to LoginActivity2. */
class ServerSelectActivity : BaseActivity<ActivityServerSelectBinding>() {

    override fun getLayoutRes(): Int = R.layout.activity_server_select

    override fun initView(savedInstanceState: Bundle?) {
        // Entries whose app or name is null are dropped, so positions match names rather than the
        // services list.
        val names = LoginState.getServices().mapNotNull { it.app?.name }
        bindingView.serverList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, names)
        // The adapter shows names, so position always indexes it.
        bindingView.serverList.setOnItemClickListener { _, _, position, _ ->
            setResult(111, Intent().putExtra("name", names[position]))
            finish()
        }
    }

    override fun initData() {}

    override fun network(type: Int) {}
}
