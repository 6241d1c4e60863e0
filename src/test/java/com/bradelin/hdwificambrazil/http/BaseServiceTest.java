package com.bradelin.hdwificambrazil.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bradelin.hdwificambrazil.base.ServerConfig;
import com.bradelin.hdwificambrazil.base.model.BaseRequestParams;
import com.bradelin.hdwificambrazil.base.model.BaseResultModel;
import com.bradelin.hdwificambrazil.model.UserDeviceModel;
import com.bradelin.hdwificambrazil.user.model.LoginResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The account-server requests against a small server on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseServiceTest {
    private HttpServer server;
    private String base;
    private String lastRequest;
    private String lastBody;
    private int status = 200;
    private String reply;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            lastRequest = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            lastBody = read(exchange.getRequestBody());
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ServerConfig.SERVER_URL = base;
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void loginGetSendsParamsAsQueryAndReadsUser() {
        reply = "{\"code\":0,\"data\":{\"userId\":\"42\",\"cid\":\"c7\"}}";
        BaseRequestParams params = new BaseRequestParams();
        params.put("account", "ann");
        params.put("password", "pw");
        final Object[] got = new Object[1];
        HdWifiCamSource source = new HdWifiCamSource(1, null,
                "/p6s/api/mgr/terminal/loginVerify/YOUR_APP_KEY?", false, LoginResult.class, params);
        source.setCallBack(new BaseSourceCallBack() {
            @Override
            public void onFail(BaseResultModel resultModel) {
            }

            @Override
            public void onSuccess(Object resultModel) {
                got[0] = resultModel;
            }
        });
        new SourceProcessThread(source).call();

        LoginResult result = (LoginResult) got[0];
        assertEquals(0, result.getCode());
        assertEquals("42", result.getData().getUserId());
        assertEquals("c7", result.getData().getCid());
        assertEquals("GET /p6s/api/mgr/terminal/loginVerify/YOUR_APP_KEY?account=ann&password=pw&", lastRequest);
    }

    @Test
    public void addDevicePostsJsonAndHandsResultToHandler() {
        reply = "{\"code\":0,\"data\":12}";
        UserDeviceModel device = new UserDeviceModel();
        device.setDid("ABCD-123456-EFGH");
        final Message[] got = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[0] = Message.obtain(msg);
            }
        };

        new SourceProcessThread(new HdWifiCamSource(2, handler, "/p6s/api/mgr/userDevice/addDevice", true,
                RuishiBaseResult.class, device)).call();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("POST /p6s/api/mgr/userDevice/addDevice", lastRequest);
        assertTrue(lastBody, lastBody.contains("\"did\":\"ABCD-123456-EFGH\""));
        assertEquals(2, got[0].what);
        assertEquals(12.0, (Double) ((RuishiBaseResult) got[0].obj).getData(), 0);
    }

    @Test
    public void errorsBecomeNonZeroCodesWithoutData() {
        reply = "{\"code\":3,\"error\":\"wrong password\",\"data\":{\"userId\":\"42\"}}";
        LoginResult refused = BaseService.getUrl(base + "/login", LoginResult.class);
        assertEquals(3, refused.getCode());
        assertEquals("wrong password", refused.getError());
        assertNull(refused.getData());

        status = 500;
        reply = "oops";
        assertEquals(500, BaseService.getUrl(base + "/login", LoginResult.class).getCode());

        status = 200;
        reply = "<html>not json</html>";
        assertEquals(HttpConstants.PARAMTER_ERROR, BaseService.getUrl(base + "/login", LoginResult.class).getCode());

        server.stop(0);
        assertEquals(HttpConstants.NET_ERROR_IO,
                BaseService.postUrl(base + "/modify", "{}", RuishiBaseResult.class).getCode());
    }
}
