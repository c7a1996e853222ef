/*
 * Binds the change-password form: three EditTexts for the old, new and confirm passwords, and a
 * confirm TextView. inflate builds the layout, bind wraps the root, and the constructor resolves
 * each view once by id.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.zdfutures.www.R;

/** Change password (ChangePasswordActivity). */
public final class ChangePasswordBinding {
    private final View root;
    /**
     * The binding does not compare etNewPassword with etConfirmPassword or check any input; any
     * such check is the caller's.
     */
    public final EditText etOldPassword;
    public final EditText etNewPassword;
    public final EditText etConfirmPassword;
    public final TextView btnConfirm;

    private ChangePasswordBinding(View root) {
        this.root = root;
        etOldPassword = root.findViewById(R.id.et_old_password);
        etNewPassword = root.findViewById(R.id.et_new_password);
        etConfirmPassword = root.findViewById(R.id.et_confirm_password);
        btnConfirm = root.findViewById(R.id.btn_confirm);
    }

    public View getRoot() {
        return root;
    }

    public static ChangePasswordBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ChangePasswordBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // The layout is R.layout.activity_change_password, not a name matching the class; attach
        // true needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_change_password, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ChangePasswordBinding bind(View root) {
        return new ChangePasswordBinding(root);
    }
}
