/*
 * First screen of the app. A stored session is sent straight on to MainActivity. Otherwise the
 * user enters credentials, which are posted to the login or register endpoint on a worker thread.
 * On success the returned user id, name and token are saved through SessionManager, and this
 * activity is replaced by MainActivity. On failure both buttons are enabled again and the error is
 * shown in a toast.
 */
package com.ixvelix.reader;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.ixvelix.reader.core.AppLogger;
import com.ixvelix.reader.core.SessionManager;
import com.ixvelix.reader.core.network.BackendClient;
import com.ixvelix.reader.databinding.ActivityLoginBinding;

public class LoginActivity extends AppCompatActivity {
    private ActivityLoginBinding binding;
    private SessionManager sessionManager;
    private final BackendClient backendClient = new BackendClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        sessionManager = new SessionManager(this);

        // The crash hint is checked on every launch, before the session check, so it appears even
        // with a saved session, which then goes on to the main screen once the hint is closed.
        boolean hinted = showCrashHintIfNeeded();
        if (sessionManager.isLoggedIn()) {
            AppLogger.log(this, "auth", "检测到已登录状态，直接进入主页");
            if (!hinted) openMain();
            return;
        }

        String saved = sessionManager.getUsername();
        // Prefills the last stored username, but leaves the field empty when the stored value is
        // the not-logged-in placeholder literal.
        binding.editUsername.setText("未登录".equals(saved) ? "" : saved);
        binding.btnLogin.setOnClickListener(v -> safeSubmit(false));
        binding.btnRegister.setOnClickListener(v -> safeSubmit(true));
    }

    /**
     * Exceptions thrown on the UI thread before the worker starts are logged and shown here, so
     * they do not reach the app-wide handler, which would end the process.
     */
    private void safeSubmit(boolean register) {
        try {
            submit(register);
        } catch (Exception e) {
            AppLogger.logException(this, "auth-click", e);
            toast("按钮点击后发生异常，请到调试页查看日志");
        }
    }

    private void submit(boolean register) {
        String base = sessionManager.getBaseUrl();
        Editable usernameEditable = binding.editUsername.getText();
        Editable passwordEditable = binding.editPassword.getText();
        String username = usernameEditable == null ? "" : usernameEditable.toString().trim();
        // The password is trimmed like the username, so leading or trailing spaces are never sent.
        String password = passwordEditable == null ? "" : passwordEditable.toString().trim();
        // Logged before validation, so empty attempts are recorded too, with the name masked.
        AppLogger.log(this, "auth", (register ? "注册" : "登录") + "请求已发起，用户=" + maskUsername(username));
        if (username.isEmpty() || password.isEmpty()) {
            toast("请把账号和密码填写完整");
            return;
        }
        // Both buttons stay disabled while a request is in flight. They are enabled again only in
        // the failure path, because success finishes the activity.
        binding.btnLogin.setEnabled(false);
        binding.btnRegister.setEnabled(false);
        new Thread(() -> {
            try {
                String url = base + (register ? "/api/register.php" : "/api/login.php");
                AppLogger.log(this, "auth", "请求认证接口: " + (register ? "register" : "login"));
                JsonObject response = backendClient.post(
                        url,
                        backendClient.authPayload(username, password, Build.MANUFACTURER + " " + Build.MODEL)
                );
                // A missing success field counts as failure, and a missing or JSON-null message
                // becomes an empty string.
                boolean success = response.has("success") && response.get("success").getAsBoolean();
                String message = response.has("message") && !response.get("message").isJsonNull() ? response.get("message").getAsString() : "";
                AppLogger.log(this, "auth", "认证接口返回: success=" + success + ", message=" + message);
                if (!success) {
                    // Throwing sends the server's message to the catch below, so it becomes the
                    // toast text.
                    throw new IllegalStateException(message.isEmpty() ? "请求失败，请稍后重试" : message);
                }
                JsonObject data = response.getAsJsonObject("data");
                // If data or any of these fields is absent, the resulting exception also lands in
                // the catch. A null exception message then gives the generic toast.
                sessionManager.saveLogin(
                        data.get("user_id").getAsString(),
                        data.get("username").getAsString(),
                        data.get("token").getAsString()
                );
                AppLogger.log(this, "auth", (register ? "注册成功: " : "登录成功: ") + maskUsername(username));
                runOnUiThread(this::openMain);
            } catch (Exception e) {
                AppLogger.logException(this, "auth-thread", e);
                // View and toast calls must run on the main thread, hence the hop back.
                runOnUiThread(() -> {
                    binding.btnLogin.setEnabled(true);
                    binding.btnRegister.setEnabled(true);
                    toast(e.getMessage() == null ? "请求失败，请查看调试日志" : e.getMessage());
                });
            }
        }).start();
    }

    /**
     * Returns true when the crash dialog was shown, which tells onCreate to leave navigation to
     * the dismiss listener.
     */
    private boolean showCrashHintIfNeeded() {
        String logs = AppLogger.read(this);
        if (!logs.contains("[crash]")) {
            return false;
        }
        new AlertDialog.Builder(this)
                .setTitle("检测到上次异常")
                .setMessage("应用上次运行时记录到崩溃。\n\n请先打开调试页查看日志，再把关键报错发给我继续排查。")
                .setPositiveButton("知道了", null)
                .setOnDismissListener(dialog -> {
                    // Runs on any dismissal, whether by button or back, so a stored session still
                    // moves on to the main screen.
                    if (sessionManager.isLoggedIn()) openMain();
                })
                .show();
        return true;
    }

    private void openMain() {
        AppLogger.log(this, "nav", "准备进入主界面");
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the login screen from the back stack.
        finish();
    }

    /**
     * Examples: "alice" gives "a***e", "ab" gives "a*", "x" gives "x*", and null or empty gives
     * the placeholder literal.
     */
    private String maskUsername(String username) {
        if (username == null || username.isEmpty()) return "空";
        if (username.length() <= 2) return username.charAt(0) + "*";
        return username.substring(0, 1) + "***" + username.substring(username.length() - 1);
    }

    private void toast(String value) {
        Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
    }
}
