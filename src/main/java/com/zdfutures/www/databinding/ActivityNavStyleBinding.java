/*
 * Wraps the inflated navigation style layout and keeps three text views in final fields resolved
 * once from the root.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.zdfutures.www.R;

/** Navigation style (R.layout.o, NavStyleActivity). */
public final class ActivityNavStyleBinding {
    private final View root;
    public final TextView N2;
    public final TextView L2;
    public final TextView M2;

    /**
     * The three fields are bound to ids whose names differ from the field names; an id absent from
     * the layout leaves its field null.
     */
    private ActivityNavStyleBinding(View root) {
        this.root = root;
        N2 = root.findViewById(R.id.l7);
        L2 = root.findViewById(R.id.D0);
        M2 = root.findViewById(R.id.R0);
    }

    public View getRoot() {
        return root;
    }

    public static ActivityNavStyleBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates detached and adds the root to the parent only when attach is true, which then needs
     * a non-null parent.
     */
    public static ActivityNavStyleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.o, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityNavStyleBinding bind(View root) {
        return new ActivityNavStyleBinding(root);
    }
}
