/*
 * Wraps a layout whose root view is itself a ListView, so the one exposed view is the whole
 * screen. inflate builds R.layout.activity_server_select and passes the result to bind, which
 * casts it to ListView; getRoot and serverList then return that same object.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.zdfutures.www.R;

/** The saved server nodes (R.layout.activity_server_select, ServerSelectActivity). */
public final class ActivityServerSelectBinding {
    private final ListView root;
    public final ListView serverList;

    private ActivityServerSelectBinding(ListView root) {
        this.root = root;
        // root and serverList point to one object, so a change made through one is seen through
        // the other.
        serverList = root;
    }

    public View getRoot() {
        return root;
    }

    public static ActivityServerSelectBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityServerSelectBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.activity_server_select, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityServerSelectBinding bind(View root) {
        // The cast throws ClassCastException if the view passed in is not a ListView, for example
        // when the list sits inside another container.
        return new ActivityServerSelectBinding((ListView) root);
    }
}
