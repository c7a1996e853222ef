/*
 * Wraps layout R.layout.f and exposes one RecyclerView found by id. inflate builds the tree and
 * bind wraps its root; the binding sets no adapter.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.zdfutures.www.R;

/** Drawn lines (R.layout.f, AnalysisLineActivity). */
public final class AnalysisLineBinding {
    private final View root;
    public final RecyclerView L2;

    private AnalysisLineBinding(View root) {
        this.root = root;
        // The field and its id share the name L2, and the lookup is null if the layout lacks it.
        L2 = root.findViewById(R.id.L2);
    }

    public View getRoot() {
        return root;
    }

    public static AnalysisLineBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AnalysisLineBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // attach true needs a non-null parent for addView.
        View root = inflater.inflate(R.layout.f, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AnalysisLineBinding bind(View root) {
        return new AnalysisLineBinding(root);
    }
}
