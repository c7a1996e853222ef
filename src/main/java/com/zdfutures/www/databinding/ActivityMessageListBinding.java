/*
 * Wraps the inflated message list layout and keeps its RecyclerView in a final field found once
 * from the root.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.zdfutures.www.R;

/** Messages (MessageListActivity). */
public final class ActivityMessageListBinding {
    private final View root;
    public final RecyclerView recyclerView;

    /**
     * A missing id leaves recyclerView null, and every later adapter or layout manager call on it
     * throws.
     */
    private ActivityMessageListBinding(View root) {
        this.root = root;
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    public View getRoot() {
        return root;
    }

    public static ActivityMessageListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root is added to the parent only when attach is true, after a detached inflation.
     */
    public static ActivityMessageListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.activity_message_list, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMessageListBinding bind(View root) {
        return new ActivityMessageListBinding(root);
    }
}
