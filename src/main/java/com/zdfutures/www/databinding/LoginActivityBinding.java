/*
 * Gives typed access to the views of R.layout.z: text fields, image views, a check box and several
 * text views. The constructor looks each view up once by id. Several fields are named differently
 * from their ids: V2 is O6, R2 is k3, U2 is Z4, Q2 is u6, T2 is M2 and M2 is btn_help. Code that
 * matches a clicked view's id must therefore use the id, not the field name.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.zdfutures.www.R;

/** Password login (R.layout.z, LoginActivity2); the clickable fields carry the ids its onClick compares. */
public final class LoginActivityBinding {
    private final View root;
    public final TextView W2;
    public final TextView L2;
    public final TextView V2;
    public final EditText O2;
    public final ImageView K2;
    public final EditText P2;
    public final EditText S2;
    public final ImageView R2;
    /** The captcha image (the refresh target R2). */
    public final ImageView image;
    public final CheckBox N2;
    public final TextView U2;
    public final TextView Q2;
    public final TextView T2;
    public final TextView M2;

    private LoginActivityBinding(View root) {
        this.root = root;
        W2 = root.findViewById(R.id.W2);
        L2 = root.findViewById(R.id.L2);
        V2 = root.findViewById(R.id.O6);
        O2 = root.findViewById(R.id.O2);
        K2 = root.findViewById(R.id.K2);
        P2 = root.findViewById(R.id.P2);
        S2 = root.findViewById(R.id.S2);
        R2 = root.findViewById(R.id.k3);
        // image and R2 point to the same ImageView object, so a change made through either field
        // is seen through the other.
        image = R2;
        N2 = root.findViewById(R.id.N2);
        U2 = root.findViewById(R.id.Z4);
        Q2 = root.findViewById(R.id.u6);
        T2 = root.findViewById(R.id.M2);
        M2 = root.findViewById(R.id.btn_help);
    }

    public View getRoot() {
        return root;
    }

    public static LoginActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LoginActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // Inflated detached from parent. When attach is true the root is added afterwards, so
        // parent must then be non-null or addView throws.
        View root = inflater.inflate(R.layout.z, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LoginActivityBinding bind(View root) {
        return new LoginActivityBinding(root);
    }
}
