/*
 * Holds direct references to the views of one item_exchange tree so that callers can reach its
 * header row, toggle image and two lists without repeated lookups. Every factory ends in bind, and
 * bind runs each findViewById once in the constructor.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.zdfutures.www.R;

/** One exchange of ExchangeActivity: header (RelativeLayout) and content. */
public final class ItemExchangeBinding {
    private final View root;
    public final LinearLayout llItem;
    public final TextView tvExchangeName;
    public final ImageView ivArrow;
    public final LinearLayout llContent;
    public final RecyclerView rvNames;
    public final RecyclerView rvContracts;

    /**
     * Each lookup searches root's subtree once. An id absent from the bound tree leaves its field
     * null, and nothing fails here.
     */
    private ItemExchangeBinding(View root) {
        this.root = root;
        llItem = root.findViewById(R.id.ll_item);
        tvExchangeName = root.findViewById(R.id.tv_exchange_name);
        // The field and id names differ: ivArrow holds the view whose id is iv_toggle.
        ivArrow = root.findViewById(R.id.iv_toggle);
        llContent = root.findViewById(R.id.ll_content);
        rvNames = root.findViewById(R.id.rv_names);
        rvContracts = root.findViewById(R.id.rv_contracts);
    }

    public View getRoot() {
        return root;
    }

    public static ItemExchangeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The tree is always inflated detached, so a non-null parent only supplies layout params. It
     * is added by addView only when attach is true, and that case needs a non-null parent.
     */
    public static ItemExchangeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.item_exchange, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemExchangeBinding bind(View root) {
        return new ItemExchangeBinding(root);
    }
}
