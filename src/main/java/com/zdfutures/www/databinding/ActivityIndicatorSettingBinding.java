/*
 * Wraps the inflated indicator setting layout, keeping two RecyclerViews (indicators and their
 * parameters) plus reset and save text views in final fields resolved once.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.zdfutures.www.R;

/** Indicator parameters (IndicatorSettingActivity). */
public final class ActivityIndicatorSettingBinding {
    private final View root;
    public final RecyclerView rvIndicator;
    public final RecyclerView rvParam;
    public final TextView tvReset;
    public final TextView tvSave;

    /**
     * Both lists are found by id here; if either id is missing, that field is null and any adapter
     * call on it throws.
     */
    private ActivityIndicatorSettingBinding(View root) {
        this.root = root;
        rvIndicator = root.findViewById(R.id.rv_indicator);
        rvParam = root.findViewById(R.id.rv_param);
        tvReset = root.findViewById(R.id.tv_reset);
        tvSave = root.findViewById(R.id.tv_save);
    }

    public View getRoot() {
        return root;
    }

    public static ActivityIndicatorSettingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching and adds the root only when attach is true, so the same view is
     * never added twice; a null parent with attach true throws NullPointerException.
     */
    public static ActivityIndicatorSettingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.activity_indicator_setting, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityIndicatorSettingBinding bind(View root) {
        return new ActivityIndicatorSettingBinding(root);
    }
}
