/*
 * Wraps the inflated identity verification layout, keeping the user name, the status text and
 * button for the identity card, and those for the bank card as final TextView fields.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.zdfutures.www.R;

/** Identity verification (IdentityVerifyActivity). */
public final class ActivityIdentityVerifyBinding {
    private final View root;
    public final TextView tvUserName;
    public final TextView tvIdCardStatus;
    public final TextView btnIdCard;
    public final TextView tvBankCardStatus;
    public final TextView btnBankCard;

    /**
     * Every field is found once from the root; each button is a TextView, so click handling goes
     * through its listener rather than a Button type.
     */
    private ActivityIdentityVerifyBinding(View root) {
        this.root = root;
        tvUserName = root.findViewById(R.id.tv_user_name);
        tvIdCardStatus = root.findViewById(R.id.tv_id_card_status);
        btnIdCard = root.findViewById(R.id.btn_id_card);
        tvBankCardStatus = root.findViewById(R.id.tv_bank_card_status);
        btnBankCard = root.findViewById(R.id.btn_bank_card);
    }

    public View getRoot() {
        return root;
    }

    public static ActivityIdentityVerifyBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent, when given, only lends layout params during inflation; the root is attached to
     * it only when attach is true, and then parent must not be null.
     */
    public static ActivityIdentityVerifyBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.activity_identity_verify, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityIdentityVerifyBinding bind(View root) {
        return new ActivityIdentityVerifyBinding(root);
    }
}
