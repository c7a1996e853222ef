/*
 * Lets the user choose which indices are selected, using two three-column grids: type 1 items
 * appear in N2 and type 2 items in L2. Both grids are filled from LoginState's index list. On each
 * click the full list is read again, the clicked item's select flag is flipped, the entry with the
 * same name is updated, the whole list is saved back and only that cell is redrawn. Type 1 always
 * keeps at least one selection. Type 2 refuses any deselection once the selected count is at or
 * below IndexSettings.getLimit().
 */
package dark.trade.order

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.zdfutures.www.R
import com.zdfutures.www.adapter.IndexSelectAdapter
import com.zdfutures.www.app.IndexSettings
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.databinding.IndexSelectBinding
import com.zdfutures.www.utils.ToastUtils

class IndexSelectActivity(private val layoutRes: Int = R.layout.p) : BaseActivity<IndexSelectBinding>(){

    override fun initView(savedInstanceState: Bundle?) {
        bindingView.N2.layoutManager = GridLayoutManager(this,3)
        bindingView.L2.layoutManager = GridLayoutManager(this,3)
        bindingView.N2.adapter = typeOneAdapter
        bindingView.L2.adapter = typeTwoAdapter
    }

    override fun initData() {
        // Each line reads the list on its own; a null list passes null to setList.
        typeOneAdapter.setList(LoginState.getIndexList()?.filter { it.type == 1 })
        typeTwoAdapter.setList(LoginState.getIndexList()?.filter { it.type == 2 })
    }

    private fun createTypeOneAdapter(): IndexSelectAdapter {
        return IndexSelectAdapter(null).apply {
            setOnItemClickListener{ adapter,view, position ->
                val bean = getItem(position)
                val indexList = LoginState.getIndexList()
                val selectTypeOne = indexList?.filter { it.type == 1 && it.select } ?: listOf()
                // the last selected type 1 index cannot be deselected
                if (selectTypeOne.size == 1 && selectTypeOne[0].name == bean.name){
                    ToastUtils.showToast(getString(R.string.Ra))
                    return@setOnItemClickListener
                }
                bean.select = !bean.select
                // Entries are matched by name, so if two entries share a name only the first one
                // is updated and saved.
                indexList?.firstOrNull { it.name == bean.name }?.select = bean.select
                LoginState.saveIndexList(indexList)
                typeOneAdapter.notifyItemChanged(position)
            }
        }
    }


    private fun createTypeTwoAdapter(): IndexSelectAdapter {
        return IndexSelectAdapter(null).apply {
            setOnItemClickListener{ adapter,view, position ->
                val bean = getItem(position)
                val indexList = LoginState.getIndexList()
                val selectTypeTwo = indexList?.filter { it.type == 2 && it.select } ?: listOf()
                // deselecting is refused once the selected type 2 indices are at the minimum
                if (bean.select && selectTypeTwo.size <= IndexSettings.getLimit()){
                    ToastUtils.showToast(getString(R.string.O1))
                    return@setOnItemClickListener
                }
                bean.select = !bean.select
                indexList?.firstOrNull { it.name == bean.name }?.select = bean.select
                LoginState.saveIndexList(indexList)
                typeTwoAdapter.notifyItemChanged(position)
            }
        }
    }

    override fun getLayoutRes() = layoutRes

    override fun network(type: Int) {

    }

    /**
     * The adapters are created the first time they are used, which is in initView, before initData
     * fills them.
     */
    private val typeOneAdapter by lazy {
        createTypeOneAdapter()
    }

    private val typeTwoAdapter by lazy {
        createTypeTwoAdapter()
    }
}
