/*
 * Supplies the main screen's pager with StreamsFragment pages, pairing titles[i] with apis[i] by
 * index. In review, getCount limits the pager to the first pair, so position 1 and the Highlights
 * API are never requested.
 */
package com.garvedor.freelivestream.Adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.garvedor.freelivestream.Fragments.StreamsFragment
import com.garvedor.freelivestream.Utils.ApiUtils

/**
 * The Games and Highlights pages. While in review only the Games page is shown. The pages are made
 * anew for each adapter, so a new adapter rebuilds them.
 */
class ViewPagerAdapter(fm: FragmentManager, private val inReview: Boolean) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val titles = arrayOf("Games", "Highlights")
    private val apis = arrayOf(ApiUtils.GAME_API, ApiUtils.GAME_HIGHLIGHTS)

    override fun getCount(): Int = if (inReview) 1 else 2

    /**
     * Each call builds a new fragment that carries its API URL as an argument.
     */
    override fun getItem(position: Int): Fragment = StreamsFragment.newInstance(apis[position])

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
