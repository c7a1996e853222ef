/*
 * Edits a quantity kept by LoginState. The input starts with the default quantity, and a second
 * button puts the default back into the field. The confirm button checks the text and saves it
 * through saveQuantity. Nothing is saved until confirm is pressed with a valid integer.
 */
package dark.trade.order

import android.os.Bundle
import android.view.View
import com.zdfutures.www.R
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.databinding.QuantityBinding
import com.zdfutures.www.utils.ToastUtils

class QuantityActivity(private val layoutId: Int = R.layout.H1) :
    BaseActivity<QuantityBinding>() {

    /**
     * An empty field, or a number past the Int range, is rejected before toInt, which would throw
     * on either. Otherwise the entered quantity is saved and a confirmation is shown.
     */
    private fun onConfirmClick(view: View?) {
        // Text such as a lone minus sign or a decimal is also rejected. A negative whole number
        // such as -3 still passes and is saved.
        if (bindingView.quantityInput.getText().toString().toIntOrNull() == null) {
            ToastUtils.showToast(getString(R.string.o5))
        } else {
            LoginState.saveQuantity(bindingView.quantityInput.getText().toString().toInt())
            ToastUtils.showToast(getString(R.string.j))
        }
    }

    override fun network(event: Int) {
    }

    private fun onFillDefaultClick(view: View?) {
        bindingView.quantityInput.setText(LoginState.getDefaultQuantity().toString())
    }

    override fun getLayoutRes(): Int {
        return layoutId
    }

    override fun initView(savedInstanceState: Bundle?) {
        bindingView.quantityInput.setText(LoginState.getDefaultQuantity().toString())
        bindingView.confirmButton.setOnClickListener { v: View? ->
            this.onConfirmClick(
                v
            )
        }
        bindingView.fillDefaultButton.setOnClickListener { v: View? ->
            this.onFillDefaultClick(
                v
            )
        }
    }

    override fun initData() {
    }
}
