/*
 * Wraps the inflated add-or-edit price warning layout: the back icon, title and top submit button;
 * a contract picker row; four threshold rows; a remark box; and a bottom submit bar, all as final
 * fields found once from the root.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zdfutures.www.R;

/** Add or edit a price warning (PriceWarningActivity). */
public final class ActivityPriceWarningBinding {
    /**
     * Each threshold is held as a LinearLayout row plus a TextView inside it, so the row can take
     * the tap while the text view shows the value; only etRemark is an EditText, so threshold
     * values are not typed straight into these text views.
     */
    private final View root;
    public final ImageView ivBack;
    public final TextView tvTitle;
    public final TextView tvTopSubmit;
    public final LinearLayout layoutContractSelect;
    public final TextView tvContractName;
    public final LinearLayout layoutUpPrice;
    public final TextView tvUpPrice;
    public final LinearLayout layoutDownPrice;
    public final TextView tvDownPrice;
    public final LinearLayout layoutUpGain;
    public final TextView tvUpGain;
    public final LinearLayout layoutDownGain;
    public final TextView tvDownGain;
    public final LinearLayout layoutRemark;
    public final EditText etRemark;
    public final LinearLayout layoutBottom;
    public final TextView tvSubmit;

    /**
     * Lookups run once here; the top and bottom submit buttons are distinct fields, so each needs
     * its own listener, and an id missing from the layout yields a null field.
     */
    private ActivityPriceWarningBinding(View root) {
        this.root = root;
        ivBack = root.findViewById(R.id.iv_back);
        tvTitle = root.findViewById(R.id.tv_title);
        tvTopSubmit = root.findViewById(R.id.tv_top_submit);
        layoutContractSelect = root.findViewById(R.id.layout_contract_select);
        tvContractName = root.findViewById(R.id.tv_contract_name);
        layoutUpPrice = root.findViewById(R.id.layout_up_price);
        tvUpPrice = root.findViewById(R.id.tv_up_price);
        layoutDownPrice = root.findViewById(R.id.layout_down_price);
        tvDownPrice = root.findViewById(R.id.tv_down_price);
        layoutUpGain = root.findViewById(R.id.layout_up_gain);
        tvUpGain = root.findViewById(R.id.tv_up_gain);
        layoutDownGain = root.findViewById(R.id.layout_down_gain);
        tvDownGain = root.findViewById(R.id.tv_down_gain);
        layoutRemark = root.findViewById(R.id.layout_remark);
        etRemark = root.findViewById(R.id.et_remark);
        layoutBottom = root.findViewById(R.id.layout_bottom);
        tvSubmit = root.findViewById(R.id.tv_submit);
    }

    public View getRoot() {
        return root;
    }

    public static ActivityPriceWarningBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates detached, then adds the root to the parent only when attach is true; attach with a
     * null parent throws NullPointerException.
     */
    public static ActivityPriceWarningBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.activity_price_warning, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityPriceWarningBinding bind(View root) {
        return new ActivityPriceWarningBinding(root);
    }
}
