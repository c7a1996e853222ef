/*
 * Holds the title, time and content TextViews of one message_detail tree, each looked up once when
 * bind wraps a root. The inflate overloads differ only in whether a parent supplies layout params
 * and receives the view.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.zdfutures.www.R;

/** One message (MessageDetailActivity). */
public final class MessageDetailBinding {
    private final View root;
    public final TextView messageTitle;
    public final TextView messageTime;
    public final TextView messageContent;

    private MessageDetailBinding(View root) {
        this.root = root;
        messageTitle = root.findViewById(R.id.message_title);
        messageTime = root.findViewById(R.id.message_time);
        messageContent = root.findViewById(R.id.message_content);
    }

    public View getRoot() {
        return root;
    }

    public static MessageDetailBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attach is true and parent is null, the call throws at addView. When attach is false,
     * the caller places getRoot itself.
     */
    public static MessageDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.message_detail, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MessageDetailBinding bind(View root) {
        return new MessageDetailBinding(root);
    }
}
