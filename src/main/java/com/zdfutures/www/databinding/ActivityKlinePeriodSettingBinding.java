/*
 * Wraps the inflated K-line period setting layout and keeps its single RecyclerView in a final
 * field found once from the root.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.zdfutures.www.R;

/** K-line period settings (KlinePeriodSettingActivity). */
public final class ActivityKlinePeriodSettingBinding {
    private final View root;
    public final RecyclerView recyclerView;

    /**
     * If the layout has no view with this id the field stays null.
     */
    private ActivityKlinePeriodSettingBinding(View root) {
        this.root = root;
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    public View getRoot() {
        return root;
    }

    public static ActivityKlinePeriodSettingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates detached and adds the root to the parent only when attach is true; a null parent
     * then throws NullPointerException.
     */
    public static ActivityKlinePeriodSettingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.activity_kline_period_setting, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityKlinePeriodSettingBinding bind(View root) {
        return new ActivityKlinePeriodSettingBinding(root);
    }
}
