package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.zdfutures.www.R;

/** Close-position dialog (CloseOrderDialog). */
public final class DialogCloseOrderBinding {
    private final View root;
    public final TextView quantityLabel;
    public final TextView quantityText;
    public final TextView volumeInput;
    public final RadioGroup radioGroup;
    public final TextView triggerText;
    public final TextView triggerPriceInput;
    public final TextView priceText;
    public final TextView floatLossInput;

    private DialogCloseOrderBinding(View root) {
        this.root = root;
        quantityLabel = root.findViewById(R.id.quantity_label);
        quantityText = root.findViewById(R.id.quantity_text);
        volumeInput = root.findViewById(R.id.volume_input);
        radioGroup = root.findViewById(R.id.radio_group);
        triggerText = root.findViewById(R.id.trigger_text);
        triggerPriceInput = root.findViewById(R.id.trigger_price_input);
        priceText = root.findViewById(R.id.price_text);
        floatLossInput = root.findViewById(R.id.float_loss_input);
    }

    public View getRoot() {
        return root;
    }

    public static DialogCloseOrderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogCloseOrderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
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
