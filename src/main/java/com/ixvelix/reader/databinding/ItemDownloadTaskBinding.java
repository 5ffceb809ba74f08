/*
 * Holds the views of one row in the download task list: the title, a meta line, a progress bar
 * with its text, and a stop button. Each inflate makes a new row view and a new binding for it.
 */
package com.ixvelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvelix.reader.R;

public final class ItemDownloadTaskBinding {
    private final View root;
    public final TextView textTaskTitle;
    public final TextView textTaskMeta;
    public final ProgressBar progressTask;
    public final TextView textTaskProgress;
    public final Button btnStopTask;

    ItemDownloadTaskBinding(View root) {
        this.root = root;
        textTaskTitle = root.findViewById(R.id.text_task_title);
        textTaskMeta = root.findViewById(R.id.text_task_meta);
        progressTask = root.findViewById(R.id.progress_task);
        textTaskProgress = root.findViewById(R.id.text_task_progress);
        btnStopTask = root.findViewById(R.id.btn_stop_task);
    }

    public static ItemDownloadTaskBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Row inflation passes the list as parent so that the row's layout params fit it.
        // attachToParent stays false for RecyclerView rows, since the list adds them itself.
        View view = inflater.inflate(R.layout.item_download_task, parent, false);
        if (attachToParent) parent.addView(view);
        return new ItemDownloadTaskBinding(view);
    }

    public View getRoot() {
        return root;
    }
}
