/*
 * Holds the download task list and an empty-state text view from the tasks fragment's layout.
 */
package com.ixvelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvelix.reader.R;

public final class FragmentTasksBinding {
    private final View root;
    public final RecyclerView recyclerTasks;
    public final TextView textTaskEmpty;

    FragmentTasksBinding(View root) {
        this.root = root;
        recyclerTasks = root.findViewById(R.id.recycler_tasks);
        textTaskEmpty = root.findViewById(R.id.text_task_empty);
    }

    public static FragmentTasksBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.fragment_tasks, parent, false);
        // The view is inflated with attachToRoot false and added to parent here only when
        // attachToParent is true.
        if (attachToParent) parent.addView(view);
        return new FragmentTasksBinding(view);
    }

    public View getRoot() {
        return root;
    }
}
