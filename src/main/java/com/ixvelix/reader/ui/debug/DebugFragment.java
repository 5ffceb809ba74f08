/*
 * Shows the app log in a text view when the view is created and re-reads it on the refresh button;
 * the clear button wipes the log through AppLogger and then reloads the view. The binding lives
 * only between onCreateView and onDestroyView.
 */
package com.ixvelix.reader.ui.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixvelix.reader.core.AppLogger;
import com.ixvelix.reader.databinding.FragmentDebugBinding;

public class DebugFragment extends Fragment {
    private FragmentDebugBinding binding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentDebugBinding.inflate(inflater, container, false);
        binding.btnRefreshLog.setOnClickListener(v -> refresh());
        binding.btnClearLog.setOnClickListener(v -> {
            AppLogger.clear(requireContext());
            refresh();
        });
        refresh();
        return binding.getRoot();
    }

    private void refresh() {
        // Replaces the whole text with what AppLogger returns, so each refresh shows the full log.
        binding.textLogs.setText(AppLogger.read(requireContext()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
