/*
 * Wraps the R.layout.y tree, with one row and one mark image for each of the follow-system,
 * Chinese and English choices. The factories inflate the layout and pass the root to bind, whose
 * constructor resolves the six views once.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.zdfutures.www.R;

/** Language (R.layout.y, LanguageSelectActivity). */
public final class LanguageSelectBinding {
    private final View root;
    public final LinearLayout itemFollowSystem;
    public final ImageView markFollowSystem;
    public final LinearLayout itemChinese;
    public final ImageView markChinese;
    public final LinearLayout itemEnglish;
    public final ImageView markEnglish;

    private LanguageSelectBinding(View root) {
        this.root = root;
        itemFollowSystem = root.findViewById(R.id.item_follow_system);
        markFollowSystem = root.findViewById(R.id.mark_follow_system);
        itemChinese = root.findViewById(R.id.item_chinese);
        markChinese = root.findViewById(R.id.mark_chinese);
        itemEnglish = root.findViewById(R.id.item_english);
        markEnglish = root.findViewById(R.id.mark_english);
    }

    public View getRoot() {
        return root;
    }

    /**
     * With no parent, LayoutInflater ignores the layout_ attributes of the layout's root element,
     * so the container that later receives getRoot decides its size.
     */
    public static LanguageSelectBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LanguageSelectBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.y, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Inflates nothing. root must already hold the R.layout.y views, and any id it lacks gives a
     * null field.
     */
    public static LanguageSelectBinding bind(View root) {
        return new LanguageSelectBinding(root);
    }
}
