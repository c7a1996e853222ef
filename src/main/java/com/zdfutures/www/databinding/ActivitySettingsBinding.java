/*
 * Gives typed handles to the views of settings layout R.layout.N. inflate turns the layout into
 * views, bind passes the root to the private constructor, and the constructor resolves each field
 * once with findViewById, so callers read fields instead of searching the tree again. Seven fields
 * are SettingTextView, one is a LinearLayout and the other twenty-four are TextView.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zdfutures.www.R;
import com.zdfutures.www.view.SettingTextView;

/** Settings list (R.layout.N, SettingsActivity2); the clickable rows carry the ids its onClick compares. */
public final class ActivitySettingsBinding {
    private final View root;
    public final SettingTextView Z2;
    public final SettingTextView a3;
    public final SettingTextView c3;
    public final LinearLayout T2;
    public final SettingTextView U2;
    public final SettingTextView f3;
    public final SettingTextView l3;
    public final SettingTextView n3;
    public final TextView Y2;
    public final TextView W2;
    public final TextView P2;
    public final TextView h3;
    public final TextView L2;
    public final TextView X2;
    public final TextView o3;
    public final TextView N2;
    public final TextView O2;
    public final TextView j3;
    public final TextView d3;
    public final TextView Q2;
    public final TextView q3;
    public final TextView e3;
    public final TextView g3;
    public final TextView R2;
    public final TextView m3;
    public final TextView k3;
    public final TextView i3;
    public final TextView V2;
    public final TextView S2;
    public final TextView r3;
    public final TextView M2;
    public final TextView b3;

    /**
     * A lookup returns null when the layout has no view with that id, and the field then stays
     * null for the life of the binding. Each field's declared type must match the view class in
     * the layout, or the assignment's implicit cast throws ClassCastException.
     */
    private ActivitySettingsBinding(View root) {
        this.root = root;
        Z2 = root.findViewById(R.id.Z2);
        a3 = root.findViewById(R.id.a3);
        c3 = root.findViewById(R.id.c3);
        T2 = root.findViewById(R.id.T2);
        U2 = root.findViewById(R.id.U2);
        f3 = root.findViewById(R.id.f3);
        l3 = root.findViewById(R.id.l3);
        // From this line on, field names and the ids they read differ. n3 reads R.id.theme_switch,
        // W2 reads R.id.n3 and Y2 reads R.id.S3, so when the layout changes, find the field by its
        // id, not by its name.
        n3 = root.findViewById(R.id.theme_switch);
        Y2 = root.findViewById(R.id.S3);
        W2 = root.findViewById(R.id.n3);
        P2 = root.findViewById(R.id.q1);
        h3 = root.findViewById(R.id.o3);
        L2 = root.findViewById(R.id.h6);
        X2 = root.findViewById(R.id.K0);
        o3 = root.findViewById(R.id.M7);
        N2 = root.findViewById(R.id.c1);
        O2 = root.findViewById(R.id.e1);
        j3 = root.findViewById(R.id.A6);
        d3 = root.findViewById(R.id.A5);
        Q2 = root.findViewById(R.id.t1);
        q3 = root.findViewById(R.id.Z7);
        e3 = root.findViewById(R.id.B5);
        g3 = root.findViewById(R.id.Y5);
        R2 = root.findViewById(R.id.H1);
        m3 = root.findViewById(R.id.k7);
        k3 = root.findViewById(R.id.H6);
        i3 = root.findViewById(R.id.x6);
        V2 = root.findViewById(R.id.L2);
        S2 = root.findViewById(R.id.c4);
        r3 = root.findViewById(R.id.E2);
        M2 = root.findViewById(R.id.B8);
        b3 = root.findViewById(R.id.b3);
    }

    public View getRoot() {
        return root;
    }

    public static ActivitySettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivitySettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // attachToRoot is false so the inflater returns the layout's own root rather than parent,
        // while parent still supplies the root's layout parameters. When attach is true, parent
        // must not be null, or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.N, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivitySettingsBinding bind(View root) {
        return new ActivitySettingsBinding(root);
    }
}
