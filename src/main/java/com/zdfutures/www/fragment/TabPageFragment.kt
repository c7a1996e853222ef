/*
 * Shows one string in a centred TextView. newInstance puts the title into the fragment's
 * arguments, which survive recreation, and onCreateView reads it back from them.
 */
package com.zdfutures.www.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/** A tab's page: shows the tab's title. */
class TabPageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            gravity = Gravity.CENTER
            // requireArguments throws if the fragment was built without newInstance. A missing key
            // gives null, which shows as empty text.
            text = requireArguments().getString(TITLE)
        }

    companion object {
        private const val TITLE = "title"

        fun newInstance(title: String) = TabPageFragment().apply { arguments = Bundle().apply { putString(TITLE, title) } }
    }
}
