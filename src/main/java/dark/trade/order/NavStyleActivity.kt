/*
 * Lets the user pick one of three navigation styles, stored as 0, 1 or 2 through LoginState.
 * initView reads the stored style, paints the matching view with colour l0 and resets the other
 * two to drawable F, then makes this activity the click listener for all three views. onClick
 * repaints the views the same way and saves the new number, so the highlight and the stored value
 * stay in step.
 */
package dark.trade.order

import android.os.Bundle
import android.view.View
import com.zdfutures.www.R
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.databinding.ActivityNavStyleBinding
import com.zdfutures.www.utils.ToastUtils

class NavStyleActivity(private val layoutRes: Int = R.layout.o): BaseActivity<ActivityNavStyleBinding>(), View.OnClickListener {
    override fun getLayoutRes(): Int = layoutRes

    override fun initData() {}

    override fun initView(savedInstanceState: Bundle?) {
        // The same mapping is kept here and in onClick: 0 highlights N2, 1 highlights L2 and 2
        // highlights M2. Any other stored value matches no branch, so no view is highlighted and
        // each view keeps its layout background.
        when(LoginState.getNavStyle()) {
            0 -> {
                bindingView.N2.setBackgroundColor(ToastUtils.getColor(this, R.color.l0))
                bindingView.L2.setBackgroundResource(R.drawable.F)
                bindingView.M2.setBackgroundResource(R.drawable.F)
            }
            1 -> {
                bindingView.L2.setBackgroundColor(ToastUtils.getColor(this, R.color.l0))
                bindingView.N2.setBackgroundResource(R.drawable.F)
                bindingView.M2.setBackgroundResource(R.drawable.F)
            }
            2 -> {
                bindingView.M2.setBackgroundColor(ToastUtils.getColor(this, R.color.l0))
                bindingView.L2.setBackgroundResource(R.drawable.F)
                bindingView.N2.setBackgroundResource(R.drawable.F)
            }
        }

        bindingView.L2.setOnClickListener(this)
        bindingView.N2.setOnClickListener(this)
        bindingView.M2.setOnClickListener(this)
    }

    override fun network(type: Int) {}

    /**
     * Each branch sets all three backgrounds before saving, so exactly one view stays highlighted.
     * For example, the D0 branch colours L2 and stores 1, which initView maps back to L2 on the
     * next start. A click on a view whose id is none of the three does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.D0 -> {
                bindingView.L2.setBackgroundColor(ToastUtils.getColor(this, R.color.l0))
                bindingView.N2.setBackgroundResource(R.drawable.F)
                bindingView.M2.setBackgroundResource(R.drawable.F)
                LoginState.setNavStyle(1)
            }
            R.id.l7 -> {
                bindingView.N2.setBackgroundColor(ToastUtils.getColor(this, R.color.l0))
                bindingView.L2.setBackgroundResource(R.drawable.F)
                bindingView.M2.setBackgroundResource(R.drawable.F)
                LoginState.setNavStyle(0)
            }
            R.id.R0 -> {
                bindingView.M2.setBackgroundColor(ToastUtils.getColor(this, R.color.l0))
                bindingView.L2.setBackgroundResource(R.drawable.F)
                bindingView.N2.setBackgroundResource(R.drawable.F)
                LoginState.setNavStyle(2)
            }
        }
    }
}
