/*
 * Wraps the inflated rate list layout and keeps its RecyclerView in a final field found once from
 * the root.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.zdfutures.www.R;

/** Rates (R.layout.I, RateListActivity). */
public final class ActivityRateListBinding {
    private final View root;
    public final RecyclerView recyclerView;

    /**
     * If the layout has no view with this id, recyclerView stays null.
     */
    private ActivityRateListBinding(View root) {
        this.root = root;
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    public View getRoot() {
        return root;
    }

    public static ActivityRateListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent only lends layout params unless attach is true, when the root is added to it
     * afterwards.
     */
    public static ActivityRateListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.I, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityRateListBinding bind(View root) {
        return new ActivityRateListBinding(root);
    }
}
