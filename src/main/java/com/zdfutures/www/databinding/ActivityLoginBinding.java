/*
 * Wraps the inflated login layout, keeping the login name and server boxes, the dropdown icon
 * beside the name, and help and register buttons in final fields found once from the root.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.zdfutures.www.R;

/** Quick login with cached accounts (R.layout.t, LoginActivity). */
public final class ActivityLoginBinding {
    private final View root;
    public final EditText etLoginName;
    public final ImageView btnDropdown;
    public final EditText etServer;
    public final TextView btnHelp;
    public final TextView btnRegister;

    /**
     * The two EditText fields are the only editable views here; the others are display or click
     * targets, and any id missing from the layout gives a null field.
     */
    private ActivityLoginBinding(View root) {
        this.root = root;
        etLoginName = root.findViewById(R.id.et_login_name);
        btnDropdown = root.findViewById(R.id.btn_dropdown);
        etServer = root.findViewById(R.id.et_server);
        btnHelp = root.findViewById(R.id.btn_help);
        btnRegister = root.findViewById(R.id.btn_register);
    }

    public View getRoot() {
        return root;
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToRoot false and then adds the root when attach is true, so attach with
     * a null parent throws NullPointerException.
     */
    public static ActivityLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.t, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityLoginBinding bind(View root) {
        return new ActivityLoginBinding(root);
    }
}
