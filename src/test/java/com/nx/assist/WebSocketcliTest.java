/*
 * Runs a Lua script through ScriptEngine that opens a WebSocket client and checks which callbacks
 * its onWebSocket handler received. run puts the URL in front of the script as a local, runs it,
 * and reads back the static seen field that the script fills through import. The script waits for
 * each event by polling with sleep. One test starts a loopback echo server on a free port and
 * expects open, the echoed message and close, in that order. The other test targets a port that
 * was just freed and expects the first event to be an error.
 */
package com.nx.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import engine.ScriptEngine;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebSocketcliTest {
    /** The events the script's onWebSocket saw, as "handler+event[:text]" joined by commas. */
    public static String seen;
    /**
     * Only the first test sets this field, so tearDown skips stopping a server in the
     * refused-connection test.
     */
    private WebSocketServer server;

    /** Opens the client at URL; once open sends "ping" and closes, waiting (sleep) for each event. */
    private static final String SCRIPT = """
            local events = {}
            function onWebSocket(handler, what, text)
                events[#events + 1] = handler .. what .. (text and ":" .. text or "")
            end
            local function waitFor(n) for i = 1, 1000 do if #events >= n then return end sleep(10) end end
            local W = import("com.nx.assist.WebSocketcli")
            local ws = W.createWs(7, URL)
            W.start(ws)
            waitFor(1)
            if events[1] == "7open" then
                W.sendMessage(ws, "ping")
                waitFor(2)
                W.close(ws)
                waitFor(3)
            end
            import("com.nx.assist.WebSocketcliTest").seen = table.concat(events, ",")
            """;

    private static String run(String url) {
        // Reset first, so a script that fails before its last line leaves null here rather than
        // the previous test's events.
        seen = null;
        // The URL is spliced into a single-quoted Lua string, so it must not contain a quote; a
        // non-null return from run is a script error and fails the test.
        assertNull(ScriptEngine.run("local URL = '" + url + "'\n" + SCRIPT));
        return seen;
    }

    @After
    public void tearDown() throws InterruptedException {
        if (server != null) {
            // Waits up to 1000 ms for the server to shut down, so the next test starts without a
            // listener left open.
            server.stop(1000);
        }
    }

    @Test
    public void openMessageAndCloseReachTheEngine() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which getPort reads once the server is started.
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                // Echoing sends the client's "ping" back, which the script then records as
                // "7message:ping".
                conn.send(message);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
                // The latch lets the test wait until the server is listening, so the client does
                // not connect before the bind.
                started.countDown();
            }
        };
        server.start();
        assertTrue(started.await(10, TimeUnit.SECONDS));
        // 7 is the handler id the script passes to createWs, so each event is prefixed with it and
        // joined in arrival order.
        assertEquals("7open,7message:ping,7close", run("ws://127.0.0.1:" + server.getPort()));
    }

    @Test
    public void aRefusedConnectionIsAnError() throws Exception {
        int port;
        // The socket binds a free loopback port and is closed at the end of the try, so nothing
        // listens there when the client connects.
        try (ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        String events = run("ws://127.0.0.1:" + port);
        // Only the prefix is checked, and the full event string is the failure message.
        assertTrue(events, events.startsWith("7error"));
    }
}
