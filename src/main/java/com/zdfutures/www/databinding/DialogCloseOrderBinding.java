/*
 * Binds the dialog layout R.layout.dialog_close_order: a quantity label and text, a trigger text,
 * a RadioGroup, a price text and a submit button, each resolved once by id. inflate builds the
 * tree and bind wraps its root.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.zdfutures.www.R;

/** Change of a take-profit/stop-loss pair (R.layout.dialog_close_order): lots, trigger, close type, float loss. */
public final class DialogCloseOrderBinding {
    private final View root;
    /**
     * quantityLabel is declared as a plain View, so without a cast only View methods such as
     * setVisibility are available on it.
     */
    public final View quantityLabel;
    public final TextView quantityText;
    public final TextView triggerText;
    public final RadioGroup radioGroup;
    public final TextView priceText;
    public final TextView btnSubmit;

    private DialogCloseOrderBinding(View root) {
        this.root = root;
        quantityLabel = root.findViewById(R.id.quantity_label);
        quantityText = root.findViewById(R.id.quantity_text);
        triggerText = root.findViewById(R.id.trigger_text);
        // getCheckedRadioButtonId on this group returns -1 while no button is checked, and code
        // that reads the choice has to handle that value.
        radioGroup = root.findViewById(R.id.radio_group);
        priceText = root.findViewById(R.id.price_text);
        btnSubmit = root.findViewById(R.id.btn_submit);
    }

    public View getRoot() {
        return root;
    }

    public static DialogCloseOrderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogCloseOrderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // attach true with a null parent makes addView throw NullPointerException.
        View root = inflater.inflate(R.layout.dialog_close_order, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogCloseOrderBinding bind(View root) {
        return new DialogCloseOrderBinding(root);
    }
}
