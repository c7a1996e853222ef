/*
 * Backs a ViewPager2 with one TabPageFragment per title, each built from its title alone. The page
 * count and order follow the titles list by position.
 */
package com.zdfutures.www.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.zdfutures.www.fragment.TabPageFragment

/** One page per tab title. */
class TabPagerAdapter(activity: FragmentActivity, private val titles: ArrayList<String>) :
    FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = titles.size

    override fun createFragment(position: Int): Fragment = TabPageFragment.newInstance(titles[position])
}
