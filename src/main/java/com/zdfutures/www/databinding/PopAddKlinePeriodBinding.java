/*
 * Wraps the pop_add_kline_period tree: a type label, an EditText for the period and cancel and
 * confirm TextViews. bind resolves the four views once, and getRoot hands the tree back for
 * display.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.zdfutures.www.R;

/** Content of AddKlinePeriodPopWindow. */
public final class PopAddKlinePeriodBinding {
    private final View root;
    public final TextView typeText;
    /**
     * This is the only editable field here. The two buttons are plain TextViews, so a click on
     * them does something only once a listener is set.
     */
    public final EditText etPeriod;
    public final TextView cancelButton;
    public final TextView confirmButton;

    private PopAddKlinePeriodBinding(View root) {
        this.root = root;
        typeText = root.findViewById(R.id.type_text);
        etPeriod = root.findViewById(R.id.et_period);
        cancelButton = root.findViewById(R.id.cancel_button);
        confirmButton = root.findViewById(R.id.confirm_button);
    }

    public View getRoot() {
        return root;
    }

    public static PopAddKlinePeriodBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root is added to parent only when attach is true, and parent must then be non-null.
     */
    public static PopAddKlinePeriodBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.pop_add_kline_period, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PopAddKlinePeriodBinding bind(View root) {
        return new PopAddKlinePeriodBinding(root);
    }
}
