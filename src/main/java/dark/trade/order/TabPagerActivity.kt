/*
 * Shows two fixed pages in a ViewPager2 with swiping turned off, so only the tab strip changes
 * pages. The page titles come from string resources, and the same list feeds both the pager
 * adapter and the tab layout, so tab i matches page i. A tab-select listener moves the pager to
 * the chosen index.
 */
package dark.trade.order

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zdfutures.www.R
import com.zdfutures.www.adapter.TabPagerAdapter
import com.zdfutures.www.base.BaseActivity
import com.zdfutures.www.databinding.ActivityTabsBinding
import com.zdfutures.www.utils.ToastUtils
import q4.b_2

/**
 * 两个标签页，禁止滑动切换
 */
class TabPagerActivity(private val layoutRes: Int = R.layout.activity_tabs) :
    BaseActivity<ActivityTabsBinding>() {

    override fun initView(savedInstanceState: Bundle?) {
        // 取消ViewPager2内部RecyclerView的滑动阴影效果
        (bindingView.viewPager.getChildAt(0) as? RecyclerView)?.overScrollMode =
            View.OVER_SCROLL_NEVER
        // 让一个ViewPager不可左右滑动
        bindingView.viewPager.isUserInputEnabled = false
        // List order fixes the page order: tab_first is index 0 and tab_second is index 1.
        val tabs = ArrayList<String>()
        tabs.add(ToastUtils.getResString(this@TabPagerActivity, R.string.tab_first))
        tabs.add(ToastUtils.getResString(this@TabPagerActivity, R.string.tab_second))
        val pagerAdapter = TabPagerAdapter(
            this@TabPagerActivity,
            tabs
        )
        bindingView.viewPager.adapter = pagerAdapter
        // Passing the same titles list keeps tab labels and pager pages aligned by index.
        bindingView.tabLayout.setViewPager(this.bindingView.viewPager, tabs)
        bindingView.viewPager.setCurrentItem(0)
        // The limit equals the page count, so with two pages the neighbouring page is kept alive
        // rather than recreated on each switch.
        bindingView.viewPager.offscreenPageLimit = tabs.size

        // 添加选中监听
        bindingView.tabLayout.setOnTabSelectListener(object : b_2 {
            // With swiping disabled, this override is what moves the pager, to page i.
            override fun b(i: Int) {
                this@TabPagerActivity.bindingView.viewPager.setCurrentItem(i)
            }

            override fun a(i: Int) {

            }
        })
    }

    /**
     * Returns the layout passed to the constructor, activity_tabs by default.
     */
    override fun getLayoutRes(): Int {
        return this.layoutRes
    }

    override fun initData() {
    }

    override fun network(netState: Int) {
    }
}
