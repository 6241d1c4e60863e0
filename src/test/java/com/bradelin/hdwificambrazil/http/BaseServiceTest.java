/*
 * Exercises BaseService against an HttpServer on a free loopback port that answers every path with
 * the current status and reply fields. One test changes those fields between calls to cover a
 * refusal in the body, an HTTP error and a body that is not JSON. Stopping the server then covers
 * a failed connection.
 */
package com.bradelin.hdwificambrazil.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.bradelin.hdwificambrazil.user.model.LoginResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** How the account-server requests read refusals and failures, against a small server on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseServiceTest {
    private HttpServer server;
    private String base;
    /**
     * The handler reads status and reply on each request, so a change takes effect on the next
     * call.
     */
    private int status = 200;
    private String reply;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // A positive length is sent as Content-Length; an empty reply would give 0, which
            // HttpServer treats as a chunked body.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void errorsBecomeNonZeroCodesWithoutData() {
        // A non-zero code with data present: the result keeps code and error but has its data
        // dropped.
        reply = "{\"code\":3,\"error\":\"wrong password\",\"data\":{\"userId\":\"42\"}}";
        LoginResult refused = BaseService.getUrl(base + "/login", LoginResult.class);
        assertEquals(3, refused.getCode());
        assertEquals("wrong password", refused.getError());
        assertNull(refused.getData());

        status = 500;
        reply = "oops";
        // A 500 status is reported as the result's code.
        assertEquals(500, BaseService.getUrl(base + "/login", LoginResult.class).getCode());

        status = 200;
        reply = "<html>not json</html>";
        // A 200 answer that fails to parse becomes PARAMTER_ERROR.
        assertEquals(HttpConstants.PARAMTER_ERROR, BaseService.getUrl(base + "/login", LoginResult.class).getCode());

        // With the server stopped, the connection fails, which postUrl reports as NET_ERROR_IO.
        server.stop(0);
        assertEquals(HttpConstants.NET_ERROR_IO,
                BaseService.postUrl(base + "/modify", "{}", RuishiBaseResult.class).getCode());
    }
}
