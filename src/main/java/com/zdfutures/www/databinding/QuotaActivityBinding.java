/*
 * Holds the two RecyclerViews of R.layout.H, looked up by the ids M2 and L2 when bind wraps the
 * root. The inflate overloads build the tree detached and add it to parent only when attach is
 * true.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.zdfutures.www.R;

/** Quotation columns (R.layout.H, QuotaActivity). */
public final class QuotaActivityBinding {
    private final View root;
    public final RecyclerView M2;
    public final RecyclerView L2;

    private QuotaActivityBinding(View root) {
        this.root = root;
        // A RecyclerView shows rows only after a layout manager and an adapter are set on it, and
        // the binding sets neither.
        M2 = root.findViewById(R.id.M2);
        L2 = root.findViewById(R.id.L2);
    }

    public View getRoot() {
        return root;
    }

    public static QuotaActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static QuotaActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.H, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static QuotaActivityBinding bind(View root) {
        return new QuotaActivityBinding(root);
    }
}
