/*
 * Holds the two RecyclerViews of R.layout.G, one under exchange_list and one under product_list,
 * found by id once when bind wraps the root. The fields are final, so a binding stays tied to the
 * one tree it was built from.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.zdfutures.www.R;

/** Over-price ticks per product (R.layout.G, OverPriceActivity). */
public final class OverPriceBinding {
    private final View root;
    public final RecyclerView exchangeList;
    public final RecyclerView productList;

    private OverPriceBinding(View root) {
        this.root = root;
        exchangeList = root.findViewById(R.id.exchange_list);
        productList = root.findViewById(R.id.product_list);
    }

    public View getRoot() {
        return root;
    }

    public static OverPriceBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflating detached and adding later gives the root parent's layout params, yet adds it only
     * when attach is true.
     */
    public static OverPriceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.G, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static OverPriceBinding bind(View root) {
        return new OverPriceBinding(root);
    }
}
