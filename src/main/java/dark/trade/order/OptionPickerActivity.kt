/*
 * Lets the user set two option values kept in IndexSettings slots 1 and 2 through two pickers.
 * initView fills the primary picker with the fixed choices 0–3. initData then shows either the
 * secondary picker or an empty view, and brings slot 2 into line with the current selection.
 * Listeners are attached only after both pickers are filled, and each change writes its slot and
 * saves at once.
 */
package dark.trade.order

import android.os.Bundle
import android.view.View
import com.zdfutures.www.R
import com.zdfutures.www.app.IndexSettings
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.databinding.OptionPickerBinding

class OptionPickerActivity(private val layoutId: Int = R.layout.R) :
    BaseActivity<OptionPickerBinding>() {
    override fun onResume() {
        super.onResume()
    }

    override fun network(event: Int) {
    }

    private fun onPrimaryOptionChanged(value: Int) {
        IndexSettings.setOption(1, value)
        IndexSettings.save()
    }

    private fun onSecondaryOptionChanged(value: Int) {
        IndexSettings.setOption(2, value)
        IndexSettings.save()
    }

    override fun getLayoutRes(): Int {
        return layoutId
    }

    override fun initData() {
        val options = IndexSettings.getItems()

        val hasOptions = IndexSettings.isEnabled()

        bindingView.secondaryPicker.setVisibility(
            if (hasOptions) View.VISIBLE else View.GONE
        )
        bindingView.emptyView.setVisibility(
            if (!hasOptions) View.VISIBLE else View.GONE
        )

        if (hasOptions) {
            val idx = IndexSettings.getSelectedIndex()
            bindingView.secondaryPicker.setItems(options, idx) // ← data element is Int
            // Saving happens only when the stored value differs. For example, stored 3 with
            // selected index 1 rewrites slot 2 to 1, while stored 1 causes no write.
            if (idx != IndexSettings.getOption(2)) {
                IndexSettings.setOption(2, idx) // option stores INDEX
                IndexSettings.save()
            }
        } else {
            // With no items, slot 2 is forced back to 0, and it is saved only when it held
            // something else.
            if (IndexSettings.getOption(2) != 0) {
                IndexSettings.setOption(2, 0)
                IndexSettings.save()
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        bindingView.primaryPicker.setItems(listOf(0, 1, 2, 3), IndexSettings.getOption(1))
        initData()
        bindingView.primaryPicker.setOnValueChangedListener { value: Int -> this.onPrimaryOptionChanged(value) }

        bindingView.secondaryPicker.setOnValueChangedListener { value: Int -> this.onSecondaryOptionChanged(value) }
    }
}
