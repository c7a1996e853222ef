/*
 * Gives typed access to the single RecyclerView of R.layout.r, found by id once when bind wraps
 * the root. Any other view of that layout is reached through getRoot and findViewById.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.zdfutures.www.R;

/** Condition-order list (R.layout.r, TradeOrderActivity); R.id.d opens the new-order form. */
public final class TradeBinding {
    private final View root;
    public final RecyclerView recyclerView;

    private TradeBinding(View root) {
        this.root = root;
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    public View getRoot() {
        return root;
    }

    public static TradeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflated detached, then added to parent only when attach is true, which needs a non-null
     * parent.
     */
    public static TradeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.r, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TradeBinding bind(View root) {
        return new TradeBinding(root);
    }
}
