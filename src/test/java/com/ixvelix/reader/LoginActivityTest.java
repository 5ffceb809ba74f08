/*
 * Tests the login screen against the backend. Registering opens the main screen, a saved session
 * makes the login activity finish at once, a wrong password shows the backend's message and
 * re-enables both buttons, and a blank password is refused before any request. Each submit builds
 * a fresh activity, and next reads which activity it started.
 */
package com.ixvelix.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.ixvelix.reader.core.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {
    private LoginActivity activity;

    private View submit(String name, String password, int button) {
        // The field keeps this activity for next() and for the finishing checks in the tests.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_username)).setText(name);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        activity.findViewById(button).performClick();
        return activity.findViewById(android.R.id.content);
    }

    private String next() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void registerOpensMainAndASavedSessionSkipsTheForm() throws Exception {
        submit("alice" + System.nanoTime(), "pw123", R.id.btn_register);
        // Registration answers from another thread, so waitFor runs the looper until that answer
        // finishes the activity.
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), next());

        // The session saved by the registration is still there, so this second activity finishes
        // during setup and goes straight to the main screen.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), next());
    }

    @Test
    public void wrongPasswordShowsTheBackendMessageAndEnablesTheButtons() throws Exception {
        String name = login();
        // login() leaves a session saved, so logging out keeps the form open while the account and
        // its real password stay on the backend.
        new SessionManager(app()).logout();
        View form = submit(name, "wrong", R.id.btn_login);
        // This is read right after the click, while the request is still open: the register button
        // is already disabled.
        assertFalse(form.findViewById(R.id.btn_register).isEnabled());
        waitFor(() -> form.findViewById(R.id.btn_login).isEnabled());
        assertTrue(form.findViewById(R.id.btn_register).isEnabled());
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyRequest() {
        // A password of one space is refused like an empty one, and the toast appears without any
        // wait on the looper.
        View form = submit("bob", " ", R.id.btn_login);
        assertEquals("请把账号和密码填写完整", ShadowToast.getTextOfLatestToast());
        assertTrue(form.findViewById(R.id.btn_login).isEnabled());
    }
}
