/*
 * Binds the H1 tree: an EditText for the lot count and two TextViews, one under
 * fill_default_button and one under confirm_button. bind looks each view up once, and getRoot
 * returns the tree that the inflate overloads built.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.zdfutures.www.R;

/** Default lots (R.layout.H1, QuantityActivity). */
public final class QuantityBinding {
    private final View root;
    public final EditText quantityInput;
    public final TextView fillDefaultButton;
    public final TextView confirmButton;

    private QuantityBinding(View root) {
        this.root = root;
        quantityInput = root.findViewById(R.id.quantity_input);
        fillDefaultButton = root.findViewById(R.id.fill_default_button);
        confirmButton = root.findViewById(R.id.confirm_button);
    }

    public View getRoot() {
        return root;
    }

    public static QuantityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, then adds to parent only on request. A null parent works only
     * while attach is false.
     */
    public static QuantityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.H1, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static QuantityBinding bind(View root) {
        return new QuantityBinding(root);
    }
}
