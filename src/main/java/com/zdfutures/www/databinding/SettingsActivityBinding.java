/*
 * Resolves the six SettingTextView rows of R.layout.m, each under the id of the same name as its
 * field, once when bind wraps the root. The binding holds only these references and the root, and
 * sets nothing on them.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.zdfutures.www.R;
import com.zdfutures.www.view.SettingTextView;

/** Six on/off settings (R.layout.m, SettingsActivity). */
public final class SettingsActivityBinding {
    private final View root;
    public final SettingTextView R2;
    public final SettingTextView S2;
    public final SettingTextView L2;
    public final SettingTextView N2;
    public final SettingTextView O2;
    public final SettingTextView M2;

    private SettingsActivityBinding(View root) {
        this.root = root;
        R2 = root.findViewById(R.id.R2);
        S2 = root.findViewById(R.id.S2);
        L2 = root.findViewById(R.id.L2);
        N2 = root.findViewById(R.id.N2);
        O2 = root.findViewById(R.id.O2);
        M2 = root.findViewById(R.id.M2);
    }

    public View getRoot() {
        return root;
    }

    public static SettingsActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflated detached so that parent only lends layout params, then added when attach is true.
     * That case needs a non-null parent.
     */
    public static SettingsActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.m, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SettingsActivityBinding bind(View root) {
        return new SettingsActivityBinding(root);
    }
}
