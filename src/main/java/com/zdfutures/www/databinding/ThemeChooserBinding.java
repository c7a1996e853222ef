/*
 * Binds the theme_chooser tree's six theme views, each field named after the number in its id. The
 * fields are kept as plain View, so any view type under those ids fits. The factories inflate the
 * layout, add it to parent when asked and hand the root to bind.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.zdfutures.www.R;

/** Theme colours (ThemeChooserActivity). */
public final class ThemeChooserBinding {
    private final View root;
    public final View themeView0;
    public final View themeView1;
    public final View themeView3;
    public final View themeView4;
    public final View themeView5;
    public final View themeView6;

    /**
     * Each field is found by the id with the same number. A lookup that finds nothing leaves that
     * field null, and the constructor makes no check.
     */
    private ThemeChooserBinding(View root) {
        this.root = root;
        themeView0 = root.findViewById(R.id.theme_view_0);
        themeView1 = root.findViewById(R.id.theme_view_1);
        themeView3 = root.findViewById(R.id.theme_view_3);
        themeView4 = root.findViewById(R.id.theme_view_4);
        themeView5 = root.findViewById(R.id.theme_view_5);
        themeView6 = root.findViewById(R.id.theme_view_6);
    }

    public View getRoot() {
        return root;
    }

    public static ThemeChooserBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ThemeChooserBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.theme_chooser, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ThemeChooserBinding bind(View root) {
        return new ThemeChooserBinding(root);
    }
}
