/*
 * Drives the WebSocket session singleton against an in-process Java-WebSocket server on one free
 * port. The session logs in with the user token and receives a random 16-byte token, which both
 * sides use to seal and open business frames. It keeps a heartbeat going and reports login,
 * heartbeat, business and logout events to a recording delegate. The heartbeat test shortens the
 * static heartTime and stops answering heartbeats to force a logout, then reconnects. After each
 * test the server is stopped, and the test waits until the session's static flag shows it
 * disconnected.
 */
package oceania.solomon.makira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import oceania.solomon.makira.web.africa.baboon.BaboonConstants;
import oceania.solomon.makira.web.africa.baboon.assembler.ExternalMessageAssembler;
import oceania.solomon.makira.web.africa.baboon.assembler.JSONCoder;
import oceania.solomon.makira.web.africa.baboon.assembler.JSONMessageAssembler;
import oceania.solomon.makira.web.africa.baboon.message.Message;
import oceania.solomon.makira.web.utility.RandomUtility;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The WebSocket session against a loopback game server. */
public class XLNWebSocketTest {

    private static final String USER_TOKEN = "user-token-1";
    /** The session is a singleton that keeps its first URL, so every test serves the same port. */
    private static final int PORT = freePort();

    private GameServer server;
    private Recorder delegate;

    @Before
    public void openSession() throws Exception {
        server = new GameServer();
        server.start();
        // Waits up to ten seconds for onStart, so the client never connects before the server is
        // listening.
        assertEquals(true, server.started.await(10, TimeUnit.SECONDS));
        delegate = new Recorder();
        XLNWebSocket.init("ws://127.0.0.1:" + PORT, USER_TOKEN, 2);
        XLNWebSocket.getInstance().setXLNWebSocketDelegate(delegate);
    }

    @After
    public void closeServer() throws Exception {
        // Waits up to two seconds for the server to shut down; the session's side of the close is
        // then awaited separately.
        server.stop(2000);
        awaitDisconnected();
    }

    @Test
    public void loginHeartbeatBusinessAndLogout() throws Exception {
        XLNWebSocket.getInstance().openWebSocket();
        // Recorder.await skips heartbeats only, so any other event before login fails here.
        delegate.await("login 0");
        delegate.await("heart");

        JSONObject business = new JSONObject();
        business.put("room", 4711);
        business.put("cards", new JSONArray(java.util.Arrays.asList(3, 14, 52)));
        XLNWebSocket.getInstance().sendBusinessMessage(business, BaboonConstants.GroupBusiness,
                BaboonConstants.ActionBusinessRequest);
        // A round trip: the server opens the frame, records it, seals it again and sends it back,
        // and the delegate gets the same JSON.
        assertEquals(business, delegate.business.poll(10, TimeUnit.SECONDS));
        assertEquals(business, server.decoded.poll(1, TimeUnit.SECONDS));

        // Stopping the server from the test side must lead to a logout callback.
        server.stop(2000);
        delegate.await("logout");
    }

    @Test
    public void loginAfterHeartbeatTimeoutStartsAFreshCount() throws Exception {
        int heartTime = XLNWebSocket.heartTime;
        // heartTime is a static that the singleton reads; it is restored in finally so other tests
        // keep the normal interval.
        XLNWebSocket.heartTime = 1;
        try {
            // With heartbeats left unanswered, the session logs out after a one-unit heartTime.
            server.answerHeartbeats = false;
            XLNWebSocket.getInstance().openWebSocket();
            delegate.await("login 0");
            delegate.await("logout");
            awaitDisconnected();

            server.answerHeartbeats = true;
            XLNWebSocket.getInstance().openWebSocket();
            delegate.await("login 0");
            // Two answered heartbeats in a row, and no logout in between.
            delegate.await("heart");
            // Because await fails on any event other than a heartbeat, a logout between these two
            // would fail the test.
            delegate.await("heart");
        } finally {
            XLNWebSocket.heartTime = heartTime;
        }
    }

    /** The session clears its private flag only once the close is done; the next open needs it cleared. */
    private static void awaitDisconnected() throws Exception {
        Field connected = XLNWebSocket.class.getDeclaredField("isConnected");
        connected.setAccessible(true);
        // At most 200 tries of 25 ms, about five seconds.
        for (int i = 0; i < 200 && connected.getBoolean(null); i++) {
            Thread.sleep(25);
        }
        assertEquals(false, connected.getBoolean(null));
    }

