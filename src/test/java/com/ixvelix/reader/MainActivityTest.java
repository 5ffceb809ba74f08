/*
 * Tests the main activity: drawer and toolbar navigation, the redirect to login when there is no
 * session, and the bootstrap reply that drives a one-time notice dialog and the update prompts.
 * Before starting an activity, a test writes the properties file that the backend reads for every
 * bootstrap reply, then finds dialogs through ShadowDialog's latest dialog. The static start,
 * screen and open helpers are also used by the other test classes to reach fragments through the
 * navigation host.
 */
package com.ixvelix.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.navigation.NavigationView;
import com.ixvelix.reader.core.SessionManager;
import com.ixvelix.reader.ui.debug.DebugFragment;
import com.ixvelix.reader.ui.feedback.FeedbackFragment;
import com.ixvelix.reader.ui.gallery.GalleryFragment;
import com.ixvelix.reader.ui.home.HomeFragment;
import com.ixvelix.reader.ui.slideshow.SlideshowFragment;
import com.ixvelix.reader.ui.tasks.TasksFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.file.Files;

public class MainActivityTest extends AppTest {
    /**
     * setup() takes the activity through create, start and resume before returning it.
     */
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Fragment screen(MainActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main);
        // The screen changes before what the app's threads have posted runs.
        host.getChildFragmentManager().executePendingTransactions();
        idle();
        // Returns the fragment that the navigation host shows now.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static Fragment open(MainActivity activity, int destination) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Performs the drawer item's action with no flags, as a tap would, so the navigation setup
        // switches to that destination.
        drawer.getMenu().performIdentifierAction(destination, 0);
        return screen(activity);
    }

    private static void bootstrap(String settings) throws Exception {
        // The backend rereads this file on every bootstrap request, so a write applies to the next
        // activity started.
        Files.writeString(bootstrapSettings, settings);
    }

    private static AlertDialog dialogShown() throws Exception {
        // Waits up to ten seconds for any dialog, because the bootstrap answer arrives from
        // another thread.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void drawerAndToolbarReachEveryScreen() throws Exception {
        // Clears settings that an earlier test in this class wrote, because the file is shared by
        // the whole class.
        bootstrap("");
        String name = login();
        MainActivity activity = start();
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        // The drawer header shows a fixed app title and the name of the logged-in user.
        assertEquals("IxveLix Reader", text(header, R.id.textView));
        assertEquals(name, text(header, R.id.textView2));
        assertTrue(screen(activity) instanceof HomeFragment);
        assertTrue(open(activity, R.id.nav_gallery) instanceof GalleryFragment);
        assertTrue(open(activity, R.id.nav_feedback) instanceof FeedbackFragment);
        assertTrue(open(activity, R.id.nav_debug) instanceof DebugFragment);
        assertTrue(open(activity, R.id.nav_slideshow) instanceof SlideshowFragment);
        assertTrue(open(activity, R.id.nav_home) instanceof HomeFragment);
        shadowOf(activity).clickMenuItem(R.id.action_tasks);
        assertTrue(screen(activity) instanceof TasksFragment);
    }

    @Test
    public void withoutSessionTheUserIsSentToLogin() {
        MainActivity activity = start();
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNoticeShowsOncePerId() throws Exception {
        bootstrap("notice_id=7\nnotice_title=维护通知\nnotice_content=今晚停机一小时\nlatest_version=1.0.0\n");
        login();
        start();
        AlertDialog notice = dialogShown();
        // The message joins title and content with a blank line between them.
        assertEquals("维护通知\n\n今晚停机一小时", text(notice.getWindow().getDecorView(), android.R.id.message));
        notice.dismiss();
        // A second start gets the same notice id. After half a second and an idle, the latest
        // dialog is still the dismissed one, so no second notice appeared.
        start();
        Thread.sleep(500);
        idle();
        assertSame(notice, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNewerVersionPromptsAndOpensTheDownloadLink() throws Exception {
        bootstrap("notice_id=8\nnotice_title=公告\nlatest_version=1.2.0\nupdate_content=修复下载\ndownload_url=http://127.0.0.1/reader-1.2.0.apk\n");
        login();
        // An activity closed before the answer comes shows no dialog.
        try (Socket held = holdBackend()) {
            // The held socket keeps the bootstrap request open while this activity is created and
            // destroyed. The socket closes only when the try block ends, after the destroy.
            Robolectric.buildActivity(MainActivity.class).setup().destroy();
        }
        // Gives the released request time to finish and post its answer, which the destroyed
        // activity must not turn into a dialog.
        Thread.sleep(500);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        MainActivity activity = start();
        AlertDialog update = dialogShown();
        assertEquals("发现新版本", text(update.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        // When the update is not forced, the negative button is visible; compare
        // aForcedUpdateCannotBeDismissed.
        assertEquals(View.VISIBLE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button starts an ACTION_VIEW intent for download_url taken unchanged from
        // the bootstrap reply.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/reader-1.2.0.apk", browser.getDataString());
        // The FAB repeats the check by hand.
        update.dismiss();
        activity.findViewById(R.id.fab).performClick();
        // A dialog other than the dismissed one proves that the FAB made a new check.
        waitFor(() -> ShadowDialog.getLatestDialog() != update);
    }

    @Test
    public void aForcedUpdateCannotBeDismissed() throws Exception {
        // With force_update=true and a newer version, the test expects a dialog with no visible
        // negative button that cannot be cancelled.
        bootstrap("latest_version=2.0\nforce_update=true\ndownload_url=example.org/app.apk\n");
        login();
        start();
        AlertDialog update = dialogShown();
        assertTrue(update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);
        assertFalse(shadowOf(update).isCancelable());
    }

    @Test
    public void versionAndNoticeRules() throws Exception {
        bootstrap("");
        login();
        MainActivity activity = start();
        // The private method is reached by reflection. invoke returns a boxed Boolean, hence
        // assertEquals(true, ...).
        Method newer = MainActivity.class.getDeclaredMethod("isServerVersionNewer", String.class, String.class);
        newer.setAccessible(true);
        // The cases expect parts to compare as numbers, so 10 beats 0. A suffix such as -beta does
        // not stop 1.1 from counting as newer, 1.0 equals 1.0.0, and an empty server version is
        // never newer.
        assertEquals(true, newer.invoke(activity, "1.0.10", "1.0.0"));
        assertEquals(true, newer.invoke(activity, "1.1-beta", "1.0.0"));
        assertEquals(false, newer.invoke(activity, "1.0", "1.0.0"));
        assertEquals(false, newer.invoke(activity, "0.9.9", "1.0.0"));
        assertEquals(false, newer.invoke(activity, "", "1.0.0"));
        Method show = MainActivity.class.getDeclaredMethod("shouldShowNotice", int.class, String.class, String.class);
        show.setAccessible(true);
        // With id 0 the notice is compared as "title\ncontent" against the last stored notice, so
        // storing that exact text hides it. Id 3 still shows with the same text, and a blank title
        // with empty content shows nothing.
        assertEquals(true, show.invoke(activity, 0, "标题", "内容"));
        new SessionManager(activity).setLastNotice("标题\n内容");
        assertEquals(false, show.invoke(activity, 0, "标题", "内容"));
        assertEquals(true, show.invoke(activity, 3, "标题", "内容"));
        assertEquals(false, show.invoke(activity, 0, " ", ""));
    }
}
