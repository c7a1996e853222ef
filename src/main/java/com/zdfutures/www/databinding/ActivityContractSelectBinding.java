/*
 * Wraps the inflated contract search layout and keeps its search box, two filter buttons and
 * result list in final fields resolved once when the binding is made.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.zdfutures.www.R;

/** Contract search (R.layout.M, ContractSelectActivity). */
public final class ActivityContractSelectBinding {
    private final View root;
    public final EditText etSearch;
    public final TextView btnOptionOnly;
    public final TextView btnMainOnly;
    public final RecyclerView recyclerView;

    /**
     * The two buttons are read from ids whose names differ from their field names, so rebinding
     * them means changing the id in the lookup; any id absent from the layout yields a null field.
     */
    private ActivityContractSelectBinding(View root) {
        this.root = root;
        etSearch = root.findViewById(R.id.et_search);
        btnOptionOnly = root.findViewById(R.id.u5);
        btnMainOnly = root.findViewById(R.id.e5);
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    public View getRoot() {
        return root;
    }

    /**
     * Passes a null parent, so LayoutInflater drops the layout root's own layout params until the
     * root is placed in a container.
     */
    public static ActivityContractSelectBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityContractSelectBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.M, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityContractSelectBinding bind(View root) {
        return new ActivityContractSelectBinding(root);
    }
}
