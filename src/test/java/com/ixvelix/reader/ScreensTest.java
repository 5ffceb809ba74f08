/*
 * Tests the screens reached from the drawer other than search: settings, logout, feedback, the
 * debug log with its crash hint, and the slideshow summary. Within a test, one logged-in main
 * activity is shared; open creates it on its first call, then switches the drawer destination and
 * returns the fragment's view. The feedback tests check the list the backend recorded, and one of
 * them holds the backend so the screen is left while its request is still open.
 */
package com.ixvelix.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvelix.reader.core.AppLogger;
import com.ixvelix.reader.core.download.DownloadTaskManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;

/** Settings, feedback, the debug log with the crash hint, and the slideshow screen. */
public class ScreensTest extends AppTest {
    /**
     * JUnit makes a new instance for each test, so these fields start null and each test logs in
     * its own user.
     */
    private String user;
    private MainActivity activity;

    private View open(int destination) throws Exception {
        if (activity == null) {
            user = login();
            activity = MainActivityTest.start();
        }
        return MainActivityTest.open(activity, destination).requireView();
    }

    private static void type(View screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    @Test
    public void settingsAreKeptAndABadThreadCountIsRefused() throws Exception {
        View settings = open(R.id.nav_gallery);
        // The click flips the switch from its starting state, and the reload below expects it to
        // be on.
        settings.findViewById(R.id.switch_debug).performClick();
        type(settings, R.id.edit_download_threads, "4");
        settings.findViewById(R.id.btn_save).performClick();
        assertEquals("设置已保存", ShadowToast.getTextOfLatestToast());
        // Zero and non-numeric text are both refused with the same toast. The reload shows that
        // the stored value is still the 4 saved before.
        for (String bad : new String[]{"0", "abc"}) {
            type(settings, R.id.edit_download_threads, bad);
            settings.findViewById(R.id.btn_save).performClick();
            assertEquals("线程数请输入大于 0 的数字", ShadowToast.getTextOfLatestToast());
        }
        // Going home and back builds the settings screen again, so the values checked below come
        // from storage and not from the old widgets.
        open(R.id.nav_home);
        settings = open(R.id.nav_gallery);
        assertTrue(((Switch) settings.findViewById(R.id.switch_debug)).isChecked());
        assertEquals("4", text(settings, R.id.edit_download_threads));
    }

    @Test
    public void logoutOpensTheLoginFormWithTheName() throws Exception {
        open(R.id.nav_gallery).findViewById(R.id.btn_logout).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After logout there is no session, so this login form stays open and fills in the name of
        // the user who left.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.isFinishing());
        assertEquals(user, text(login.findViewById(android.R.id.content), R.id.edit_username));
    }

    private void sendFeedback(View screen, String toast) throws Exception {
        // The first click, with the field still empty, is refused by a toast before any request.
        screen.findViewById(R.id.btn_submit_feedback).performClick();
        assertEquals("请先输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.edit_feedback, "很好用");
        screen.findViewById(R.id.btn_submit_feedback).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // The backend records "name: content", so this checks both the user and the text.
        assertTrue(backend.feedback.contains(user + ": 很好用"));
        assertEquals("", text(screen, R.id.edit_feedback));
    }

    @Test
    public void feedbackReachesTheBackend() throws Exception {
        sendFeedback(open(R.id.nav_feedback), "反馈已提交，后台控制台底部可以看到");
    }

    @Test
    public void leavingTheFeedbackScreenDuringARequestIsSafe() throws Exception {
        // Each word is also the feedback content, so each pass waits for its own entry. The first
        // pass opens the tasks screen, so feedback stays on the back stack; the second navigates
        // home.
        for (String leave : new String[]{"返回栈", "离开"}) {
            View feedback = open(R.id.nav_feedback);
            type(feedback, R.id.edit_feedback, leave);
            // Its view is destroyed while it waits on the back stack, or it leaves the activity,
            // before the answer comes.
            try (Socket held = holdBackend()) {
                feedback.findViewById(R.id.btn_submit_feedback).performClick();
                if (leave.equals("返回栈")) {
                    shadowOf(activity).clickMenuItem(R.id.action_tasks);
                    MainActivityTest.screen(activity);
                } else {
                    open(R.id.nav_home);
                }
            }
            // Closing the held socket let the request through. Once the backend has recorded it,
            // the sleep and idle deliver the reply to the screen that was left, and the test fails
            // if that throws.
            waitFor(() -> backend.feedback.contains(user + ": " + leave));
            Thread.sleep(200);
            idle();
        }
    }

    @Test
    public void aCrashIsHintedUntilTheDebugLogIsCleared() throws Exception {
        // A logged exception makes the next activity setup show the crash hint at once, with no
        // wait on the looper.
        AppLogger.logException(app(), "crash", new IllegalStateException("boom"));
        Robolectric.buildActivity(LoginActivity.class).setup();
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("检测到上次异常", text(hint.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        hint.dismiss();

        View debug = open(R.id.nav_debug);
        assertTrue(text(debug, R.id.text_logs).contains("[crash] java.lang.IllegalStateException: boom"));
        debug.findViewById(R.id.btn_clear_log).performClick();
        assertEquals("", text(debug, R.id.text_logs));
        // Reset so that the dismissed hint is not returned as the latest dialog. A null below then
        // means no new hint after the log was cleared.
        ShadowDialog.reset();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theSlideshowShowsTheLogTheTasksAndSendsFeedback() throws Exception {
        AppLogger.log(app(), "test", "一行日志");
        View slideshow = open(R.id.nav_slideshow);
        assertTrue(text(slideshow, R.id.text_logs).contains("[test] 一行日志"));
        // The task is enqueued directly on the singleton, and idle lets the slideshow list and its
        // empty label update.
        DownloadTaskManager.getInstance().enqueue(app(), DownloadTest.book("剑影江湖", "1"));
        idle();
        RecyclerView tasks = slideshow.findViewById(R.id.recycler_tasks);
        assertTrue(tasks.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, slideshow.findViewById(R.id.text_task_empty).getVisibility());
        // The slideshow uses a shorter success toast than the feedback screen, so sendFeedback
        // takes the expected text as an argument.
        sendFeedback(slideshow, "反馈已提交");
    }
}
