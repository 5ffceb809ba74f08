/*
 * Provides a settings screen with a debug switch, a download-thread count and a logout button, all
 * read from and written to a SessionManager. The switch writes through to the session immediately,
 * while the thread count is stored only when the save button is pressed. Logging out clears the
 * session, opens the login screen and closes the current activity.
 */
package com.ixvelix.reader.ui.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixvelix.reader.LoginActivity;
import com.ixvelix.reader.core.SessionManager;
import com.ixvelix.reader.databinding.FragmentGalleryBinding;

public class GalleryFragment extends Fragment {
    private FragmentGalleryBinding binding;
    private SessionManager sessionManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentGalleryBinding.inflate(inflater, container, false);
        sessionManager = new SessionManager(requireContext());

        // The stored state is applied before the listener is attached, so filling in the initial
        // value does not write it back.
        binding.switchDebug.setChecked(sessionManager.isDebugEnabled());
        binding.editDownloadThreads.setText(String.valueOf(sessionManager.getDownloadThreads()));
        binding.switchDebug.setOnCheckedChangeListener((buttonView, isChecked) -> sessionManager.setDebugEnabled(isChecked));

        binding.btnSave.setOnClickListener(v -> saveSettings());

        binding.btnLogout.setOnClickListener(v -> {
            sessionManager.logout();
            startActivity(new Intent(requireContext(), LoginActivity.class));
            // Finishing the host activity keeps the back button from returning to the logged-in
            // screens.
            requireActivity().finish();
        });

        return binding.getRoot();
    }

    private void saveSettings() {
        try {
            String rawValue = binding.editDownloadThreads.getText() == null
                    ? ""
                    : binding.editDownloadThreads.getText().toString().trim();
            // An empty field keeps the current stored count. Text such as "abc" makes parseInt
            // throw, which falls through to the error toast, and surrounding spaces are already
            // trimmed, so " 4 " stores 4.
            int threads = TextUtils.isEmpty(rawValue) ? sessionManager.getDownloadThreads() : Integer.parseInt(rawValue);
            sessionManager.setDownloadThreads(threads);
            // Re-reads the stored value rather than echoing the input, so the field shows whatever
            // the session actually kept after the write.
            binding.editDownloadThreads.setText(String.valueOf(sessionManager.getDownloadThreads()));
            toast("设置已保存");
        } catch (Exception e) {
            toast("线程数请输入大于 0 的数字");
        }
    }

    private void toast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
