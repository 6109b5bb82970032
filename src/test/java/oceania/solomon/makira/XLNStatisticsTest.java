/*
 * Tests the statistics uploader against a loopback HTTP server whose address is passed in a system
 * property. Events sent through the Unity bridge go out as JSON arrays of event/context objects,
 * posted by a periodic task. The server refuses the first post, so those events are written to the
 * "XLNStatistice" file when the activity stops and are sent again on the next start. A second test
 * holds a post open with a latch to show that an event sent during it goes out in a later post.
 * Waiting uses polling with deadlines, so the test tolerates variation in timing.
 */
package oceania.solomon.makira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import testsupport.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class XLNStatisticsTest {

    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        // Set before any event is sent and cleared in tearDown, so later test classes get the
        // default URL.
        System.setProperty("xln.statistics.url", server.url("/data"));
    }

    @After
    public void tearDown() {
        System.clearProperty("xln.statistics.url");
        server.close();
    }

    @Test
    public void unsentEventsAreKeptInTheFileAndPostedAtTheNextStart() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        XLNUnityAndroidLib.registerActivity(controller.get());
        File kept = new File(controller.get().getFilesDir(), "XLNStatistice");
        // A 500 answer makes the first post fail, so the login event is kept.
        server.answer("/data", 500, "");

        XLNStatisticsUnity.sendEvent("login", "{\"level\":3}");

        // The context text "{\"level\":3}" is expected back as a nested object, not as a string; a
        // null context, as for "buy", leaves out the "context" key.
        JSONObject login = new JSONObject().put("event", "login").put("context", new JSONObject().put("level", 3));
        assertTrue(postedEvents(1).contains(login.toString()));
        // The app goes to the background: what the server refused stays in the file.
        controller.pause().stop();
        // The file is written after stop on another thread, so wait up to five seconds for it to
        // have content.
        long end = System.currentTimeMillis() + 5000;
        while (!kept.exists() || kept.length() == 0) {
            assertTrue("nothing kept", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // Exact match: the file holds one JSON array containing only the refused login event.
        assertEquals(new JSONArray().put(login).toString(), new String(Files.readAllBytes(kept.toPath())));

        // Empties the queue of earlier refused retries, so postedEvents below counts only posts
        // made after the 200 answer.
        while (server.poll() != null) {
            // drop the refused posts
        }
        server.answer("/data", 200, "{\"code\":0}");
        controller.start().resume();
        XLNStatisticsUnity.sendEvent("buy", null);

        Set<String> posted = postedEvents(2);
        assertTrue(posted.contains(login.toString()));
        assertTrue(posted.contains(new JSONObject().put("event", "buy").toString()));
        // After a successful post the file is emptied, not deleted, so its length is 0.
        assertEquals(0, kept.length());
        controller.pause().stop();
    }

    @Test
    public void eventSentDuringAPostIsPostedNext() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        XLNUnityAndroidLib.registerActivity(controller.get());
        CountDownLatch posting = new CountDownLatch(1);
        // The handler blocks the server thread until the latch opens, so the first post stays in
        // flight.
        server.handle("/data", request -> {
            posting.await(5, TimeUnit.SECONDS);
            return new LoopbackServer.Reply(200, "{\"code\":0}");
        });

        XLNStatisticsUnity.sendEvent("login", null);
        assertTrue(postedEvents(1).contains(new JSONObject().put("event", "login").toString()));
        // While that post waits for its answer, the game sends another event.
        Thread game = new Thread(() -> XLNStatisticsUnity.sendEvent("buy", null));
        game.start();
        // The join is bounded, so the test goes on even if sendEvent waits for the post in flight;
        // countDown then lets that post finish.
        game.join(300);
        posting.countDown();

        // A fresh set of count 1, so the buy event must show up in a post after the one that was
        // held.
        assertTrue(postedEvents(1).contains(new JSONObject().put("event", "buy").toString()));
        controller.pause().stop();
    }

    /** The events of the posts that arrive until there are at least this many (the task posts every five seconds). */
    private Set<String> postedEvents(int count) throws Exception {
        // A set, so an event that is retried and posted twice counts once; the count is of
        // distinct events.
        Set<String> events = new HashSet<>();
        long end = System.currentTimeMillis() + 15000;
        // The 15-second deadline covers more than two rounds of the five-second task; on timeout
        // the set is returned short and the caller's contains check fails.
        while (events.size() < count && System.currentTimeMillis() < end) {
            LoopbackServer.Request post = server.take();
            // A null from take is skipped, and the loop keeps waiting until the deadline.
            if (post != null) {
                assertEquals("POST", post.method);
                JSONArray batch = new JSONArray(post.text());
                for (int i = 0; i < batch.length(); i++) {
                    events.add(batch.getJSONObject(i).toString());
                }
            }
        }
        return events;
    }
}
