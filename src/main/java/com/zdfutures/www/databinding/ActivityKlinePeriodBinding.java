/*
 * Wraps the inflated K-line period layout, keeping the add button, the period list and a bottom
 * bar with remove and cancel buttons in final fields found once from the root.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.zdfutures.www.R;

/** K-line periods (KlinePeriodActivity). */
public final class ActivityKlinePeriodBinding {
    private final View root;
    public final TextView tvAdd;
    public final RecyclerView recyclerView;
    public final LinearLayout layoutBottom;
    public final TextView tvRemove;
    public final TextView tvCancel;

    /**
     * The bottom bar and its two buttons are separate fields, so the bar can be shown or hidden as
     * a whole while each button keeps its own listener.
     */
    private ActivityKlinePeriodBinding(View root) {
        this.root = root;
        tvAdd = root.findViewById(R.id.tv_add);
        recyclerView = root.findViewById(R.id.recycler_view);
        layoutBottom = root.findViewById(R.id.layout_bottom);
        tvRemove = root.findViewById(R.id.tv_remove);
        tvCancel = root.findViewById(R.id.tv_cancel);
    }

    public View getRoot() {
        return root;
    }

    public static ActivityKlinePeriodBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent only supplies layout params unless attach is true, in which case the root is
     * added to it and parent must be non-null.
     */
    public static ActivityKlinePeriodBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.activity_kline_period, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityKlinePeriodBinding bind(View root) {
        return new ActivityKlinePeriodBinding(root);
    }
}
