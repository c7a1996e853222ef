/*
 * Wraps layout R.layout.J with twelve views found by id. In declaration order they form four
 * groups, each made of a LinearLayout followed by two ImageViews. inflate builds the tree, bind
 * wraps the root, and the constructor resolves every field once, so callers index groups by field
 * rather than by searching the tree.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.zdfutures.www.R;

/** Sound and vibration per notice type (R.layout.J, WarningSettingsActivity). */
public final class ActivityWarningSettingsBinding {
    private final View root;
    public final LinearLayout Y2;
    public final ImageView X2;
    public final ImageView W2;
    public final LinearLayout Q2;
    public final ImageView P2;
    public final ImageView O2;
    public final LinearLayout N2;
    public final ImageView M2;
    public final ImageView L2;
    public final LinearLayout T2;
    public final ImageView S2;
    public final ImageView R2;

    private ActivityWarningSettingsBinding(View root) {
        this.root = root;
        // The four LinearLayouts read ids unlike their names: Y2 reads R.id.d9, Q2 reads R.id.U0,
        // N2 reads R.id.x0 and T2 reads R.id.y3. Each ImageView reads the id that matches its
        // field name. A missing id leaves its field null.
        Y2 = root.findViewById(R.id.d9);
        X2 = root.findViewById(R.id.X2);
        W2 = root.findViewById(R.id.W2);
        Q2 = root.findViewById(R.id.U0);
        P2 = root.findViewById(R.id.P2);
        O2 = root.findViewById(R.id.O2);
        N2 = root.findViewById(R.id.x0);
        M2 = root.findViewById(R.id.M2);
        L2 = root.findViewById(R.id.L2);
        T2 = root.findViewById(R.id.y3);
        S2 = root.findViewById(R.id.S2);
        R2 = root.findViewById(R.id.R2);
    }

    public View getRoot() {
        return root;
    }

    public static ActivityWarningSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityWarningSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // attachToRoot is false so the layout root comes back, and parent only supplies its layout
        // parameters; attach true with a null parent makes addView throw NullPointerException.
        View root = inflater.inflate(R.layout.J, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityWarningSettingsBinding bind(View root) {
        return new ActivityWarningSettingsBinding(root);
    }
}
