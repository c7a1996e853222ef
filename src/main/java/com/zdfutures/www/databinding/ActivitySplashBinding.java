/*
 * Wraps the start-screen layout and its single status TextView, which is found once by id. The
 * one-argument inflate passes a null parent, so the root gets no parent layout parameters until it
 * is attached, for example through setContentView.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.zdfutures.www.R;

/** Start screen (R.layout.activity_splash): status line. */
public final class ActivitySplashBinding {
    private final View root;
    public final TextView textView;

    private ActivitySplashBinding(View root) {
        this.root = root;
        textView = root.findViewById(R.id.text_view);
    }

    public View getRoot() {
        return root;
    }

    public static ActivitySplashBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivitySplashBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // attachToRoot is false so the layout's own root comes back for bind.
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivitySplashBinding bind(View root) {
        return new ActivitySplashBinding(root);
    }
}
