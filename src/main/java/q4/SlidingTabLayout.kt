package q4

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2

/**
 * Stand-in for a FlycoTabLayout-style SlidingTabLayout that works with ViewPager2 (no served
 * library takes a ViewPager2 and a title list): one equal-width tab per title, the pager's page
 * shown in bold, taps reported to a [b_2] listener.
 */
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var listener: b_2? = null
    private var pager: ViewPager2? = null

    fun setViewPager(pager: ViewPager2, titles: ArrayList<String>) {
        this.pager = pager
        removeAllViews()
        titles.forEachIndexed { i, title ->
            addView(TextView(context).apply {
                text = title
                gravity = Gravity.CENTER
                setOnClickListener { onTabClick(i) }
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = select(position)
        })
        select(pager.currentItem)
    }

    fun setOnTabSelectListener(listener: b_2) {
        this.listener = listener
    }

    private fun onTabClick(i: Int) {
        val pager = pager ?: return
        if (pager.currentItem == i) {
            listener?.a(i)
        } else {
            listener?.b(i) ?: pager.setCurrentItem(i)
        }
    }

    private fun select(position: Int) {
        for (i in 0 until childCount) {
            (getChildAt(i) as TextView).typeface = if (i == position) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }
}
