/*
 * Lets the user edit the numeric parameters of chart indicators: a list of indicator names is
 * shown on one side and the chosen indicator's parameter rows on the other. Tapping a name loads
 * that indicator's rows from the shared IndicatorDataHolder lists. Tapping a row opens a numeric
 * keyboard popup. Its callbacks edit the shared inputText buffer and copy the result into that
 * row's changeValue. Save checks every row against its minValue and maxValue, treating a maxValue
 * of 0 as no upper bound, and writes copies back to the holder only if all rows pass; reset blanks
 * the changeValue of every row of the current indicator.
 */
package dark.trade.order

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.zdfutures.www.R
import com.zdfutures.www.adapter.IndexParameterAdapter
import com.zdfutures.www.adapter.IndicatorSelectAdapter
import com.zdfutures.www.app.IndicatorDataHolder
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.bean.IndexParameterBean
import com.zdfutures.www.bean.NameSelectBean
import com.zdfutures.www.databinding.ActivityIndicatorSettingBinding
import com.zdfutures.www.popwindow.KeyboardEditPopWindow
import com.zdfutures.www.utils.ToastUtils

/**
 * 指标参数设置
 */
@SuppressLint("NotifyDataSetChanged")
class IndicatorSettingActivity(private val layoutRes: Int = R.layout.activity_indicator_setting) :
    BaseActivity<ActivityIndicatorSettingBinding>(), View.OnClickListener {

    /**
     * Index into indicatorAdapter of the indicator whose rows are shown. Save and reset use it to
     * choose which holder list to write. It starts at 0, matching MA being preselected in
     * indicatorList.
     */
    private var selectedPosition = 0
    /**
     * Index of the parameter row being edited. Every keyboard callback reads and writes
     * paramAdapter.getItem at this position, so it is set on each row tap before the popup opens.
     */
    private var selectedParamPos = 0

    /**
     * Fixed order of indicator names in the list. The names must match the when branches in the
     * click listener, save and reset, because a name without a branch loads and saves nothing.
     * Only MA starts selected.
     */
    private val indicatorList = mutableListOf(
        NameSelectBean("MA", "", true),
        NameSelectBean("BBI", "", false),
        NameSelectBean("EMA", "", false),
        NameSelectBean("PUBU", "", false),
        NameSelectBean("BOLL", "", false),
        NameSelectBean("SAR", "", false),
        NameSelectBean("MACD", "", false),
        NameSelectBean("RSI", "", false),
        NameSelectBean("BIAS", "", false),
        NameSelectBean("PSY", "", false),
        NameSelectBean("KDJ", "", false),
        NameSelectBean("WR", "", false),
        NameSelectBean("CR", "", false),
        NameSelectBean("DMA", "", false),
        NameSelectBean("CCI", "", false)
    )

    /**
     * Built lazily so that its listener can refer to paramAdapter and keyboardPopup, which are
     * declared later and are also created on first use.
     */
    private val indicatorAdapter: IndicatorSelectAdapter by lazy {
        IndicatorSelectAdapter(null).apply {
            setOnItemClickListener { _, _, position ->
                if (keyboardPopup.isShowing()) {
                    keyboardPopup.dismiss()
                }

                // Keeps a single selection: every item's select flag is rewritten so that only the
                // tapped one is true, then the whole list is redrawn. For example, tapping
                // position 4 (BOLL) clears MA at 0 and sets 4.
                selectedPosition = position
                for (i in data.indices) {
                    data[i].select = i == position
                }
                notifyDataSetChanged()
                // Replaces the parameter rows with the tapped name's list from
                // IndicatorDataHolder. A name without a branch leaves the previous rows on screen.
                when (getItem(position).name) {
                    "CR" -> paramAdapter.setList(IndicatorDataHolder.crParams)
                    "MA" -> paramAdapter.setList(IndicatorDataHolder.maParams)
                    "WR" -> paramAdapter.setList(IndicatorDataHolder.wrParams)
                    "BBI" -> paramAdapter.setList(IndicatorDataHolder.bbiParams)
                    "CCI" -> paramAdapter.setList(IndicatorDataHolder.cciParams)
                    "DMA" -> paramAdapter.setList(IndicatorDataHolder.dmaParams)
                    "EMA" -> paramAdapter.setList(IndicatorDataHolder.emaParams)
                    "KDJ" -> paramAdapter.setList(IndicatorDataHolder.kdjParams)
                    "PSY" -> paramAdapter.setList(IndicatorDataHolder.psyParams)
                    "RSI" -> paramAdapter.setList(IndicatorDataHolder.rsiParams)
                    "SAR" -> paramAdapter.setList(IndicatorDataHolder.sarParams)
                    "BIAS" -> paramAdapter.setList(IndicatorDataHolder.biasParams)
                    "BOLL" -> paramAdapter.setList(IndicatorDataHolder.bollParams)
                    "MACD" -> paramAdapter.setList(IndicatorDataHolder.macdParams)
                    "PUBU" -> paramAdapter.setList(IndicatorDataHolder.pubuParams)
                    else -> {}
                }
            }
        }
    }
    /**
     * Digits typed for the selected row. A row tap fills it from the row's shown text, and the
     * keyboard callbacks change it. Save and reset clear it, so the next increment or decrement
     * starts from the row's stored changeValue.
     */
    val inputText = StringBuilder("")
    private val paramAdapter: IndexParameterAdapter by lazy {
        IndexParameterAdapter(null).apply {
            // Marks the tapped row as the only selected one, loads its shown value into inputText,
            // records its position, and opens the keyboard with the allowed range as the hint.
            setOnItemClickListener { _, _, position ->
                for (i in data.indices) {
                    data[i].select = i == position
                }

                val item = data[position]
                notifyDataSetChanged()
                // Reads the value from the bound row view rather than from changeValue, so typing
                // continues from exactly what the user sees.
                val valueView = getViewByPosition(position, R.id.tv_param_value) as TextView

                inputText.clear()
                inputText.append(valueView.text.toString())

                selectedParamPos = position
                // A maxValue of 0 means the row has only a lower bound, so the hint uses the
                // min-only text. For example, min 1 and max 0 shows just the minimum, while min 1
                // and max 100 shows both bounds.
                val rangeHint = if (item.maxValue.toInt() == 0) {
                    getString(R.string.param_range) + "：" + getString(R.string.param_range_min, item.minValue)
                } else {
                    getString(R.string.param_range) + "：" + getString(R.string.param_range_min_max, item.minValue, item.maxValue)
                }
                keyboardPopup.setHintText(rangeHint)
                // Opens the popup only if it is hidden, so tapping another row while typing just
                // retargets the keyboard and updates its hint.
                if (!keyboardPopup.isShowing()) {
                    keyboardPopup.showPopupWindow()
                }
            }
        }
    }

    /**
     * Numeric keyboard shared by all rows. Its callbacks always act on the row at
     * selectedParamPos, work on inputText, then store the result in that row's changeValue and
     * redraw the row with the value view id as payload.
     */
    private val keyboardPopup: KeyboardEditPopWindow by lazy {
        KeyboardEditPopWindow(this).apply {
            setKeyboardType(1)
            setKeyboardListener(object : KeyboardEditPopWindow.KeyboardListener {
                // Adds one to the current value. For example, "5" becomes "6" and "998" becomes
                // "999".
                override fun onIncrement() {
                    val item = paramAdapter.getItem(selectedParamPos)

                    // Falls back to the stored changeValue when nothing has been typed, for
                    // example right after save or reset cleared inputText.
                    if (inputText.isEmpty()) {
                        inputText.append(item.changeValue)
                    }

                    if (inputText.isNotEmpty()) {
                        val charText = inputText.toString()
                        var num = charText.toInt()
                        // 最多三位数，到 999 后回到 100
                        if (num == 999) {
                            num = 100
                        } else {
                            num++
                        }
                        inputText.clear()
                        inputText.append(num)
                    } else {
                        // Reached only when both inputText and changeValue were empty, so
                        // incrementing a blank row gives "1".
                        inputText.append("1")
                    }
                    item.changeValue = inputText.toString()
                    paramAdapter.notifyItemChanged(selectedParamPos, R.id.tv_param_value)
                }

                // Subtracts one, mirroring onIncrement, but stops at zero instead of wrapping: "1"
                // becomes "0" and "0" stays "0". A blank row with an empty changeValue becomes
                // "0".
                override fun onDecrement() {
                    val item = paramAdapter.getItem(selectedParamPos)

                    if (inputText.isEmpty()) {
                        inputText.append(item.changeValue)
                    }

                    if (inputText.isNotEmpty()) {
                        val charText = inputText.toString()
                        var num = charText.toInt()
                        // The empty branch leaves 0 as it is; this is what keeps the floor at
                        // zero.
                        if (num == 0) {
                        } else {
                            --num
                        }
                        inputText.clear()
                        inputText.append(num)
                    } else {
                        inputText.append("0")
                    }

                    item.changeValue = inputText.toString()
                    paramAdapter.notifyItemChanged(selectedParamPos, R.id.tv_param_value)
                }

                // Removes the last typed digit, for example "12" becomes "1". Once nothing is
                // left, the row shows "0" while inputText stays empty, so the next digit starts a
                // fresh number instead of following the zero.
                override fun onBackspace() {
                    val item = paramAdapter.getItem(selectedParamPos)

                    // Backspace with nothing typed still forces the row's value to "0".
                    if (inputText.isEmpty()) {
                        item.changeValue = "0"
                        inputText.clear()
                        item.changeValue = "0"
                        paramAdapter.notifyItemChanged(selectedParamPos, R.id.tv_param_value)
                    } else {
                        inputText.deleteCharAt(inputText.length - 1)
                        when {
                            inputText.isEmpty() -> {
                                item.changeValue = "0"
                            }
                            else -> {
                                item.changeValue = inputText.toString()
                            }
                        }
                        paramAdapter.notifyItemChanged(selectedParamPos, R.id.tv_param_value)
                    }
                }

                // Runs when the keyboard closes. It clears the row's highlight and redraws the
                // whole row without a payload so the selection state is rebound.
                override fun dismiss() {
                    paramAdapter.getItem(selectedParamPos).select = false
                    paramAdapter.notifyItemChanged(selectedParamPos)
                }

                // These three callbacks do nothing here; only digit, step and delete keys change a
                // parameter value.
                override fun onMarketPrice() {
                }

                override fun onOverPrice() {
                }

                override fun onLimitPrice() {
                }

                // Accepts a digit only while fewer than three are typed, which keeps values at
                // most 999.
                override fun appendDigit(str: String) {
                    if (inputText.length < 3) {
                        // A lone "0" is replaced rather than extended: typing 7 after "0" gives
                        // "7", not "07".
                        if (inputText.length == 1) {
                            val charText = inputText.toString()
                            val num = charText.toInt()
                            if (num == 0) {
                                inputText.clear()
                            }
                        }
                        inputText.append(str)
                        val item = paramAdapter.getItem(selectedParamPos)
                        item.changeValue = inputText.toString()
                        paramAdapter.notifyItemChanged(selectedParamPos, R.id.tv_param_value)
                    }
                }

            })
        }
    }


    /**
     * Wires both lists and shows MA's rows first, matching selectedPosition 0 and MA's preselected
     * flag in indicatorList.
     */
    override fun initView(savedInstanceState: Bundle?) {
        bindingView.rvIndicator.layoutManager = LinearLayoutManager(this)
        bindingView.rvParam.layoutManager = LinearLayoutManager(this)
        bindingView.rvIndicator.adapter = indicatorAdapter
        indicatorAdapter.setList(indicatorList)
        bindingView.rvParam.adapter = paramAdapter
        paramAdapter.setList(IndicatorDataHolder.maParams)

        bindingView.tvSave.setOnClickListener(this)
        bindingView.tvReset.setOnClickListener(this)
    }

    override fun initData() {
    }

    override fun network(type: Int) {
    }

    /**
     * The only constructor parameter has a default, so Kotlin also emits a no-argument
     * constructor, which the platform needs in order to create the activity.
     */
    override fun getLayoutRes(): Int {
        return layoutRes
    }

    /**
     * Handles the save and reset buttons. Both act only on the indicator at selectedPosition and
     * on the rows now held by paramAdapter.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.tv_save) {
            // Clears the typing buffer so the next keyboard action on any row starts from that
            // row's stored value.
            inputText.clear()
            val item = indicatorAdapter.getItem(selectedPosition)
            // Validates the adapter's live rows, which carry the edits made through the keyboard,
            // before anything is written back.
            val list: MutableList<IndexParameterBean> = paramAdapter.data
            val size = list.size
            for (i in 0 until size) {
                val indexParameterBean = list[i]
                // Same range hint as on a row tap; it is appended to the error toast so the user
                // sees the allowed range.
                val rangeHint: String = if (indexParameterBean.maxValue.toInt() == 0) {
                    getString(R.string.param_range) + "：" + getString(R.string.param_range_min, indexParameterBean.minValue)
                } else {
                    getString(R.string.param_range) + "：" + getString(R.string.param_range_min_max, indexParameterBean.minValue, indexParameterBean.maxValue)
                }
                // Non-zero values are range-checked. With min 2 and max 100, "1" and "120" fail
                // and "50" passes; with min 2 and max 0, only "1" fails. The first failing row
                // shows a toast and returns, so no row of this indicator is saved.
                if (indexParameterBean.changeValue.isNotEmpty() && indexParameterBean.changeValue.toInt() != 0) {
                    //输入的值不在输入范围内
                    if (indexParameterBean.maxValue.toInt() != 0) {
                        if (indexParameterBean.changeValue.toInt() < indexParameterBean.minValue.toInt() || indexParameterBean.changeValue.toInt() > indexParameterBean.maxValue.toInt()) {
                            ToastUtils.showToast(getString(R.string.param_invalid, getString(R.string.param_name_prefix) + indexParameterBean.name, indexParameterBean.changeValue) + rangeHint)
                            return
                        }
                    } else {
                        if (indexParameterBean.changeValue.toInt() < indexParameterBean.minValue.toInt()) {
                            ToastUtils.showToast(getString(R.string.param_invalid, getString(R.string.param_name_prefix) + indexParameterBean.name, indexParameterBean.changeValue) + rangeHint)
                            return
                        }
                    }
                } else {
                    // An empty value passes without checks. "0" fails when the row has an upper
                    // bound, or when it has none but a minimum above 0. For example, min 0 with
                    // max 0 accepts "0".
                    if (indexParameterBean.changeValue == "0") {
                        if (indexParameterBean.maxValue.toInt() != 0) {
                            ToastUtils.showToast(getString(R.string.param_invalid, getString(R.string.param_name_prefix) + indexParameterBean.name, indexParameterBean.changeValue) + rangeHint)
                            return
                        } else if (indexParameterBean.minValue.toInt() > 0) {
                            ToastUtils.showToast(getString(R.string.param_invalid, getString(R.string.param_name_prefix) + indexParameterBean.name, indexParameterBean.changeValue) + rangeHint)
                            return
                        }
                    }
                }
            }

            // Stores copies with select set to false, so the row highlight is not kept in the
            // holder.
            when (item.name) {
                "CR" -> IndicatorDataHolder.crParams = list.map { it.copy(select = false) }.toMutableList()
                "MA" -> IndicatorDataHolder.maParams = list.map { it.copy(select = false) }.toMutableList()
                "WR" -> IndicatorDataHolder.wrParams = list.map { it.copy(select = false) }.toMutableList()
                "BBI" -> IndicatorDataHolder.bbiParams = list.map { it.copy(select = false) }.toMutableList()
                "CCI" -> IndicatorDataHolder.cciParams = list.map { it.copy(select = false) }.toMutableList()
                "DMA" -> IndicatorDataHolder.dmaParams = list.map { it.copy(select = false) }.toMutableList()
                "EMA" -> IndicatorDataHolder.emaParams = list.map { it.copy(select = false) }.toMutableList()
                "KDJ" -> IndicatorDataHolder.kdjParams = list.map { it.copy(select = false) }.toMutableList()
                "PSY" -> IndicatorDataHolder.psyParams = list.map { it.copy(select = false) }.toMutableList()
                "RSI" -> IndicatorDataHolder.rsiParams = list.map { it.copy(select = false) }.toMutableList()
                "SAR" -> IndicatorDataHolder.sarParams = list.map { it.copy(select = false) }.toMutableList()
                "BIAS" -> IndicatorDataHolder.biasParams = list.map { it.copy(select = false) }.toMutableList()
                "BOLL" -> IndicatorDataHolder.bollParams = list.map { it.copy(select = false) }.toMutableList()
                "MACD" -> IndicatorDataHolder.macdParams = list.map { it.copy(select = false) }.toMutableList()
                "PUBU" -> IndicatorDataHolder.pubuParams = list.map { it.copy(select = false) }.toMutableList()
            }

            // Reached only when every row passed the checks above.
            ToastUtils.showToast(getString(R.string.save_success))
        } else if (id == R.id.tv_reset) {
            inputText.clear()
            // Reset works on the same indicator as save. It blanks every row's changeValue and
            // keeps the other fields through copy.
            val item = indicatorAdapter.getItem(selectedPosition)

            when (item.name) {
                "CR" -> {
                    // The ?. calls carry a null holder list through as null, and that null is
                    // stored back and passed to setList.
                    val list = IndicatorDataHolder.crParams?.map {
                        it.copy(changeValue = "", select = false)
                    }?.toMutableList()

                    // Stores the blanked list before showing it, so the holder and the shown rows
                    // start from the same empty values.
                    IndicatorDataHolder.crParams = list
                    paramAdapter.setList(IndicatorDataHolder.crParams)
                }

                "MA" -> {
                    val list = IndicatorDataHolder.maParams?.map {
                        it.copy(changeValue = "", select = false)
                    }?.toMutableList()

                    IndicatorDataHolder.maParams = list
                    paramAdapter.setList(IndicatorDataHolder.maParams)
                }

                "WR" -> {
                    val list = IndicatorDataHolder.wrParams?.map {
                        it.copy(changeValue = "", select = false)
                    }?.toMutableList()

                    IndicatorDataHolder.wrParams = list
                    paramAdapter.setList(IndicatorDataHolder.wrParams)
                }

                "BBI" -> {
                    val list = IndicatorDataHolder.bbiParams?.map {
                        it.copy(changeValue = "", select = false)
                    }?.toMutableList()

                    IndicatorDataHolder.bbiParams = list
                    paramAdapter.setList(IndicatorDataHolder.bbiParams)
                }

                "CCI" -> {
                    val list = IndicatorDataHolder.cciParams?.map {
                        it.copy(changeValue = "", select = false)
                    }?.toMutableList()

                    IndicatorDataHolder.cciParams = list
                    paramAdapter.setList(IndicatorDataHolder.cciParams)
                }


                "DMA" -> {
                    val list = IndicatorDataHolder.dmaParams?.map {
                        it.copy(changeValue = "", select = false)
                    }?.toMutableList()

                    IndicatorDataHolder.dmaParams = list
                    paramAdapter.setList(IndicatorDataHolder.dmaParams)
                }


                "EMA" -> {
                    val list = IndicatorDataHolder.emaParams?.map {
                        it.copy(changeValue = "", select = false)
                    }?.toMutableList()

                    IndicatorDataHolder.emaParams = list
                    paramAdapter.setList(IndicatorDataHolder.emaParams)
                }


                "KDJ" -> {
                    val list = IndicatorDataHolder.kdjParams?.map {
                        it.copy(changeValue = "", select = false)
                    }?.toMutableList()

                    IndicatorDataHolder.kdjParams = list
                    paramAdapter.setList(IndicatorDataHolder.kdjParams)
                }


                "PSY" -> {
                    val list = IndicatorDataHolder.psyParams?.map {
                        it.copy(changeValue = "", select = false)
                    }?.toMutableList()

                    IndicatorDataHolder.psyParams = list
                    paramAdapter.setList(IndicatorDataHolder.psyParams)
                }


                "RSI" -> {
                    val list = IndicatorDataHolder.rsiParams?.map {
                        it.copy(changeValue = "", select = false)
                    }?.toMutableList()

                    IndicatorDataHolder.rsiParams = list
                    paramAdapter.setList(IndicatorDataHolder.rsiParams)
                }


                "SAR" -> {
                    val list = IndicatorDataHolder.sarParams?.map {
                        it.copy(changeValue = "", select = false)
                    }?.toMutableList()

                    IndicatorDataHolder.sarParams = list
                    paramAdapter.setList(IndicatorDataHolder.sarParams)
                }


                "BIAS" -> {
                    val list = IndicatorDataHolder.biasParams?.map {
                        it.copy(changeValue = "", select = false)
                    }?.toMutableList()

                    IndicatorDataHolder.biasParams = list
                    paramAdapter.setList(IndicatorDataHolder.biasParams)
                }


                "BOLL" -> {
                    val list = IndicatorDataHolder.bollParams?.map {
                        it.copy(changeValue = "", select = false)
                    }?.toMutableList()

                    IndicatorDataHolder.bollParams = list
                    paramAdapter.setList(IndicatorDataHolder.bollParams)
                }


                "MACD" -> {
                    val list = IndicatorDataHolder.macdParams?.map {
                        it.copy(changeValue = "", select = false)
                    }?.toMutableList()

                    IndicatorDataHolder.macdParams = list
                    paramAdapter.setList(IndicatorDataHolder.macdParams)
                }

                "PUBU" -> {
                    // Last branch. A name not listed in this when leaves both the holder and the
                    // shown rows unchanged.
                    val list = IndicatorDataHolder.pubuParams?.map {
                        it.copy(changeValue = "", select = false)
                    }?.toMutableList()

                    IndicatorDataHolder.pubuParams = list
                    paramAdapter.setList(IndicatorDataHolder.pubuParams)
                }
            }

        }
    }
}
