/*
 * Lets the user pick one of six theme swatches and records the pick as an integer in
 * LoginState.themeIndex. initView reads that index and marks the matching swatch with the
 * theme_selected color, gives the other five the theme_unselected drawable, and then makes the
 * activity the click listener for all six views. onClick applies the same highlighting to the
 * tapped swatch and writes its index back, so the next initView shows that swatch as selected. The
 * indices used are 0, 1, 3, 4, 5 and 6, and each one matches the digit in its view's id.
 */
package dark.trade.order

import android.os.Bundle
import android.view.View
import com.zdfutures.www.R
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.databinding.ThemeChooserBinding
import com.zdfutures.www.utils.ToastUtils

/**
 * The layout defaults to R.layout.theme_chooser and reaches the base class only through
 * getLayoutRes. initView and onClick both assume the bound layout holds all six swatch views.
 */
class ThemeChooserActivity(private val layoutRes: Int = R.layout.theme_chooser) : BaseActivity<ThemeChooserBinding>(), View.OnClickListener{

    /**
     * Empty: nothing is requested or handled here, whatever type is passed.
     */
    override fun network(type: Int) {

    }

    /**
     * Returns the constructor value, which is R.layout.theme_chooser unless another value is
     * passed.
     */
    override fun getLayoutRes(): Int {
        return layoutRes
    }

    /**
     * The selected swatch gets a solid color through setBackgroundColor, while the rest get a
     * drawable resource. A swatch that loses the selection therefore switches from a plain color
     * back to the drawable.
     */
    override fun initView(savedInstanceState: Bundle?) {
        // Highlight the saved theme's swatch and reset the others
        when(LoginState.themeIndex){
            // Example: a themeIndex of 0 colors themeView0 and resets views 1, 3, 4, 5 and 6. A
            // value with no branch here, such as 2 or -1, matches nothing. Every swatch then keeps
            // its layout background and none looks selected.
            0 -> {
                bindingView.themeView0.setBackgroundColor(ToastUtils.getColor(this,R.color.theme_selected))
                bindingView.themeView1.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView3.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView5.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView4.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView6.setBackgroundResource(R.drawable.theme_unselected)
            }
            1 -> {
                bindingView.themeView1.setBackgroundColor(ToastUtils.getColor(this,R.color.theme_selected))
                bindingView.themeView0.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView3.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView5.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView4.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView6.setBackgroundResource(R.drawable.theme_unselected)
            }
            3 -> {
                bindingView.themeView3.setBackgroundColor(ToastUtils.getColor(this,R.color.theme_selected))
                bindingView.themeView0.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView1.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView5.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView4.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView6.setBackgroundResource(R.drawable.theme_unselected)
            }
            4 -> {
                bindingView.themeView4.setBackgroundColor(ToastUtils.getColor(this,R.color.theme_selected))
                bindingView.themeView0.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView1.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView5.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView3.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView6.setBackgroundResource(R.drawable.theme_unselected)
            }
            5 -> {
                bindingView.themeView5.setBackgroundColor(ToastUtils.getColor(this,R.color.theme_selected))
                bindingView.themeView0.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView1.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView4.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView3.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView6.setBackgroundResource(R.drawable.theme_unselected)
            }
            6 -> {
                bindingView.themeView6.setBackgroundColor(ToastUtils.getColor(this,R.color.theme_selected))
                bindingView.themeView0.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView1.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView5.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView3.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView4.setBackgroundResource(R.drawable.theme_unselected)
            }
        }
        // All six swatches share this activity as their listener, and onClick tells them apart by
        // view id.
        bindingView.themeView3.setOnClickListener(this)
        bindingView.themeView0.setOnClickListener(this)
        bindingView.themeView5.setOnClickListener(this)
        bindingView.themeView6.setOnClickListener(this)
        bindingView.themeView1.setOnClickListener(this)
        bindingView.themeView4.setOnClickListener(this)
    }

    /**
     * Nothing is loaded here; the only state comes from LoginState.themeIndex, which initView
     * reads.
     */
    override fun initData() {
    }

    /**
     * Only updates the highlight and the stored index. It does not recreate the activity or close
     * the screen, and nothing in this class applies a theme beyond storing the index.
     */
    override fun onClick(v: View) {


        // A view id outside the six swatch ids matches no branch, so it changes neither the
        // backgrounds nor themeIndex.
        when (v.id) {

            // Each branch mirrors the initView case for the same index. Adding or removing a
            // swatch means changing both places together, or the highlight shown on reopening will
            // differ from the one shown after a tap.
            R.id.theme_view_0 -> {
                bindingView.themeView0.setBackgroundColor(ToastUtils.getColor(this,R.color.theme_selected))
                bindingView.themeView1.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView3.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView5.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView4.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView6.setBackgroundResource(R.drawable.theme_unselected)
                // Set after the backgrounds are drawn. Reopening this screen reads 0 and
                // highlights themeView0 again.
                LoginState.themeIndex = 0
            }
            R.id.theme_view_1 -> {
                bindingView.themeView1.setBackgroundColor(ToastUtils.getColor(this,R.color.theme_selected))
                bindingView.themeView0.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView3.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView5.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView4.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView6.setBackgroundResource(R.drawable.theme_unselected)
                LoginState.themeIndex = 1
            }
            // Index 2 is never written because the ids jump from theme_view_1 to theme_view_3. The
            // stored value always equals the digit in the tapped view's id.
            R.id.theme_view_3 -> {
                bindingView.themeView3.setBackgroundColor(ToastUtils.getColor(this,R.color.theme_selected))
                bindingView.themeView0.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView1.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView5.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView4.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView6.setBackgroundResource(R.drawable.theme_unselected)
                LoginState.themeIndex = 3
            }
            R.id.theme_view_4 -> {
                bindingView.themeView4.setBackgroundColor(ToastUtils.getColor(this,R.color.theme_selected))
                bindingView.themeView0.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView1.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView5.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView3.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView6.setBackgroundResource(R.drawable.theme_unselected)
                LoginState.themeIndex = 4
            }
            R.id.theme_view_5 -> {
                bindingView.themeView5.setBackgroundColor(ToastUtils.getColor(this,R.color.theme_selected))
                bindingView.themeView0.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView1.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView4.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView3.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView6.setBackgroundResource(R.drawable.theme_unselected)
                LoginState.themeIndex = 5
            }
            R.id.theme_view_6 -> {
                bindingView.themeView6.setBackgroundColor(ToastUtils.getColor(this,R.color.theme_selected))
                bindingView.themeView0.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView1.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView5.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView3.setBackgroundResource(R.drawable.theme_unselected)
                bindingView.themeView4.setBackgroundResource(R.drawable.theme_unselected)
                // Example: tapping theme_view_6 stores 6, and initView's case 6 later maps that
                // back to themeView6 with the selected color.
                LoginState.themeIndex = 6
            }

        }
    }
}
