/*
 * Checks the OkHttpClient built by TWXHttpKit against a local JDK HttpServer. The server echoes
 * the User-Agent for paths under /reader/3/ok and answers 403 with a text body for everything
 * else. One test checks the header and the log line of a success. The other checks that a 403
 * makes the call throw with the body as its message, and that the logged request body drops the
 * password field.
 */
package com.allalin.articlelibrary.kits.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.allalin.articlelibrary.kits.TWXHttpKit;
import com.allalin.articlelibrary.kits.core.TWXLogger;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class TWXHttpLoggerTest {
    /**
     * The JDK's built-in HTTP server, bound to loopback and started fresh for each test.
     */
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only paths starting with /reader/3/ok get a 200, whose body is the request's
            // User-Agent header. Every other path gets 403 with the text "invalid app key".
            boolean ok = exchange.getRequestURI().getPath().startsWith("/reader/3/ok");
            byte[] answer = (ok ? exchange.getRequestHeaders().getFirst("User-Agent") : "invalid app key").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : 403, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // The base URL is built from the port actually bound, since it differs on every run.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void requestsCarryTheReadersUserAgentAndAreLogged() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        TWXLogger.performStartupTasks(context);
        // getOkHttpClient returns a builder. Both flags are passed as true for these tests.
        OkHttpClient client = TWXHttpKit.INSTANCE.getOkHttpClient(context, true, true).build();
        try (Response response = client.newCall(new Request.Builder().url(base + "/reader/3/ok").build()).execute()) {
            // The body echoes the User-Agent the client sent, so this checks the header the client
            // adds to every request.
            assertEquals("com.allalin.articlelibrary/1.0 twixl/1.0 android/35", response.body().string());
        }
        // Successful requests are logged as method, URL, " > " and the status code.
        assertTrue(TWXLogger.getLogText().contains("GET " + base + "/reader/3/ok > 200"));
    }

    @Test
    public void anErrorAnswerFailsTheCallAndKeepsThePasswordOutOfTheLog() {
        Context context = RuntimeEnvironment.getApplication();
        TWXLogger.performStartupTasks(context);
        OkHttpClient client = TWXHttpKit.INSTANCE.getOkHttpClient(context, true, true).build();
        // The form holds three fields, and the middle one is the password that must not reach the
        // log.
        FormBody form = new FormBody.Builder().add("user", "ann").add("password", "secret").add("app", "reader").build();
        try {
            client.newCall(new Request.Builder().url(base + "/reader/3/login").post(form).build()).execute();
            // Reached only if execute returns normally. The client is expected to turn the 403
            // into an IOException whose message is the response body.
            fail();
        } catch (IOException e) {
            assertEquals("invalid app key", e.getMessage());
        }
        String log = TWXLogger.getLogText();
        // A request carrying both user and password is logged with a warning, and its body is
        // logged with the password field removed and the other fields kept in order.
        assertTrue(log.contains("Not allowed. Request has username&password"));
        assertTrue(log.contains("REQUEST BODY:user=ann&app=reader"));
        assertTrue(!log.contains("secret"));
    }
}
