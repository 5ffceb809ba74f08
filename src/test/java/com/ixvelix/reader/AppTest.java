/*
 * Base class for the app's Robolectric tests. Before a test class runs it starts the backend
 * server on port 18080 and the novel source server on 18081, and it stops both after the class.
 * Subclasses drive screens through idle and waitFor, which run the main looper so that results
 * posted by worker threads reach the views. login registers a fresh user and stores the session,
 * so an activity started afterwards is logged in. holdBackend stalls the backend so a test can
 * leave a screen while its request is still open.
 */
package com.ixvelix.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvelix.reader.core.SessionManager;
import com.ixvelix.reader.core.network.BackendClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import standin.BackendServer;
import standin.NovelSourceServer;

/** Runs the app under Robolectric with both stand-ins on the addresses that its resources name. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BackendServer backend;
    protected static NovelSourceServer sources;
    /** What the backend stand-in answers on /api/bootstrap.php. */
    protected static Path bootstrapSettings;
    /**
     * Counts login calls in this JVM. Together with the nanoTime suffix it keeps every registered
     * name distinct, which matters because register refuses a name that is already taken.
     */
    private static int users;

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Each test class gets a new empty temp file, so bootstrap replies carry no notice or
        // version until a test writes settings into it.
        bootstrapSettings = Files.createTempFile("bootstrap", ".properties");
        backend = new BackendServer(bootstrapSettings);
        backend.start(18080);
        // The relative path resolves against the working directory of the test run.
        sources = new NovelSourceServer(Paths.get("stubs/books.json"));
        sources.start(18081);
    }

    @AfterClass
    public static void stopStandIns() {
        backend.stop();
        sources.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, where the app's worker threads post their results, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds from the first check, so a condition that never holds fails
        // with "timed out" instead of hanging the run.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * The backend stand-in answers one request at a time, so a request whose body never comes holds
     * the app's next ones until this is closed.
     */
    protected static Socket holdBackend() throws Exception {
        Socket held = new Socket(InetAddress.getLoopbackAddress(), 18080);
        // The request declares one body byte and never sends it, so the backend's readAllBytes
        // blocks on this request until the socket closes.
        held.getOutputStream().write("POST / HTTP/1.1\r\nContent-Length: 1\r\n\r\n".getBytes());
        // Gives the backend time to accept this connection and start reading it before the test
        // sends the app's own requests.
        Thread.sleep(100);
        return held;
    }

    /** Registers a new user on the backend stand-in and keeps the session, as LoginActivity does. */
    protected static String login() throws Exception {
        // For example, the third call with nanoTime ending in 12345 gives "reader312345".
        String name = "reader" + (++users) + System.nanoTime() % 100000;
        BackendClient client = new BackendClient();
        JsonObject data = client.post("http://127.0.0.1:18080/api/register.php", client.authPayload(name, "secret", "test"))
                .getAsJsonObject("data");
        // The session is stored through the app's own SessionManager, so activities that start
        // later find a user id, name and token.
        new SessionManager(app()).saveLogin(data.get("user_id").getAsString(), name, data.get("token").getAsString());
        return name;
    }
}
