package com.ixvelix.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixvelix.reader.databinding.ActivityLoginBinding;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {
    private LoginActivity activity;
    private ActivityLoginBinding form;

    private void open() throws Exception {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        java.lang.reflect.Field field = LoginActivity.class.getDeclaredField("binding");
        field.setAccessible(true);
        form = (ActivityLoginBinding) field.get(activity);
    }

    private void submit(String name, String password, boolean register) {
        form.editUsername.setText(name);
        form.editPassword.setText(password);
        (register ? form.btnRegister : form.btnLogin).performClick();
    }

    @Test
    public void registerOpensMainAndASavedSessionSkipsTheForm() throws Exception {
        open();
        submit("alice" + System.nanoTime(), "pw123", true);
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        open();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheBackendMessageAndEnablesTheButtons() throws Exception {
        String name = login();
        new com.ixvelix.reader.core.SessionManager(app()).logout();
        open();
        assertEquals(name, form.editUsername.getText().toString());
        submit(name, "wrong", false);
        assertTrue(!form.btnLogin.isEnabled());
        waitFor(() -> form.btnLogin.isEnabled());
        assertTrue(form.btnRegister.isEnabled());
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyRequest() throws Exception {
        open();
        submit("bob", " ", false);
        assertEquals("请把账号和密码填写完整", ShadowToast.getTextOfLatestToast());
        assertTrue(form.btnLogin.isEnabled());
    }
}