    private static int freePort() {
        // Port 0 asks the system for a free port; the socket is closed at once so the server can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the session tells its delegate, in order. */
    static final class Recorder implements XLNWebSocketDelegate {
        /**
         * Control callbacks are queued as strings; business payloads go to their own queue, so
         * await never sees them.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        final BlockingQueue<JSONObject> business = new LinkedBlockingQueue<>();

        @Override
        public void onLoginMessageCall(int code) {
            events.add("login " + code);
        }

        @Override
        public void onHeartMessageCall() {
            events.add("heart");
        }

        @Override
        public void onLogoutMessageCall() {
            events.add("logout");
        }

        @Override
        public void onBusinessMessageCall(JSONObject businessData) {
            business.add(businessData);
        }

        /** Skips other heartbeats; any other event first fails. */
        void await(String expected) throws InterruptedException {
            // Each poll waits up to ten seconds; a null fails with "no " plus the expected event.
            while (true) {
                String event = events.poll(10, TimeUnit.SECONDS);
                assertNotNull("no " + expected, event);
                if (event.equals(expected)) {
                    return;
                }
                assertEquals("before " + expected, "heart", event);
            }
        }
    }

    /**
     * The game's server as these frames need it: a login frame (group 1, action 3) is answered with a
     * new random token, a heartbeat with a heartbeat reply, and a business frame, opened with that
     * token, is sealed again and sent back.
     */
    static final class GameServer extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        final BlockingQueue<JSONObject> decoded = new LinkedBlockingQueue<>();
        final ExternalMessageAssembler sealer = new ExternalMessageAssembler();
        /**
         * volatile because the test thread sets it while the server's thread reads it.
         */
        volatile boolean answerHeartbeats = true;

        GameServer() {
            super(new InetSocketAddress("127.0.0.1", PORT));
            // Lets each test's new server bind the same port soon after the previous one stopped.
            setReuseAddr(true);
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer bytes) {
            try {
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                Message frame = Message.decode(data);
                Message reply = null;
                // Any group other than control is treated as business: it is opened with the token
                // and echoed on the same sequence and channel with the response action.
                if (frame.group() != BaboonConstants.GroupControlling) {
                    JSONObject business = JSONCoder.decode(sealer.disassemble(frame), JSONMessageAssembler.DefaultEncoding);
                    decoded.add(business);
                    reply = sealer.assemble(frame.sequence(), frame.channel(), frame.group(),
                            BaboonConstants.ActionBusinessResponse,
                            JSONCoder.encode(business, JSONMessageAssembler.DefaultEncoding));
                } else if (frame.action() == BaboonConstants.ActionRegistryRequest) {
                    JSONObject login = JSONCoder.decode(frame.body(), JSONMessageAssembler.DefaultEncoding);
                    byte[] token = RandomUtility.nextBytes(16);
                    // Set on the sealer before replying, so the business frames that follow are
                    // opened with this token.
                    sealer.setToken(token);
                    JSONArray tokenArray = new JSONArray();
                    for (byte b : token) {
                        // Bytes go out as signed ints, so a byte of 0xF0 becomes -16.
                        tokenArray.add((int) b);
                    }
                    JSONObject answer = new JSONObject();
                    // result is true only when the token in the login body equals USER_TOKEN.
                    answer.put("result", USER_TOKEN.equals(login.getString("token")));
                    answer.put("token", tokenArray);
                    reply = new Message(frame.sequence(), frame.channel(), BaboonConstants.GroupControlling,
                            BaboonConstants.ActionRegistrytResponse,
                            JSONCoder.encode(answer, JSONMessageAssembler.DefaultEncoding));
                } else if (frame.action() == BaboonConstants.ActionHeartbeatRequest && answerHeartbeats) {
                    // When answerHeartbeats is false this branch is skipped, reply stays null, and
                    // nothing is sent.
                    reply = new Message(frame.sequence(), frame.channel(), BaboonConstants.GroupControlling,
                            BaboonConstants.ActionHeartbeatResponse);
                }
                if (reply != null) {
                    conn.send(reply.encode());
                }
            } catch (Exception e) {
                // Rethrown unchecked, since this override cannot declare checked exceptions.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onStart() {
            // Releases the latch that openSession waits on.
            started.countDown();
        }

        /**
         * The remaining callbacks do nothing; only binary frames are exchanged.
         */
        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }
    }
}
