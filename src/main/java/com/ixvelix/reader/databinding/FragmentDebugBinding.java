/*
 * Holds the log text and its refresh and clear buttons from the debug fragment's layout.
 */
package com.ixvelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvelix.reader.R;

public final class FragmentDebugBinding {
    private final View root;
    public final TextView textLogs;
    public final Button btnRefreshLog;
    public final Button btnClearLog;

    FragmentDebugBinding(View root) {
        this.root = root;
        textLogs = root.findViewById(R.id.text_logs);
        btnRefreshLog = root.findViewById(R.id.btn_refresh_log);
        btnClearLog = root.findViewById(R.id.btn_clear_log);
    }

    public static FragmentDebugBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed so that the root's layout_ attributes are resolved, but the view is
        // added to it only when attachToParent is true; otherwise the caller must add it.
        View view = inflater.inflate(R.layout.fragment_debug, parent, false);
        if (attachToParent) parent.addView(view);
        return new FragmentDebugBinding(view);
    }

    public View getRoot() {
        return root;
    }
}
