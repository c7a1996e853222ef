package com.zdfutures.www.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.zdfutures.www.fragment.QuotePageFragment

/** MainActivity's pager: one quote page per tab name (favourites, extra tab, main-continuous, then one per exchange). */
class ChooseCompanyPagerAdapter(activity: FragmentActivity, private val tabs: ArrayList<String>) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = tabs.size

    override fun createFragment(position: Int): Fragment = QuotePageFragment.newInstance(tabs[position])
}
