/*
 * Wraps the condition-order list layout, exposing its RecyclerView and the new-order button, each
 * found once by id in the constructor. inflate builds R.layout.activity_trade_order2 and bind
 * wraps the resulting root.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.zdfutures.www.R;

/** Condition-order list (R.layout.activity_trade_order2): the orders and the new-order button. */
public final class ActivityTradeOrder2Binding {
    private final View root;
    /**
     * The binding sets no adapter and no click listener, so what the list shows and what
     * btnNewOrder does both come from the caller.
     */
    public final RecyclerView recyclerView;
    public final TextView btnNewOrder;

    private ActivityTradeOrder2Binding(View root) {
        this.root = root;
        recyclerView = root.findViewById(R.id.recycler_view);
        btnNewOrder = root.findViewById(R.id.btn_new_order);
    }

    public View getRoot() {
        return root;
    }

    public static ActivityTradeOrder2Binding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityTradeOrder2Binding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // attachToRoot is false so inflate returns the layout root; when attach is true, a null
        // parent makes addView throw NullPointerException.
        View root = inflater.inflate(R.layout.activity_trade_order2, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityTradeOrder2Binding bind(View root) {
        return new ActivityTradeOrder2Binding(root);
    }
}
