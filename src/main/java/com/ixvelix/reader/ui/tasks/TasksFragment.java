/*
 * Lists the current download tasks and lets the user cancel them through DownloadTaskManager. The
 * listener is added in onStart and removed in onStop, so the list updates only while the fragment
 * is started. Each update is posted to the UI thread and dropped if the view has been destroyed,
 * which onDestroyView marks by clearing binding.
 */
package com.ixvelix.reader.ui.tasks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixvelix.reader.core.download.DownloadTaskManager;
import com.ixvelix.reader.databinding.FragmentTasksBinding;
import com.ixvelix.reader.ui.home.DownloadTaskAdapter;

public class TasksFragment extends Fragment {

    private FragmentTasksBinding binding;
    private DownloadTaskAdapter adapter;
    /**
     * requireActivity is reached only after isAdded, because it throws when the fragment is
     * detached; binding is checked again once the runnable runs.
     */
    private final DownloadTaskManager.Listener taskListener = tasks -> {
        if (!isAdded() || binding == null) return;
        requireActivity().runOnUiThread(() -> {
            if (binding == null) return;
            adapter.submit(tasks);
            binding.textTaskEmpty.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
        });
    };

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmentTasksBinding.inflate(inflater, container, false);
        // Cancelling a row passes that task's id straight to the manager singleton.
        adapter = new DownloadTaskAdapter(id -> DownloadTaskManager.getInstance().cancel(id));
        binding.recyclerTasks.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.recyclerTasks.setAdapter(adapter);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        DownloadTaskManager.getInstance().addListener(taskListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        DownloadTaskManager.getInstance().removeListener(taskListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
