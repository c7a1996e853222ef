/*
 * Gives typed access to the 23 views of the pop_condition tree: title and contract rows, the
 * direction and validity radio groups, the input rows, the stop switch and the close and confirm
 * buttons. Each field name is the camel-case form of its id, and the constructor resolves every
 * one once. The inflate overloads build the tree and hand its root to bind.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.zdfutures.www.R;

/** Content of ConditionPopWindow: five input boxes (0 lots, 1 trigger price, 2 order price, 3 take-profit, 4 stop-loss). */
public final class PopConditionBinding {
    private final View root;
    public final TextView titleText;
    public final TextView triggerPriceType;
    public final LinearLayout t3;
    public final TextView tvContractName;
    public final TextView tvLastPrice;
    public final LinearLayout s3;
    /**
     * A RadioGroup, so the chosen button is read with getCheckedRadioButtonId, which returns -1
     * while none is checked. validityGroup is read the same way.
     */
    public final RadioGroup directionGroup;
    public final TextView tvDirection;
    public final TextView Q2;
    /**
     * Each input has a LinearLayout box field beside its TextView field, giving one handle on the
     * box and another on the value.
     */
    public final LinearLayout quantityBox;
    /**
     * The inputs are typed TextView, so code that uses these fields gets getText and setText. Any
     * EditText-only method needs a cast.
     */
    public final TextView volumeInput;
    public final LinearLayout triggerPriceBox;
    public final TextView triggerPriceInput;
    public final LinearLayout orderPriceBox;
    public final TextView orderPriceInput;
    /**
     * A CheckBox, so its state is the boolean from isChecked, held apart from the stop-profit and
     * stop-loss text.
     */
    public final CheckBox stopSwitch;
    public final LinearLayout stopProfitBox;
    public final TextView stopProfitInput;
    public final LinearLayout stopLossBox;
    public final TextView stopLossInput;
    public final RadioGroup validityGroup;
    public final TextView closeButton;
    public final TextView confirmButton;

    private PopConditionBinding(View root) {
        this.root = root;
        titleText = root.findViewById(R.id.title_text);
        triggerPriceType = root.findViewById(R.id.trigger_price_type);
        t3 = root.findViewById(R.id.t3);
        tvContractName = root.findViewById(R.id.tv_contract_name);
        tvLastPrice = root.findViewById(R.id.tv_last_price);
        s3 = root.findViewById(R.id.s3);
        directionGroup = root.findViewById(R.id.direction_group);
        tvDirection = root.findViewById(R.id.tv_direction);
        Q2 = root.findViewById(R.id.Q2);
        quantityBox = root.findViewById(R.id.quantity_box);
        volumeInput = root.findViewById(R.id.volume_input);
        triggerPriceBox = root.findViewById(R.id.trigger_price_box);
        triggerPriceInput = root.findViewById(R.id.trigger_price_input);
        orderPriceBox = root.findViewById(R.id.order_price_box);
        orderPriceInput = root.findViewById(R.id.order_price_input);
        stopSwitch = root.findViewById(R.id.stop_switch);
        stopProfitBox = root.findViewById(R.id.stop_profit_box);
        stopProfitInput = root.findViewById(R.id.stop_profit_input);
        stopLossBox = root.findViewById(R.id.stop_loss_box);
        stopLossInput = root.findViewById(R.id.stop_loss_input);
        validityGroup = root.findViewById(R.id.validity_group);
        closeButton = root.findViewById(R.id.close_button);
        confirmButton = root.findViewById(R.id.confirm_button);
    }

    public View getRoot() {
        return root;
    }

    public static PopConditionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflated detached, then added to parent only when attach is true, which needs a non-null
     * parent.
     */
    public static PopConditionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.pop_condition, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * No checks are made. Any of the 23 ids missing from root leaves its field null.
     */
    public static PopConditionBinding bind(View root) {
        return new PopConditionBinding(root);
    }
}
