/*
 * Lets the user reorder, pin, select and remove chart-period rows that are kept through
 * LoginState. The lazily built adapter carries the click, drag and swipe listeners, and onResume
 * reloads the rows from storage and clears every selection. Each pin, drag end, swipe and removal
 * writes adapter.data back with saveKlinePeriods. A removal also rewrites the full period list,
 * marking each entry shown only if a remaining row has the same period and type. The bottom bar is
 * visible only while some row is selected.
 */
package dark.trade.order

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.chad.library.adapter.base.listener.OnItemSwipeListener
import com.zdfutures.www.R
import com.zdfutures.www.adapter.KlinePeriodAdapter2
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.bean.KlinePeriodBean
import com.zdfutures.www.databinding.ActivityKlinePeriodBinding
import com.zdfutures.www.utils.ToastUtils

/**
 * K线周期管理
 */
class KlinePeriodActivity(
    private val layoutRes: Int = R.layout.activity_kline_period
) : BaseActivity<ActivityKlinePeriodBinding>(), View.OnClickListener {

    private val adapter: KlinePeriodAdapter2 by lazy {
        KlinePeriodAdapter2(null).apply {
            // Only views with these two ids send child clicks to the listener below.
            addChildClickViewIds(R.id.iv_select, R.id.iv_move)
            setOnItemChildClickListener { _, v, position ->
                val list = this@KlinePeriodActivity.adapter.data
                when (v.id) {
                    // Pinning moves the tapped row to index 0 through moveItem, which saves and
                    // redraws the whole list; a tap on the row already at index 0 moves nothing.
                    R.id.iv_move -> {
                        //置顶
                        moveItem(this@KlinePeriodActivity.adapter.data, position, 0)
                    }

                    R.id.iv_select -> {
                        //选中
                        list[position].select = !list[position].select
                        if (!list[position].select) {
                            // indexOf searches for the position value and removeAt drops the entry
                            // at that list index; for example, with [2, 5], unselecting row 2
                            // finds index 0 and leaves [5].
                            val index = selectedPositions.indexOf(position)
                            if (index != -1) {
                                selectedPositions.removeAt(index)
                            }
                        } else {
                            selectedPositions.add(position)
                        }
                        // The payload marks this as a partial change of one row rather than a full
                        // rebind.
                        this@KlinePeriodActivity.adapter.notifyItemChanged(
                            position,
                            R.id.iv_select
                        )

                        // The bar follows the rows' select flags, scanning every row, not the
                        // selectedPositions list.
                        val selectBean = list.firstOrNull { it.select }
                        if (selectBean != null) {
                            bindingView.layoutBottom.visibility = View.VISIBLE
                        } else {
                            bindingView.layoutBottom.visibility = View.GONE
                        }
                    }
                }
            }
            draggableModule.also {
                it.isDragEnabled = true
                it.isSwipeEnabled = true
                it.setOnItemDragListener(object : OnItemDragListener {
                    override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                        // The order is saved once, at the end of a drag, not at each intermediate
                        // step.
                        LoginState.saveKlinePeriods(this@KlinePeriodActivity.adapter.data)
                    }

                    override fun onItemDragMoving(
                        source: RecyclerView.ViewHolder?,
                        from: Int,
                        target: RecyclerView.ViewHolder?,
                        to: Int
                    ) {
                        // 拖拽移动时记录起始位置
                        dragFromPosition = from
                    }

                    override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {

                    }
                })
                it.setOnItemSwipeListener(object : OnItemSwipeListener {
                    override fun onItemSwiped(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                        // A swiped row is gone from adapter.data already: stored like a removed one,
                        // but the last row comes back, as removing all is refused.
                        if (this@KlinePeriodActivity.adapter.data.isEmpty()) {
                            ToastUtils.showToast(getString(R.string.cannot_remove_all))
                            // The last save came before this swipe, so reloading restores the
                            // stored rows; for example, swiping the only row leaves data empty,
                            // shows the toast and brings that row back.
                            this@KlinePeriodActivity.adapter.setList(LoginState.getKlinePeriods())
                        } else {
                            LoginState.saveKlinePeriods(this@KlinePeriodActivity.adapter.data)
                        }
                    }

                    override fun onItemSwipeStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                    }

                    override fun clearView(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                    }

                    override fun onItemSwipeMoving(canvas: Canvas?, viewHolder: RecyclerView.ViewHolder?, dX: Float, dY: Float, isCurrentlyActive: Boolean) {
                    }
                })
            }
        }
    }

    /**
     * Holds indices in the order they were selected; entries are added and removed as rows are
     * toggled.
     */
    private val selectedPositions = mutableListOf<Int>() // 存储选中的位置索引
    private var dragFromPosition = 0

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        bindingView.tvAdd.text = "+ ${getString(R.string.add)}"
        bindingView.recyclerView.layoutManager = LinearLayoutManager(this)
        bindingView.recyclerView.adapter = adapter
        // Loads the stored periods into the adapter before any interaction.
        adapter.setList(LoginState.getKlinePeriods())
        bindingView.tvAdd.setOnClickListener(this@KlinePeriodActivity)
        bindingView.tvRemove.setOnClickListener(this@KlinePeriodActivity)
        bindingView.tvCancel.setOnClickListener(this@KlinePeriodActivity)
    }

    override fun onResume() {
        super.onResume()
        // Reloading here lets periods added in KlinePeriodSettingActivity, reached through tv_add,
        // appear on return.
        adapter.setList(LoginState.getKlinePeriods())
        // The reloaded rows start unselected, as after cancel (a stored select flag may be stale).
        adapter.data.forEach { it.select = false }
        selectedPositions.clear()
        bindingView.layoutBottom.visibility = View.GONE
    }

    //单个移动
    @SuppressLint("NotifyDataSetChanged")
    private fun moveItem(list: MutableList<KlinePeriodBean>, fromPosition: Int, toPosition: Int) {
        // If the positions are equal, nothing is moved, saved or redrawn.
        if (fromPosition == toPosition) return
        // 检查位置是否有效
        if (fromPosition >= 1 && fromPosition < list.size) {
            // 使用 add/remove 实现移除和插入
            val item = list.removeAt(fromPosition)
            // With toPosition 0 the row becomes first; for example, [A, B, C] moved from 2 gives
            // [C, A, B].
            list.add(toPosition, item)
        }
        LoginState.saveKlinePeriods(list)
        adapter.notifyDataSetChanged()
    }

    override fun initData() {
    }

    override fun getLayoutRes() = layoutRes

    override fun network(netState: Int) {
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_add -> {
                baseStartActivity(KlinePeriodSettingActivity::class.java, false)
            }

            R.id.tv_cancel -> {
                //取消
                bindingView.layoutBottom.visibility = View.GONE
                // Selection state lives on the beans, so clearing the flags and the index list
                // together keeps both empty.
                adapter.data.forEachIndexed { index, it ->
                    adapter.data[index].select = false
                }
                selectedPositions.clear()
                adapter.notifyDataSetChanged()
            }

            R.id.tv_remove -> {
                //移除
                val periods = adapter.data
                // This also catches an empty list, since all on an empty collection is true, so at
                // least one row always remains after a removal.
                if (periods.all { it.select }) {
                    ToastUtils.showToast(getString(R.string.cannot_remove_all))
                    return
                }
                // Rows leave adapter.data in place, so the adapter sees the shorter list on the
                // notify below.
                removeSelected(adapter.data, selectedPositions)
                LoginState.saveKlinePeriods(adapter.data)

                // When this returns null, let is skipped and saveAllKlinePeriods receives null.
                val list = LoginState.getAllKlinePeriods()

                list?.let {
                    // For each stored entry, the inner loop sets show false on every mismatch and
                    // stops at the first row with the same period and type, setting true; for
                    // example, with rows (1, m) and (5, m), entry (15, m) ends false and entry (5,
                    // m) ends true at j = 1.
                    for (i in 0 until it.size) {
                        for (j in 0 until adapter.data.size) {
                            if (it[i].period == adapter.data[j].period &&
                                it[i].type == adapter.data[j].type
                            ) {
                                it[i].show = true
                                break
                            } else {
                                it[i].show = false
                            }
                        }
                    }
                }
                // The updated show flags are written back after the loop.
                LoginState.saveAllKlinePeriods(list)
                selectedPositions.clear()
                adapter.notifyDataSetChanged()
                bindingView.layoutBottom.visibility = View.GONE
            }
        }
    }

    /**
     * 移除选中
     */
    private fun removeSelected(list: MutableList<KlinePeriodBean>, selectedPositions: List<Int>) {
        // Duplicate entries in selectedPositions are harmless, since each index is only tested for
        // membership; the rows go by their select flags, which move with them on a pin or drag.
        val result = list.filterNot { it.select }
        list.clear()
        list.addAll(result)
    }
}
