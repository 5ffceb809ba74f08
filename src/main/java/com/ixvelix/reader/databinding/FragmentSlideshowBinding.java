/*
 * Holds one layout that combines three groups: the log view with its refresh and clear buttons,
 * the download task list with an empty-state text view, and the feedback field with its submit
 * button.
 */
package com.ixvelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvelix.reader.R;

public final class FragmentSlideshowBinding {
    private final View root;
    public final TextView textLogs;
    public final Button btnRefreshLog;
    public final Button btnClearLog;
    public final RecyclerView recyclerTasks;
    public final TextView textTaskEmpty;
    public final EditText editFeedback;
    public final Button btnSubmitFeedback;

    FragmentSlideshowBinding(View root) {
        this.root = root;
        textLogs = root.findViewById(R.id.text_logs);
        btnRefreshLog = root.findViewById(R.id.btn_refresh_log);
        btnClearLog = root.findViewById(R.id.btn_clear_log);
        // The task list needs a layout manager and adapter set by the caller, and the empty-state
        // text is a separate view.
        recyclerTasks = root.findViewById(R.id.recycler_tasks);
        textTaskEmpty = root.findViewById(R.id.text_task_empty);
        editFeedback = root.findViewById(R.id.edit_feedback);
        btnSubmitFeedback = root.findViewById(R.id.btn_submit_feedback);
    }

    public static FragmentSlideshowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.fragment_slideshow, parent, false);
        // Attached only when asked.
        if (attachToParent) parent.addView(view);
        return new FragmentSlideshowBinding(view);
    }

    public View getRoot() {
        return root;
    }
}
