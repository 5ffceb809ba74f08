/*
 * Adapts a list of download task snapshots to RecyclerView rows that show title, source and
 * status, progress, and a stop button. The owner pushes fresh snapshot lists through submit, and
 * stop taps go back to the owner by task id through ActionListener.
 */
package com.ixvelix.reader.ui.home;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvelix.reader.core.download.DownloadTaskManager;
import com.ixvelix.reader.databinding.ItemDownloadTaskBinding;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskAdapter extends RecyclerView.Adapter<DownloadTaskAdapter.Holder> {
    public interface ActionListener {
        void onStop(long taskId);
    }

    /**
     * Private copy of the last submitted snapshots; later changes to the caller's list do not
     * affect it.
     */
    private final List<DownloadTaskManager.TaskSnapshot> items = new ArrayList<>();
    private final ActionListener listener;

    public DownloadTaskAdapter(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the whole list and rebinds every row, with no item-level diffing.
     */
    public void submit(List<DownloadTaskManager.TaskSnapshot> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(ItemDownloadTaskBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DownloadTaskManager.TaskSnapshot item = items.get(position);
        holder.binding.textTaskTitle.setText(item.title);
        holder.binding.textTaskMeta.setText(item.source + " · " + item.status);
        // The same progress value drives both the bar and the label, e.g. 42 gives a bar at 42 and
        // the text "42%".
        holder.binding.progressTask.setProgress(item.progress);
        holder.binding.textTaskProgress.setText(item.progress + "%");
        // Finished or stopped tasks keep a visible but disabled stop button.
        holder.binding.btnStopTask.setEnabled(item.active);
        // The listener captures the id of the snapshot bound to this row, so a recycled row
        // reports the task it currently shows.
        holder.binding.btnStopTask.setOnClickListener(v -> listener.onStop(item.id));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ItemDownloadTaskBinding binding;

        Holder(@NonNull ItemDownloadTaskBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
