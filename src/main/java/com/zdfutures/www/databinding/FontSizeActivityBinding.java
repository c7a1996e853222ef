/*
 * Wraps layout R.layout.L with two TextViews and a SeekBar, each found once by id whose name
 * matches its field. inflate builds the tree and bind wraps its root.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.zdfutures.www.R;

/** Font size (R.layout.L, FontSizeActivity). */
public final class FontSizeActivityBinding {
    private final View root;
    public final TextView O2;
    /**
     * No OnSeekBarChangeListener is attached here, so moving the bar has no effect until the
     * caller registers one.
     */
    public final SeekBar M2;
    public final TextView P2;

    private FontSizeActivityBinding(View root) {
        this.root = root;
        O2 = root.findViewById(R.id.O2);
        M2 = root.findViewById(R.id.M2);
        P2 = root.findViewById(R.id.P2);
    }

    public View getRoot() {
        return root;
    }

    public static FontSizeActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FontSizeActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // attach true requires a non-null parent, or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.L, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FontSizeActivityBinding bind(View root) {
        return new FontSizeActivityBinding(root);
    }
}
