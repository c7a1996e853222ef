/*
 * Wraps the inflated common list layout and keeps its title text, right-side text and icon, and
 * RecyclerView in final fields, so callers inflate or bind once and then read views without
 * further lookups.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.zdfutures.www.R;

/** Title bar and list (WarningListActivity). */
public final class ActivityCommonListBinding {
    private final View root;
    public final TextView title;
    public final TextView rightText;
    public final ImageView rightIcon;
    public final RecyclerView rvCommonListView;

    /**
     * Each view is looked up once with findViewById on the root; an id missing from the layout
     * leaves its field null, and views added later are never picked up.
     */
    private ActivityCommonListBinding(View root) {
        this.root = root;
        title = root.findViewById(R.id.title);
        rightText = root.findViewById(R.id.right_text);
        rightIcon = root.findViewById(R.id.right_icon);
        rvCommonListView = root.findViewById(R.id.rv_common_list_view);
    }

    public View getRoot() {
        return root;
    }

    public static ActivityCommonListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Always inflates with attachToRoot false and then adds the root itself, so a non-null parent
     * still supplies layout params; attach true with a null parent throws NullPointerException.
     */
    public static ActivityCommonListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.activity_common_list, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityCommonListBinding bind(View root) {
        return new ActivityCommonListBinding(root);
    }
}
