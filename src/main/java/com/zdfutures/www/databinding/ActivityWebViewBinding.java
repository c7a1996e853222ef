/*
 * Wraps R.layout.activity_web_view and exposes its WebView, found once by id. The binding loads no
 * page and sets no WebView options; all of that is left to the caller.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.zdfutures.www.R;

/** Web page (WebViewActivity). */
public final class ActivityWebViewBinding {
    private final View root;
    public final WebView webView;

    private ActivityWebViewBinding(View root) {
        this.root = root;
        webView = root.findViewById(R.id.web_view);
    }

    public View getRoot() {
        return root;
    }

    public static ActivityWebViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityWebViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // attachToRoot is false so inflate returns the layout root; when attach is true, parent
        // must be non-null.
        View root = inflater.inflate(R.layout.activity_web_view, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityWebViewBinding bind(View root) {
        return new ActivityWebViewBinding(root);
    }
}
