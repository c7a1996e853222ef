/*
 * Wraps the inflated exchange layout, keeping the expand-all row, its icon and the container
 * LinearLayout in final fields set once at bind time.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.zdfutures.www.R;

/** Exchanges with their contracts (ExchangeActivity). */
public final class ActivityExchangeBinding {
    private final View root;
    public final LinearLayout llExpandAll;
    public final ImageView ivExpandAll;
    public final LinearLayout llContainer;

    /**
     * Lookups run once on the given root; a null result means that id is not in the inflated
     * layout.
     */
    private ActivityExchangeBinding(View root) {
        this.root = root;
        llExpandAll = root.findViewById(R.id.ll_expand_all);
        ivExpandAll = root.findViewById(R.id.iv_expand_all);
        llContainer = root.findViewById(R.id.ll_container);
    }

    public View getRoot() {
        return root;
    }

    public static ActivityExchangeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation never attaches directly; when attach is true the root is added to the parent
     * afterwards, which needs parent to be non-null.
     */
    public static ActivityExchangeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.activity_exchange, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityExchangeBinding bind(View root) {
        return new ActivityExchangeBinding(root);
    }
}
