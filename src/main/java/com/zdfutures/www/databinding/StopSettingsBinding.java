/*
 * Holds the exchange and product RecyclerViews of stop_settings, found by id once when bind wraps
 * the root. It uses the same two ids as OverPriceBinding, on a different layout.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.zdfutures.www.R;

/** Stop-profit/loss settings per product (StopSettingsActivity). */
public final class StopSettingsBinding {
    private final View root;
    public final RecyclerView exchangeList;
    public final RecyclerView productList;

    private StopSettingsBinding(View root) {
        this.root = root;
        exchangeList = root.findViewById(R.id.exchange_list);
        productList = root.findViewById(R.id.product_list);
    }

    public View getRoot() {
        return root;
    }

    public static StopSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root is added to parent only when attach is true, and otherwise the caller places
     * getRoot itself.
     */
    public static StopSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.stop_settings, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static StopSettingsBinding bind(View root) {
        return new StopSettingsBinding(root);
    }
}
