/*
 * Wraps layout R.layout.a, exposing a token label, the token text and a settings button, each
 * found once by id. inflate builds the tree and bind wraps its root; the binding fills in no text.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.zdfutures.www.R;

/** Device token screen (R.layout.a, DeviceTokenActivity). */
public final class DeviceTokenBinding {
    private final View root;
    public final TextView tokenLabel;
    public final TextView tokenText;
    public final TextView settingsButton;

    private DeviceTokenBinding(View root) {
        this.root = root;
        tokenLabel = root.findViewById(R.id.token_label);
        tokenText = root.findViewById(R.id.token_text);
        // No click listener is set here, so settingsButton does nothing until the caller adds one.
        settingsButton = root.findViewById(R.id.settings_button);
    }

    public View getRoot() {
        return root;
    }

    public static DeviceTokenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DeviceTokenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // attachToRoot is false so inflate returns the layout root; when attach is true, parent
        // must be non-null.
        View root = inflater.inflate(R.layout.a, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DeviceTokenBinding bind(View root) {
        return new DeviceTokenBinding(root);
    }
}
