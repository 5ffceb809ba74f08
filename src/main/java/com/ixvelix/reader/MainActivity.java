/*
 * Main screen, reachable only with a stored session; without one it hands over to LoginActivity.
 * It links the toolbar and drawer to a Navigation component controller and shows the username in
 * the drawer header. On start it fetches a bootstrap document in the background. A server version
 * above 1.0.0 produces an update dialog. Otherwise a remote notice is shown once per notice id or
 * text, remembered through SessionManager. The floating button appears only while an update is
 * known, and it reruns the same check in manual mode.
 */
package com.ixvelix.reader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.ixvelix.reader.core.AppLogger;
import com.ixvelix.reader.core.SessionManager;
import com.ixvelix.reader.core.network.BackendClient;
import com.ixvelix.reader.databinding.ActivityMainBinding;

import java.util.HashSet;
import java.util.Set;

public class MainActivity extends AppCompatActivity {

    private AppBarConfiguration appBarConfiguration;
    private ActivityMainBinding binding;
    private SessionManager sessionManager;
    private final BackendClient backendClient = new BackendClient();
    /**
     * Written by the background check and read by the floating button's click listener. A click
     * only reruns the check while this is set.
     */
    private boolean hasVisibleUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        // Checked before inflating, and the early return skips the rest of the setup for a
        // logged-out user.
        if (!sessionManager.isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.appBarMain.toolbar);
        // Hidden until a bootstrap check reports a newer server version.
        binding.appBarMain.fab.setVisibility(View.GONE);
        binding.appBarMain.fab.setOnClickListener(v -> {
            if (hasVisibleUpdate) {
                checkBootstrap(true);
            }
        });
        NavigationView navigationView = binding.navView;
        // In these destinations the toolbar shows the drawer toggle instead of an Up arrow.
        Set<Integer> topLevelDestinations = new HashSet<>();
        topLevelDestinations.add(R.id.nav_home);
        topLevelDestinations.add(R.id.nav_gallery);
        topLevelDestinations.add(R.id.nav_feedback);
        topLevelDestinations.add(R.id.nav_debug);
        appBarConfiguration = new AppBarConfiguration.Builder(topLevelDestinations)
                .setOpenableLayout(binding.drawerLayout)
                .build();
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_content_main);
        if (navHostFragment == null) {
            throw new IllegalStateException("NavHostFragment init failed");
        }
        NavController navController = navHostFragment.getNavController();
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);

        // Both views come from the first header attached to the navigation view.
        TextView headerTitle = navigationView.getHeaderView(0).findViewById(R.id.textView);
        TextView headerSubtitle = navigationView.getHeaderView(0).findViewById(R.id.textView2);
        headerTitle.setText(getString(R.string.app_name));
        headerSubtitle.setText(sessionManager.getUsername());

        // The automatic check runs with manual false: failures are only logged, and each notice
        // appears only once.
        checkBootstrap(false);
    }

    private void checkBootstrap(boolean manual) {
        new Thread(() -> {
            try {
                JsonObject response = backendClient.get(sessionManager.getBaseUrl() + "/api/bootstrap.php", sessionManager.getToken());
                // A missing success or message field ends in an exception too, which the catch
                // below handles the same way.
                if (!response.get("success").getAsBoolean()) {
                    throw new IllegalStateException(response.get("message").getAsString());
                }
                JsonObject data = response.getAsJsonObject("data");
                String notice = optString(data, "notice_title");
                String content = optString(data, "notice_content");
                int noticeId = optInt(data, "notice_id");
                String latestVersion = optString(data, "latest_version");
                String updateContent = optString(data, "update_content");
                String downloadUrl = optString(data, "download_url");
                boolean forceUpdate = optBoolean(data, "force_update");
                // The literal 1.0.0 is the local version, and it must match the one shown in
                // showUpdateDialog.
                boolean newerVersion = isServerVersionNewer(latestVersion, "1.0.0");
                boolean hasNotice = !notice.isEmpty() || !content.isEmpty();
                // A manual check ignores the remembered notice when deciding.
                boolean shouldShowNotice = manual || shouldShowNotice(noticeId, notice, content);
                hasVisibleUpdate = newerVersion;
                runOnUiThread(() -> binding.appBarMain.fab.setVisibility(newerVersion ? View.VISIBLE : View.GONE));
                // An update takes priority over a notice. The notice is not recorded in that case,
                // so a later check can still show it.
                if (newerVersion) {
                    runOnUiThread(() -> showUpdateDialog(latestVersion, updateContent, downloadUrl, forceUpdate));
                } else if (hasNotice && shouldShowNotice) {
                    // Notices without an id are remembered by their text, matching shouldShowNotice
                    sessionManager.setLastNotice(noticeId > 0 ? String.valueOf(noticeId) : notice + "\n" + content);
                    runOnUiThread(() -> showNoticeDialog(notice, content));
                } else if (manual && hasNotice) {
                    runOnUiThread(() -> showNoticeDialog(notice, content));
                } else if (manual) {
                    runOnUiThread(() -> Toast.makeText(this, "当前没有远程公告", Toast.LENGTH_SHORT).show());
                }
            } catch (Exception e) {
                // Only a manual check shows the failure, so the automatic check stays silent apart
                // from the log.
                AppLogger.log(this, "bootstrap", "load bootstrap failed: " + e.getMessage());
                if (manual) runOnUiThread(() -> Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    /**
     * With a positive id, only the id is compared. Example: id 7 with stored "7" returns false.
     * Without an id, title and content joined by a newline are compared, and blank text never
     * shows. Example: empty title and content give "\n", which trims to empty, so the result is
     * false.
     */
    private boolean shouldShowNotice(int noticeId, String title, String content) {
        if (noticeId > 0) {
            return !String.valueOf(noticeId).equals(sessionManager.getLastNotice());
        }
        String noticeFingerprint = title + "\n" + content;
        return !noticeFingerprint.trim().isEmpty() && !noticeFingerprint.equals(sessionManager.getLastNotice());
    }

    private void showNoticeDialog(String title, String content) {
        // The check may end after the activity is closed or recreated; its window is gone then.
        if (isFinishing() || isDestroyed()) return;
        // Title and content are joined by a blank line. Example: title "A" and content "B" give
        // "A\n\nB". When both are empty, the no-notice text is used.
        StringBuilder message = new StringBuilder();
        if (!title.isEmpty()) {
            message.append(title);
        }
        if (!content.isEmpty()) {
            if (message.length() > 0) message.append("\n\n");
            message.append(content);
        }
        if (message.length() == 0) {
            message.append("当前没有远程公告。");
        }
        new AlertDialog.Builder(this)
                .setTitle("远程公告")
                .setMessage(message.toString())
                .setPositiveButton("知道了", null)
                .show();
    }

    /**
     * A forced update gets no dismiss button and cannot be cancelled by back or an outside touch,
     * so the download button is the only way out.
     */
    private void showUpdateDialog(String latestVersion, String updateContent, String downloadUrl, boolean forceUpdate) {
        if (isFinishing() || isDestroyed()) return;
        StringBuilder message = new StringBuilder();
        message.append("当前版本：").append("1.0.0").append("\n");
        message.append("最新版本：").append(latestVersion).append("\n\n");
        message.append(updateContent.isEmpty() ? "服务器发布了新版本。" : updateContent);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("发现新版本")
                .setMessage(message.toString())
                .setPositiveButton("前往下载", (dialog, which) -> openInBrowser(downloadUrl));
        if (!forceUpdate) {
            builder.setNegativeButton("稍后再说", null);
        }
        AlertDialog dialog = builder.create();
        dialog.setCancelable(!forceUpdate);
        dialog.setCanceledOnTouchOutside(!forceUpdate);
        dialog.show();
    }

    private void openInBrowser(String rawUrl) {
        try {
            String url = rawUrl == null ? "" : rawUrl.trim();
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "https://" + url;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The browsable category limits the targets to activities that accept links. When none
            // exists, ActivityNotFoundException triggers the browser toast.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的浏览器", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            AppLogger.log(this, "update", "open browser failed: " + e.getMessage());
            Toast.makeText(this, "下载链接打开失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_tasks) {
            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.nav_host_fragment_content_main);
            if (navHostFragment != null) {
                NavController navController = navHostFragment.getNavController();
                // Navigation happens only when the current destination is not already the tasks
                // screen, so repeated taps do not stack copies of it.
                if (navController.getCurrentDestination() == null || navController.getCurrentDestination().getId() != R.id.nav_tasks) {
                    navController.navigate(R.id.nav_tasks);
                }
                // The item counts as handled whenever the host exists; without a host it falls
                // through to the default handling.
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_content_main);
        if (navHostFragment == null) {
            return super.onSupportNavigateUp();
        }
        NavController navController = navHostFragment.getNavController();
        // navigateUp opens the drawer at a top-level destination and pops the back stack
        // elsewhere. The activity's default is used only when that returns false.
        return NavigationUI.navigateUp(navController, appBarConfiguration)
                || super.onSupportNavigateUp();
    }

    /**
     * Missing or JSON-null keys give an empty string, and values are trimmed. Unlike optInt and
     * optBoolean, there is no catch here, so a value that cannot be read as a string throws into
     * the caller's catch.
     */
    private String optString(JsonObject data, String key) {
        return data != null && data.has(key) && !data.get(key).isJsonNull()
                ? data.get(key).getAsString().trim()
                : "";
    }

    /**
     * Missing or non-numeric values give 0, which shouldShowNotice treats as having no id.
     */
    private int optInt(JsonObject data, String key) {
        try {
            return data != null && data.has(key) ? data.get(key).getAsInt() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Missing or unreadable values give false, so force_update is off unless the server sets it.
     */
    private boolean optBoolean(JsonObject data, String key) {
        try {
            return data != null && data.has(key) && data.get(key).getAsBoolean();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Parts are compared numerically left to right, and a missing part counts as 0. Example: "1.2"
     * against "1.0.0" compares 1 with 1, then 2 with 0, and returns true. "1.0" against "1.0.0" is
     * equal throughout and returns false.
     */
    private boolean isServerVersionNewer(String serverVersion, String localVersion) {
        if (serverVersion == null || serverVersion.isEmpty()) {
            return false;
        }
        String[] serverParts = serverVersion.split("\\.");
        String[] localParts = localVersion.split("\\.");
        int length = Math.max(serverParts.length, localParts.length);
        for (int index = 0; index < length; index++) {
            int serverPart = index < serverParts.length ? parseVersionPart(serverParts[index]) : 0;
            int localPart = index < localParts.length ? parseVersionPart(localParts[index]) : 0;
            if (serverPart > localPart) return true;
            if (serverPart < localPart) return false;
        }
        return false;
    }

    /**
     * Non-digits are stripped first, so "2-beta" reads as 2. A part with no digits, or one too
     * large for an int, reads as 0.
     */
    private int parseVersionPart(String part) {
        try {
            return Integer.parseInt(part.replaceAll("[^0-9]", ""));
        } catch (Exception e) {
            return 0;
        }
    }
}
