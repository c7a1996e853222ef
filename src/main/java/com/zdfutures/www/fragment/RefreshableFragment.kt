package com.zdfutures.www.fragment

import androidx.fragment.app.Fragment

/** A pager page that MainActivity can ask to reload its data. */
abstract class RefreshableFragment : Fragment() {
    abstract suspend fun refresh()
}
