/*
 * Activity that edits one trigger of an order's take-profit/stop-loss pair. initView reads the
 * contract and orderId from the extras and wires three keypad fields, the t5 option and submit.
 * The keypad, dismiss and confirm listeners are separate classes that receive this activity and
 * can read its state through currentTab, latestPrice, closeMode and the other public methods.
 * submit shows progress and sends the cached order through OrderSubmitCoroutine, or a bare one
 * carrying only orderId if none is cached. It then calls finishAfterClose on error code 0 and only
 * dismisses the progress otherwise.
 */
package dark.trade.order

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.zdfutures.www.R
import com.zdfutures.www.app.MarketDataCache
import com.zdfutures.www.app.OrderCache
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.bean.ExchangeBean
import com.zdfutures.www.bean.Trade3004Bean
import com.zdfutures.www.databinding.DialogCloseOrderBinding
import com.zdfutures.www.popwindow.DefaultPopWindow
import com.zdfutures.www.popwindow.KeyboardEditPopWindow
import kotlinx.coroutines.launch

/**
 * Changes the trigger price of one side of an order's take-profit/stop-loss pair.
 * Extras: "bean" the contract (Serializable ExchangeBean), "orderId", "type" (0 take-profit side,
 * else stop-loss), "timeConditionType".
 */
class CloseOrderDialog : BaseActivity<DialogCloseOrderBinding>() {
    /** The limit-price close (t5) was confirmed: the float-loss field shows and is sent. */
    var limitCloseConfirmed = false
    val quantityBuffer = StringBuilder()
    val triggerBuffer = StringBuilder()
    val priceBuffer = StringBuilder()
    var contract: ExchangeBean? = null
    /**
     * Index of the field the keypad edits: 0 quantity, 1 trigger, 2 price. openKeypad sets it and
     * currentTab reads it.
     */
    private var tab = 0
    private var orderId = ""

    val binding: DialogCloseOrderBinding
        get() = bindingView

    /**
     * Built on the first tap of a field and reused after that. Both listeners are given this
     * activity.
     */
    internal val keyboardPopWindow: KeyboardEditPopWindow by lazy {
        KeyboardEditPopWindow(this).apply {
            setKeyboardListener(OrderKeypadListener(this@CloseOrderDialog))
            setOnDismissListener(OrderDismissListener(this@CloseOrderDialog))
        }
    }

    internal val confirmPopWindow: DefaultPopWindow by lazy {
        DefaultPopWindow(this).apply { setOnConfirmListener(OrderConfirmListener(this, this@CloseOrderDialog)) }
    }

    override fun getLayoutRes(): Int = R.layout.dialog_close_order

    override fun initView(savedInstanceState: Bundle?) {
        contract = intentExtras.getSerializable("bean") as? ExchangeBean
        orderId = intentExtras.getString("orderId", "")
        // The quantity field uses keyboard type 1; both price fields use type 2.
        binding.quantityText.setOnClickListener { openKeypad(0, binding.quantityLabel, 1) }
        binding.triggerText.setOnClickListener { openKeypad(1, binding.triggerText, 2) }
        binding.priceText.setOnClickListener { openKeypad(2, binding.priceText, 2) }
        // Tapping t5 only opens the confirm pop-up; it doesn't set limitCloseConfirmed itself.
        binding.radioGroup.findViewById<View>(R.id.t5).setOnClickListener {
            confirmPopWindow.setTitleAndContent(getString(R.string.confirm_dialog_title), getString(R.string.close_limit))
            confirmPopWindow.showPopupWindow()
        }
        binding.btnSubmit.setOnClickListener { submit() }
    }

    override fun initData() {}

    override fun network(type: Int) {}

    private fun openKeypad(index: Int, field: View, keyboardType: Int) {
        tab = index
        field.setBackgroundResource(R.drawable.j0)
        keyboardPopWindow.setKeyboardType(keyboardType)
        // A second tap while the keypad is open only switches the field and keyboard type; the
        // window isn't shown again.
        if (!keyboardPopWindow.isShowing) keyboardPopWindow.showPopupWindow()
    }

    private fun submit() {
        showProgressDialog()
        // If OrderCache holds no order with this id, a new Trade3004Bean with only orderId set is
        // sent.
        val trade = selectedOrder() ?: Trade3004Bean(orderId = orderId)
        lifecycleScope.launch {
            val result = OrderSubmitCoroutine(this@CloseOrderDialog, trade, this@CloseOrderDialog).submit()
            // The coroutine runs in lifecycleScope, so it is cancelled if the activity is
            // destroyed first. errorCode 0 closes the screen through finishAfterClose; any other
            // code only dismisses the progress dialog.
            if (result.errorCode == 0) finishAfterClose() else DismissProgressCoroutine(this@CloseOrderDialog)
        }
    }

    /** 0 quantity, 1 trigger price, 2 float loss. */
    fun currentTab(): Int = tab

    /**
     * Gives 0.0 when there is no contract, which looks up the empty code, or no cached quote.
     */
    fun latestPrice(): Double = MarketDataCache.getMarketData(contract?.contractCode ?: "")?.data?.lp ?: 0.0

    fun timeConditionType(): Int = intentExtras.getInt("timeConditionType", 0)

    /** The state-0 legs of this order. */
    fun pendingGroups(orders: List<Trade3004Bean>): List<Trade3004Bean> = orders.filter { it.orderId == orderId }

    /**
     * Returns the first cached order whose id matches, or null if none does.
     */
    fun selectedOrder(): Trade3004Bean? = OrderCache.getList().firstOrNull { it.orderId == orderId }

    /** 0: the take-profit side is edited, else the stop-loss side. */
    fun closeMode(): Int = intentExtras.getInt("type", 0)

    fun floatLossEnabled(): Boolean = limitCloseConfirmed
}
