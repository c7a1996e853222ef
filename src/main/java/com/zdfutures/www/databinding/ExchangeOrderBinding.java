/*
 * Binds the exchange-order layout to two RecyclerViews, one for exchanges and one for products,
 * each found once by id. inflate builds R.layout.exchange_order and bind wraps the root.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.zdfutures.www.R;

/** Exchange order settings (ExchangeOrderActivity). */
public final class ExchangeOrderBinding {
    private final View root;
    /**
     * The two lists are independent views; each needs its own adapter from the caller, and the
     * binding sets neither.
     */
    public final RecyclerView exchangeRv;
    public final RecyclerView productRv;

    private ExchangeOrderBinding(View root) {
        this.root = root;
        exchangeRv = root.findViewById(R.id.exchange_rv);
        productRv = root.findViewById(R.id.product_rv);
    }

    public View getRoot() {
        return root;
    }

    public static ExchangeOrderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ExchangeOrderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // attachToRoot is false so the layout root comes back for bind.
        View root = inflater.inflate(R.layout.exchange_order, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ExchangeOrderBinding bind(View root) {
        return new ExchangeOrderBinding(root);
    }
}
