/*
 * Wraps layout R.layout.U with two TextViews and a RecyclerView, each resolved once by id in the
 * constructor. inflate builds the tree and bind wraps its root.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.zdfutures.www.R;

/** Active price warnings (R.layout.U, WarningListActivity2). */
public final class ActivityWarningListBinding {
    private final View root;
    public final TextView K2;
    public final TextView P2;
    public final RecyclerView N2;

    private ActivityWarningListBinding(View root) {
        this.root = root;
        // K2 reads R.id.d and P2 reads R.id.Q8, so these field names do not match their ids; N2 is
        // the only field whose id has the same name.
        K2 = root.findViewById(R.id.d);
        P2 = root.findViewById(R.id.Q8);
        N2 = root.findViewById(R.id.N2);
    }

    public View getRoot() {
        return root;
    }

    public static ActivityWarningListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityWarningListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // attach true requires a non-null parent.
        View root = inflater.inflate(R.layout.U, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityWarningListBinding bind(View root) {
        return new ActivityWarningListBinding(root);
    }
}
