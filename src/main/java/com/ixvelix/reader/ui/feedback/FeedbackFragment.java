/*
 * Sends user-written feedback to the backend's feedback endpoint on a background thread and
 * reports the outcome with a toast and a log entry. submitFeedback checks the text, disables the
 * submit button, and collects the session, context and activity on the UI thread. A worker thread
 * then posts the payload built by feedbackPayload with the session token and treats a false
 * success flag as an error. Both the success and the failure path hop back to the UI thread, where
 * they re-enable the button, but only if the view still exists.
 */
package com.ixvelix.reader.ui.feedback;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.ixvelix.reader.core.AppLogger;
import com.ixvelix.reader.core.SessionManager;
import com.ixvelix.reader.core.network.BackendClient;
import com.ixvelix.reader.databinding.FragmentFeedbackBinding;

import java.util.HashMap;
import java.util.Map;

public class FeedbackFragment extends Fragment {
    private FragmentFeedbackBinding binding;
    /**
     * One client per fragment instance, shared by every submission from this screen.
     */
    private final BackendClient backendClient = new BackendClient();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentFeedbackBinding.inflate(inflater, container, false);
        binding.btnSubmitFeedback.setOnClickListener(v -> submitFeedback());
        return binding.getRoot();
    }

    private void submitFeedback() {
        // Input is trimmed, so text made only of whitespace counts as empty and is rejected below.
        String content = binding.editFeedback.getText() == null ? "" : binding.editFeedback.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            toast("请先输入反馈内容");
            return;
        }
        // The button stays disabled until a result arrives, so repeated taps cannot send duplicate
        // requests while one is running; both outcome paths re-enable it.
        binding.btnSubmitFeedback.setEnabled(false);
        // Built on the UI thread while the fragment is attached, because the worker thread must
        // not call requireContext.
        SessionManager session = new SessionManager(requireContext());
        // Captured here as well: the fragment may be detached before the request finishes.
        Context context = requireContext();
        Activity activity = requireActivity();

        new Thread(() -> {
            try {
                JsonObject data = backendClient.request("POST", session.getBaseUrl() + "/api/feedback.php",
                        feedbackPayload(content), session.getToken());
                // A reply that loads but reports failure is turned into an exception, so the
                // server's message reaches the catch block and is logged and shown like a network
                // error.
                if (!data.get("success").getAsBoolean()) {
                    throw new IllegalStateException(data.get("message").getAsString());
                }
                AppLogger.log(context, "feedback", "用户提交反馈成功");
                activity.runOnUiThread(() -> {
                    // Skipped when the view was destroyed while the request ran.
                    if (binding == null || !isAdded()) return;
                    binding.editFeedback.setText("");
                    binding.btnSubmitFeedback.setEnabled(true);
                    toast("反馈已提交，后台控制台底部可以看到");
                });
            } catch (Exception e) {
                // Uses the captured context, so the log entry is written even if the fragment has
                // since been detached.
                AppLogger.log(context, "feedback", "反馈提交失败: " + e.getMessage());
                activity.runOnUiThread(() -> {
                    if (binding == null || !isAdded()) return;
                    binding.btnSubmitFeedback.setEnabled(true);
                    // Exceptions without a message fall back to a generic failure text.
                    toast(e.getMessage() == null ? "反馈提交失败" : e.getMessage());
                });
            }
        }).start();
    }

    /**
     * Builds the form fields for the request: a fixed action name plus the trimmed feedback text.
     */
    private Map<String, String> feedbackPayload(String content) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "feedback");
        map.put("content", content);
        return map;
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
