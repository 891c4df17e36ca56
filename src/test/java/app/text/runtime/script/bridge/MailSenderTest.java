/*
 * Tests MailSender against a local SMTP server and against a closed port. The onResult callback
 * puts each result into a queue: "success" or the error text. The queue is polled with a timeout,
 * because results may come later. Every send shown here, with or without attachments, fails with
 * the same content-type parse error before any connection is made. buildMessage is checked to keep
 * each message's Session settings apart from the next message's.
 */
package app.text.runtime.script.bridge;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nx.assist.lua.IOnMailResult;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.subethamail.smtp.server.SMTPServer;
import org.subethamail.smtp.server.Session;
import org.subethamail.smtp.server.SessionHandler;

/**
 * MailSender's host key and the body's content type are hidden strings, empty here: javax.mail goes
 * to its default host (localhost, port from mail.smtp.port) and stops at the empty content type.
 */
@RunWith(RobolectricTestRunner.class)
public class MailSenderTest {
    /**
     * The exact text onFailed receives: javax.mail's parse error for an empty Content-Type.
     */
    private static final String EMPTY_TYPE =
            "javax.mail.internet.ParseException: In Content-Type string <>, expected MIME type, got null";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final IOnMailResult onResult = new IOnMailResult() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onFailed(String error) {
            results.add(error);
        }
    };

    /**
     * Runs after every test, so the system-wide port setting cannot leak into other tests that use
     * javax.mail.
     */
    @After
    public void clearPort() {
        System.clearProperty("mail.smtp.port");
    }

    @Test
    public void sendFailsAtTheEmptyBodyTypeBeforeTheServerSeesAnything() throws Exception {
        BlockingQueue<String> seen = new LinkedBlockingQueue<>();
        // Port 0 lets the server pick a free port. Its handlers record any accepted connection and
        // any delivered body in seen.
        SMTPServer server = SMTPServer.port(0)
                .messageHandler((context, from, to, data) -> seen.add(new String(data)))
                .sessionHandler(new SessionHandler() {
                    @Override
                    public SessionAcceptance accept(Session session) {
                        seen.add("connection");
                        return SessionAcceptance.success();
                    }

                    @Override
                    public void onSessionEnd(Session session) {
                    }
                }).build();
        server.start();
        try {
            // Points javax.mail's default connection at this test server's port.
            System.setProperty("mail.smtp.port", String.valueOf(server.getPortAllocated()));
            MailSender.getInstance().send("app@example.com", "secret", "user@example.com",
                    "smtp.example.com", false, "Report", "done", onResult);
            assertEquals(EMPTY_TYPE, results.poll(10, SECONDS));
            // Nothing arrives within a second: the server accepted no connection and received no
            // body.
            assertEquals(null, seen.poll(1, SECONDS));
        } finally {
            server.stop();
        }
    }

    @Test
    public void eachMessageKeepsTheServerSettingsItWasBuiltWith() {
        // getInstance returns the same sender each time, so both messages are built by one object.
        MailSender sender = MailSender.getInstance();
        MimeMessage first = sender.buildMessage("app@example.com", "secret", "user@example.com",
                "one.example.com", true, "One", "body");
        sender.buildMessage("app@example.com", "other", "user@example.com", "two.example.com", false, "Two", "body");
        // the host and SSL keys are one hidden name here, so the SSL flag is the last value put under it
        assertEquals("true", first.getSession().getProperty(MailSender.SSL_KEY));
    }

    @Test
    public void refusedPortAndMissingAttachmentAreNotReachedEither() throws Exception {
        // Binding and then closing a socket gives a port that nothing listens on.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("mail.smtp.port", String.valueOf(closed));
        File present = tmp.newFile("present.txt");
        Files.write(present.toPath(), "log".getBytes());
        String missing = present.getPath() + ".missing";
        MailSender sender = MailSender.getInstance();
        // The attachment path does not exist, and the port refuses connections. The content-type
        // failure is still the one reported, so neither problem is reached.
        sender.sendWithAttachment("app@example.com", "secret", "user@example.com", "smtp.example.com",
                true, "One", "body", missing, onResult);
        assertEquals(EMPTY_TYPE, results.poll(10, SECONDS));
        sender.sendWithAttachments("app@example.com", "secret", "user@example.com", "smtp.example.com",
                false, "Two", "body", Arrays.asList(present.getPath(), missing), onResult);
        assertEquals(EMPTY_TYPE, results.poll(10, SECONDS));
        // Each send reported exactly once.
        assertTrue(results.isEmpty());
    }
}
