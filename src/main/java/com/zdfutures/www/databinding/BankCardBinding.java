/*
 * Binds the bank-card form: one TextView for the real name, five EditTexts for the card number,
 * the bank name and three branch levels, and a submit TextView. inflate builds R.layout.bank_card,
 * bind wraps the root, and the constructor resolves each view once by id.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.zdfutures.www.R;

/** Bank card binding (BankCardBindActivity). */
public final class BankCardBinding {
    private final View root;
    public final TextView realNameText;
    /**
     * The binding neither reads nor checks what is typed, so empty or malformed card, bank or
     * branch entries come back from getText() as they are, and any checking happens in the caller.
     */
    public final EditText bankCardInput;
    public final EditText bankNameInput;
    public final EditText branchFirstInput;
    public final EditText branchSecondInput;
    public final EditText branchThirdInput;
    public final TextView submitButton;

    private BankCardBinding(View root) {
        this.root = root;
        realNameText = root.findViewById(R.id.real_name_text);
        bankCardInput = root.findViewById(R.id.bank_card_input);
        bankNameInput = root.findViewById(R.id.bank_name_input);
        branchFirstInput = root.findViewById(R.id.branch_first_input);
        branchSecondInput = root.findViewById(R.id.branch_second_input);
        branchThirdInput = root.findViewById(R.id.branch_third_input);
        submitButton = root.findViewById(R.id.submit_button);
    }

    public View getRoot() {
        return root;
    }

    public static BankCardBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BankCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // The layout name differs from the class name's prefix; this inflates R.layout.bank_card
        // with attachToRoot false, so the layout root comes back.
        View root = inflater.inflate(R.layout.bank_card, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static BankCardBinding bind(View root) {
        return new BankCardBinding(root);
    }
}
