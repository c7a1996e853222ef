/*
 * Pairs a TabStripView with a ViewPager2 taken from R.layout.activity_tabs. The binding only looks
 * them up; connecting the strip to the pager's pages is left to the caller.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewpager2.widget.ViewPager2;
import com.zdfutures.www.R;
import com.zdfutures.www.view.TabStripView;

/** Two tabbed pages (TabPagerActivity). */
public final class ActivityTabsBinding {
    private final View root;
    public final TabStripView tabLayout;
    /**
     * A ViewPager2 shows no page until an adapter is set, and this binding sets none.
     */
    public final ViewPager2 viewPager;

    private ActivityTabsBinding(View root) {
        this.root = root;
        tabLayout = root.findViewById(R.id.tab_layout);
        viewPager = root.findViewById(R.id.view_pager);
    }

    public View getRoot() {
        return root;
    }

    public static ActivityTabsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityTabsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // attachToRoot is false so the layout root, not parent, reaches bind.
        View root = inflater.inflate(R.layout.activity_tabs, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityTabsBinding bind(View root) {
        return new ActivityTabsBinding(root);
    }
}
