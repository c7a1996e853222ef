/*
 * Lets the user choose one of four tab orders, stored as 0 to 3 through LoginState. initView
 * highlights the view for the stored value with colour l0, resets the other three to drawable F,
 * and makes this activity the click listener for all four views. onClick repaints the views the
 * same way and saves the chosen number, so the screen and the stored value agree.
 */
package dark.trade.order

import android.os.Bundle
import android.view.View
import com.zdfutures.www.R
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.databinding.ActivityTabOrderBinding
import com.zdfutures.www.utils.ToastUtils

class TabOrderActivity(private val layoutRes: Int = R.layout.i): BaseActivity<ActivityTabOrderBinding>(), View.OnClickListener {
    override fun getLayoutRes(): Int = layoutRes

    override fun initData() {}

    override fun initView(savedInstanceState: Bundle?) {
        // The same mapping is kept here and in onClick: 0 highlights M2, 1 highlights N2, 2
        // highlights P2 and 3 highlights L2. A stored value outside 0 to 3 matches no branch, so
        // every view keeps its layout background.
        when (LoginState.getTabOrder()) {
            0 -> {
                bindingView.M2.setBackgroundColor(ToastUtils.getColor(this, R.color.l0))
                bindingView.N2.setBackgroundResource(R.drawable.F)
                bindingView.P2.setBackgroundResource(R.drawable.F)
                bindingView.L2.setBackgroundResource(R.drawable.F)
            }
            1 -> {
                bindingView.N2.setBackgroundColor(ToastUtils.getColor(this, R.color.l0))
                bindingView.M2.setBackgroundResource(R.drawable.F)
                bindingView.P2.setBackgroundResource(R.drawable.F)
                bindingView.L2.setBackgroundResource(R.drawable.F)
            }
            2 -> {
                bindingView.P2.setBackgroundColor(ToastUtils.getColor(this, R.color.l0))
                bindingView.M2.setBackgroundResource(R.drawable.F)
                bindingView.N2.setBackgroundResource(R.drawable.F)
                bindingView.L2.setBackgroundResource(R.drawable.F)
            }
            3 -> {
                bindingView.L2.setBackgroundColor(ToastUtils.getColor(this, R.color.l0))
                bindingView.M2.setBackgroundResource(R.drawable.F)
                bindingView.N2.setBackgroundResource(R.drawable.F)
                bindingView.P2.setBackgroundResource(R.drawable.F)
            }
        }

        bindingView.M2.setOnClickListener(this)
        bindingView.N2.setOnClickListener(this)
        bindingView.P2.setOnClickListener(this)
        bindingView.L2.setOnClickListener(this)
    }

    override fun network(type: Int) {}

    /**
     * Each branch resets the other three views to drawable F, so only one view stays highlighted,
     * and it stores its number only after repainting. For example, the J9 branch colours P2 and
     * saves 2, which initView maps back to P2 on the next start. A click with any other id is
     * ignored.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.g2 -> {
                bindingView.M2.setBackgroundColor(ToastUtils.getColor(this, R.color.l0))
                bindingView.N2.setBackgroundResource(R.drawable.F)
                bindingView.P2.setBackgroundResource(R.drawable.F)
                bindingView.L2.setBackgroundResource(R.drawable.F)
                // The saved value is the only thing that persists between visits, because initView
                // rebuilds the highlight from it each time the screen opens.
                LoginState.setTabOrder(0)
            }
            R.id.l7 -> {
                bindingView.N2.setBackgroundColor(ToastUtils.getColor(this, R.color.l0))
                bindingView.M2.setBackgroundResource(R.drawable.F)
                bindingView.P2.setBackgroundResource(R.drawable.F)
                bindingView.L2.setBackgroundResource(R.drawable.F)
                LoginState.setTabOrder(1)
            }
            R.id.J9 -> {
                bindingView.P2.setBackgroundColor(ToastUtils.getColor(this, R.color.l0))
                bindingView.M2.setBackgroundResource(R.drawable.F)
                bindingView.N2.setBackgroundResource(R.drawable.F)
                bindingView.L2.setBackgroundResource(R.drawable.F)
                LoginState.setTabOrder(2)
            }
            R.id.R0 -> {
                bindingView.L2.setBackgroundColor(ToastUtils.getColor(this, R.color.l0))
                bindingView.M2.setBackgroundResource(R.drawable.F)
                bindingView.N2.setBackgroundResource(R.drawable.F)
                bindingView.P2.setBackgroundResource(R.drawable.F)
                LoginState.setTabOrder(3)
            }
        }
    }
}
