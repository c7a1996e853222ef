/*
 * Wraps layout R.layout.i and exposes four TextViews found by id. inflate builds the tree, bind
 * wraps the root, and the constructor resolves each field once.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.zdfutures.www.R;

/** Quote tab order (R.layout.i, TabOrderActivity). */
public final class ActivityTabOrderBinding {
    private final View root;
    public final TextView M2;
    public final TextView N2;
    public final TextView P2;
    public final TextView L2;

    private ActivityTabOrderBinding(View root) {
        this.root = root;
        // No field shares its id's name: M2 reads R.id.g2, N2 reads R.id.l7, P2 reads R.id.J9 and
        // L2 reads R.id.R0.
        M2 = root.findViewById(R.id.g2);
        N2 = root.findViewById(R.id.l7);
        P2 = root.findViewById(R.id.J9);
        L2 = root.findViewById(R.id.R0);
    }

    public View getRoot() {
        return root;
    }

    public static ActivityTabOrderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityTabOrderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // attach true needs a non-null parent, or addView fails.
        View root = inflater.inflate(R.layout.i, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityTabOrderBinding bind(View root) {
        return new ActivityTabOrderBinding(root);
    }
}
