/*
 * Binds the R.layout.R tree: two OptionPickerView instances and a TextView for the empty case, all
 * resolved by id once when the binding is built. inflate never attaches during inflation. It adds
 * the root to parent itself only when asked, and returns the same binding either way.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.zdfutures.www.R;
import com.zdfutures.www.view.OptionPickerView;

/** Option display pickers (R.layout.R, OptionPickerActivity). */
public final class OptionPickerBinding {
    private final View root;
    public final OptionPickerView primaryPicker;
    public final OptionPickerView secondaryPicker;
    public final TextView emptyView;

    /**
     * findViewById is generic, so each result is cast to its field's type on assignment. A view of
     * another class under that id fails here with ClassCastException.
     */
    private OptionPickerBinding(View root) {
        this.root = root;
        primaryPicker = root.findViewById(R.id.primary_picker);
        secondaryPicker = root.findViewById(R.id.secondary_picker);
        emptyView = root.findViewById(R.id.empty_view);
    }

    public View getRoot() {
        return root;
    }

    public static OptionPickerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static OptionPickerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.R, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static OptionPickerBinding bind(View root) {
        return new OptionPickerBinding(root);
    }
}
