/*
 * Wraps one private SharedPreferences file named "session", which holds the login (user id, name
 * and token) and the user's settings; the backend address comes from resources instead. Being
 * logged in means only that a non-empty token is stored. Every write goes through apply(), so
 * later reads see the change at once while it reaches disk in the background.
 */
package com.ixvelix.reader.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvelix.reader.R;

/**
 * The login session and the app's settings, kept in SharedPreferences.
 */
public class SessionManager {
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_LAST_NOTICE = "last_notice";
    private static final String KEY_DEBUG = "debug_enabled";
    private static final String KEY_THREADS = "download_threads";
    private static final int DEFAULT_THREADS = 3;

    private final Context context;
    private final SharedPreferences prefs;

    public SessionManager(Context context) {
        // The application context is kept, so a SessionManager made from an activity does not hold
        // on to that activity.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public void saveLogin(String userId, String username, String token) {
        prefs.edit().putString(KEY_USER_ID, userId).putString(KEY_USERNAME, username).putString(KEY_TOKEN, token).apply();
    }

    public boolean isLoggedIn() {
        return !getToken().isEmpty();
    }

    public String getToken() {
        return prefs.getString(KEY_TOKEN, "");
    }

    public String getUsername() {
        // This fixed default text is returned only when no name was ever saved; after logout the
        // last name stays.
        return prefs.getString(KEY_USERNAME, "未登录");
    }

    /** The name stays, so the login form can prefill it. */
    public void logout() {
        prefs.edit().remove(KEY_USER_ID).remove(KEY_TOKEN).apply();
    }

    /** The backend's address is a resource of the app: the backend stand-in on this machine. */
    public String getBaseUrl() {
        return context.getString(R.string.backend_base_url);
    }

    public String getLastNotice() {
        return prefs.getString(KEY_LAST_NOTICE, "");
    }

    public void setLastNotice(String notice) {
        prefs.edit().putString(KEY_LAST_NOTICE, notice).apply();
    }

    public boolean isDebugEnabled() {
        return prefs.getBoolean(KEY_DEBUG, false);
    }

    public void setDebugEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_DEBUG, enabled).apply();
    }

    public int getDownloadThreads() {
        // Sizes the chapter thread pool of each download, and is 3 until set.
        return prefs.getInt(KEY_THREADS, DEFAULT_THREADS);
    }

    public void setDownloadThreads(int threads) {
        // Zero or less would be refused later by the fixed thread pool, so it is refused here
        // instead.
        if (threads < 1) {
            throw new IllegalArgumentException("threads must be at least 1");
        }
        prefs.edit().putInt(KEY_THREADS, threads).apply();
    }
}
