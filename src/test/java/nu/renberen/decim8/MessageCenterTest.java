/*
 * Tests the startup message popup against a local HTTP server that runs as a separate Java process
 * serving a text file, with the "messageUrl" preference pointed at it. Each start builds a new
 * main screen, waits for its MessageCenter's worker thread, drains the main looper and reads the
 * latest AlertDialog. A message pops up once and pops up again only after its text changes; with
 * no server, nothing shows and nothing is recorded.
 */
package nu.renberen.decim8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static int freePort() throws Exception {
        // Port 0 makes the system pick a free port; closing the socket leaves that port free with
        // nobody listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void pointAt(int port) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("messageUrl", "http://127.0.0.1:" + port + "/decim8/messageAndroid.php").commit();
    }

    /** Starts the main screen, waits for its fetch, and returns the popup's text, or null. */
    private static String startAndReadPopup() throws Exception {
        // Clears the last dialog so an earlier start's popup isn't read as this one's.
        ShadowAlertDialog.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The private worker field is read by reflection so the fetch thread can be joined for up
        // to 20 seconds; idling the looper then runs what that thread posted, such as showing the
        // dialog.
        Field worker = MessageCenter.class.getDeclaredField("worker");
        worker.setAccessible(true);
        ((Thread) worker.get(activity.messageCenter)).join(20000);
        shadowOf(Looper.getMainLooper()).idle();
        // The app goes on whatever the fetch gave.
        assertTrue(((TextView) activity.findViewById(R.id.editText1)).getText().toString().endsWith("activated."));
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        return popup == null ? null : shadowOf(popup).getMessage().toString();
    }

    @Test
    public void aNewMessagePopsUpOnceAndAChangedOneAgain() throws Exception {
        File message = folder.newFile("message.txt");
        Files.write(message.toPath(), "Hej då, world".getBytes(StandardCharsets.UTF_8));
        int port = freePort();
        String java = System.getProperty("java.home") + "/bin/java";
        // The server is a single-file Java source run by the same Java install, with its output
        // passed through.
        Process server = new ProcessBuilder(java, "stubs/MessageServer.java", String.valueOf(port), message.getPath())
                .inheritIO().start();
        try {
            // Polls the port every 100 ms for up to 300 retries, about 30 seconds, and rethrows
            // the last failure after that.
            for (int tries = 0; ; tries++) {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    break;
                } catch (java.io.IOException notYet) {
                    if (tries == 300) {
                        throw notYet;
                    }
                    Thread.sleep(100);
                }
            }
            pointAt(port);

            assertEquals("Hej då, world", startAndReadPopup());
            // The same text on the next start shows nothing.
            assertNull(startAndReadPopup());
            Files.write(message.toPath(), "Something new".getBytes(StandardCharsets.UTF_8));
            assertEquals("Something new", startAndReadPopup());
        } finally {
            // The server process is stopped even when an assertion fails.
            server.destroy();
        }
    }

    @Test
    public void withNoServerNothingIsShownOrRecorded() throws Exception {
        pointAt(freePort());
        assertNull(startAndReadPopup());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .contains("decim8ShownMessages"));
    }
}
