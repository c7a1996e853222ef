/*
 * Wraps the inflated log upload layout, keeping the log list and the upload button in final fields
 * resolved once when the binding is created.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.zdfutures.www.R;

/** Log upload (R.layout.T, LogUploadActivity). */
public final class ActivityLogUploadBinding {
    private final View root;
    public final RecyclerView rvLog;
    public final TextView btnUpload;

    /**
     * Both views are looked up by id from the root; an absent id leaves its field null.
     */
    private ActivityLogUploadBinding(View root) {
        this.root = root;
        rvLog = root.findViewById(R.id.rv_log);
        btnUpload = root.findViewById(R.id.btn_upload);
    }

    public View getRoot() {
        return root;
    }

    public static ActivityLogUploadBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root is added to the parent only when attach is true, and inflation itself never
     * attaches, so the view is added exactly once.
     */
    public static ActivityLogUploadBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.T, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityLogUploadBinding bind(View root) {
        return new ActivityLogUploadBinding(root);
    }
}
