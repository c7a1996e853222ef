/*
 * Wraps layout R.layout.p and exposes two RecyclerViews found by ids named like their fields.
 * inflate builds the tree and bind wraps its root; neither list gets an adapter here.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.zdfutures.www.R;

/** Main and sub chart indicators (R.layout.p, IndexSelectActivity). */
public final class IndexSelectBinding {
    private final View root;
    public final RecyclerView N2;
    public final RecyclerView L2;

    private IndexSelectBinding(View root) {
        this.root = root;
        // If either id is missing from the layout, its field is null.
        N2 = root.findViewById(R.id.N2);
        L2 = root.findViewById(R.id.L2);
    }

    public View getRoot() {
        return root;
    }

    public static IndexSelectBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static IndexSelectBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // attachToRoot is false so inflate returns the layout root, not parent.
        View root = inflater.inflate(R.layout.p, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static IndexSelectBinding bind(View root) {
        return new IndexSelectBinding(root);
    }
}
