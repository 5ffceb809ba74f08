/*
 * Shows the app log next to the live download task list, and sends user feedback to the backend.
 * onCreateView wires the adapter and buttons and loads the log once. The task listener is
 * registered only between onStart and onStop, so DownloadTaskManager updates reach the list only
 * while the fragment is started. Feedback is posted on a plain background thread. Every UI step
 * that runs later, after that thread or a listener callback, first checks that binding is
 * non-null; onDestroyView clears it once the view is gone.
 */
package com.ixvelix.reader.ui.slideshow;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.JsonObject;
import com.ixvelix.reader.core.AppLogger;
import com.ixvelix.reader.core.SessionManager;
import com.ixvelix.reader.core.download.DownloadTaskManager;
import com.ixvelix.reader.core.network.BackendClient;
import com.ixvelix.reader.databinding.FragmentSlideshowBinding;
import com.ixvelix.reader.ui.home.DownloadTaskAdapter;

import java.util.HashMap;
import java.util.Map;

public class SlideshowFragment extends Fragment {

    private FragmentSlideshowBinding binding;
    private DownloadTaskAdapter taskAdapter;
    private final BackendClient backendClient = new BackendClient();
    /**
     * Callbacks are moved to the UI thread. isAdded is tested first because requireActivity throws
     * when the fragment is detached. binding is tested again inside the runnable, since the view
     * may be destroyed before it runs. The empty-state text is visible only for a zero-size list.
     */
    private final DownloadTaskManager.Listener taskListener = tasks -> {
        if (!isAdded() || binding == null) return;
        requireActivity().runOnUiThread(() -> {
            if (binding == null) return;
            taskAdapter.submit(tasks);
            binding.textTaskEmpty.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
        });
    };

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmentSlideshowBinding.inflate(inflater, container, false);
        taskAdapter = new DownloadTaskAdapter(id -> DownloadTaskManager.getInstance().cancel(id));
        binding.recyclerTasks.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.recyclerTasks.setAdapter(taskAdapter);
        binding.btnRefreshLog.setOnClickListener(v -> refresh());
        binding.btnClearLog.setOnClickListener(v -> {
            AppLogger.clear(requireContext());
            refresh();
        });
        binding.btnSubmitFeedback.setOnClickListener(v -> submitFeedback());
        refresh();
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
        // Paired with onStart, so the singleton drops this listener and stops pushing updates once
        // the fragment stops.
        DownloadTaskManager.getInstance().removeListener(taskListener);
    }

    private void submitFeedback() {
        // Null text becomes empty and the rest is trimmed, so input of only spaces is rejected
        // with a toast before any request is made.
        String content = binding.editFeedback.getText() == null ? "" : binding.editFeedback.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            toast("请先输入反馈内容");
            return;
        }
        // Disabled for the whole request so a second tap cannot submit twice; both outcome
        // branches enable it again.
        binding.btnSubmitFeedback.setEnabled(false);
        SessionManager sessionManager = new SessionManager(requireContext());
        // Captured up front: the fragment may be detached before the request finishes
        Context context = requireContext();
        Activity activity = requireActivity();
        new Thread(() -> {
            try {
                JsonObject result = backendClient.request(
                        "POST",
                        sessionManager.getBaseUrl() + "/api/feedback.php",
                        feedbackPayload(content),
                        sessionManager.getToken()
                );
                // A false success flag becomes an exception carrying the server's message, so the
                // catch branch logs it and toasts it like a network error.
                if (!result.get("success").getAsBoolean()) {
                    throw new IllegalStateException(result.get("message").getAsString());
                }
                AppLogger.log(context, "feedback", "用户提交反馈成功");
                activity.runOnUiThread(() -> {
                    if (binding == null || !isAdded()) return;
                    binding.editFeedback.setText("");
                    binding.btnSubmitFeedback.setEnabled(true);
                    toast("反馈已提交");
                });
            } catch (Exception e) {
                AppLogger.log(context, "feedback", "反馈提交失败: " + e.getMessage());
                activity.runOnUiThread(() -> {
                    if (binding == null || !isAdded()) return;
                    binding.btnSubmitFeedback.setEnabled(true);
                    // Falls back to a fixed text when the exception carries no message.
                    toast(e.getMessage() == null ? "反馈提交失败" : e.getMessage());
                });
            }
        }).start();
    }

    private Map<String, String> feedbackPayload(String content) {
        Map<String, String> payload = new HashMap<>();
        payload.put("action", "feedback");
        payload.put("content", content);
        return payload;
    }

    private void refresh() {
        // Replaces the view with the whole current log. It runs on creation, on refresh, and right
        // after clearing, so the emptied log shows.
        binding.textLogs.setText(AppLogger.read(requireContext()));
    }

    private void toast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so pending callbacks see null and skip the destroyed view.
        binding = null;
    }
}
