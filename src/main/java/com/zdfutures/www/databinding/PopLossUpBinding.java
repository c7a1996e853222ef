/*
 * Holds the six TextViews of the pop_loss_up tree, each resolved once by id when bind wraps a
 * root. Every field is a TextView, including the volume, price and stop fields, so their values
 * are set and read as text.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.zdfutures.www.R;

/** Content of LossUpPopWindow: lots, price and the two stop fields (points). */
public final class PopLossUpBinding {
    private final View root;
    public final TextView volumeView;
    public final TextView priceView;
    public final TextView stopLossView;
    public final TextView takeProfitView;
    public final TextView marginTotalView;
    public final TextView confirmButton;

    /**
     * The order of these lookups has no effect, because each call searches root's whole subtree on
     * its own.
     */
    private PopLossUpBinding(View root) {
        this.root = root;
        volumeView = root.findViewById(R.id.volume_view);
        priceView = root.findViewById(R.id.price_view);
        stopLossView = root.findViewById(R.id.stop_loss_view);
        takeProfitView = root.findViewById(R.id.take_profit_view);
        marginTotalView = root.findViewById(R.id.margin_total_view);
        confirmButton = root.findViewById(R.id.confirm_button);
    }

    public View getRoot() {
        return root;
    }

    public static PopLossUpBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attach true adds the detached root to parent, so parent must then be non-null.
     */
    public static PopLossUpBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.pop_loss_up, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PopLossUpBinding bind(View root) {
        return new PopLossUpBinding(root);
    }
}
