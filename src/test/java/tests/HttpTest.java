/*
 * Starts a local HttpServer on a free loopback port before each test, gives each path its own
 * handler, and sends ExtHttpConnection requests to it. Each test then waits for the engine call
 * string its request should produce. The handlers answer with fixed bodies and chosen content
 * types, gzip encoding, AES-encrypted JSON, a cookie or a three-second delay. /echo and /upload
 * also store what they were sent in received, so tests can check the request side. The server is
 * listening before startGame runs and is stopped after every test.
 */
package tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minelor.engine.utils.network.ExtHttpConnection;
import com.minelor.engine.utils.network.NetUtils;
import com.minelor.engine.utils.system.DeviceInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/** ExtHttpConnection against a server of the test's own on 127.0.0.1. */
public class HttpTest extends GameTest {
    private HttpServer server;
    /**
     * Handlers run on the server's pool threads while assertions read on the test thread, hence a
     * CopyOnWriteArrayList; entries appear in arrival order, one per /echo or /upload request.
     */
    private final List<String> received = new CopyOnWriteArrayList<String>();

    /**
     * Content-Type is set only for a non-null type. A positive length in sendResponseHeaders gives
     * a fixed-length response, and closing the body stream completes the exchange.
     */
    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back; backlog 0 takes the
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool keeps a sleeping /slow handler from holding up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/text", e -> reply(e, "text/html", "hello".getBytes()));
        server.createContext("/echo", e -> {
            // The body is decoded as UTF-8 and stored with its method, e.g. "POST name=é", the
            // exact entry getAndPost expects.
            received.add(e.getRequestMethod() + " " + new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply(e, "application/json; charset=utf-8", "{\"a\":1}".getBytes());
        });
        server.createContext("/gzip", e -> {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            // Closing the gzip stream writes its trailer before the bytes are taken; the client
            // must inflate them to report "unzipped".
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write("unzipped".getBytes());
            }
            e.getResponseHeaders().set("Content-Encoding", "gzip");
            reply(e, "text/plain", zipped.toByteArray());
        });
        server.createContext("/png", e -> reply(e, "image/png", new byte[] {1, 2, 3, 4}));
        server.createContext("/file", e -> reply(e, "application/octet-stream", new byte[30000]));
        // The body is encrypted with the key from CryptoTest; encryptedJson can read it only while
        // CryptoTest's shadow is active.
        server.createContext("/aes", e -> reply(e, "text/json",
                NetUtils.aesEncrypt("{\"ok\":1}".getBytes(), CryptoTest.KEY.getBytes(), new byte[16])));
        server.createContext("/login", e -> {
            e.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
            reply(e, "text/plain", "in".getBytes());
        });
        // String.valueOf turns a missing Cookie header into the text "null", so a "session=abc"
        // body proves the cookie from /login came back.
        server.createContext("/whoami", e -> reply(e, "text/plain",
                String.valueOf(e.getRequestHeaders().getFirst("Cookie")).getBytes()));
        server.createContext("/slow", e -> {
            try {
                // Three seconds is longer than both the 0.5 s timeout and the 200 ms wait before
                // cancelling in timeoutAndCancel.
                Thread.sleep(3000);
            } catch (InterruptedException ignored) {
            }
            reply(e, "text/plain", "late".getBytes());
        });
        server.createContext("/upload", e -> {
            received.add(new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply(e, "text/plain", "ok".getBytes());
        });
        server.start();
        startGame();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private ExtHttpConnection request(String path) {
        // The common callback is switched on because these tests wait for the engine calls it
        // leads to.
        ExtHttpConnection connection = new ExtHttpConnection(url(path), path);
        connection.setHasCommonCallBack(true);
        return connection;
    }

    /**
     * Waits until Engine.called matches the whole string, e.g. "text 200 hello": format, status,
     * body.
     */
    private void await(String call) throws InterruptedException {
        waitFor(() -> Engine.called(call));
    }

    @Test
    public void getAndPost() throws Exception {
        request("/text").start();
        await("text 200 hello");

        ExtHttpConnection post = request("/echo");
        // Lower-case "post" still reaches the server as POST, as the received entry shows.
        post.setRequestMethod("post");
        post.setRequestMode(2);
        // The é checks that the body is sent as UTF-8, matching how the handler decodes it.
        post.setRequestBody("name=é");
        post.start();
        await("json 200 {\"a\":1}");
        assertEquals(List.of("POST name=é"), received);
    }

    @Test
    public void formatFollowsContentTypeUnlessSet() throws Exception {
        request("/gzip").start();
        await("text 200 unzipped");
        request("/png").start();
        // For image/png the callback carries the body length, 4, not the bytes.
        await("binary 200 4");
        ExtHttpConnection asText = request("/echo");
        // Format 1 makes a JSON answer arrive as text, overriding its content type.
        asText.setRequsetFormat(1);
        asText.start();
        await("text 200 {\"a\":1}");
        // A JSON answer in the normal mode is encrypted, and the engine's key is hidden here.
        request("/echo").start();
        await("error Connection get null json, maybe AES Decryption Error");
    }

    @Test
    @Config(shadows = CryptoTest.EngineKey.class)
    public void encryptedJson() throws Exception {
        // With CryptoTest's shadow supplying the key, the encrypted body decrypts to the plain
        // JSON.
        request("/aes").start();
        await("json 200 {\"ok\":1}");
    }

    @Test
    public void downloadToFileWithProgress() throws Exception {
        // The dl folder is expected to receive a .nomedia file along with the download.
        File target = new File(DeviceInfo.getDocPath(), "dl/data.bin");
        ExtHttpConnection download = request("/file");
        download.setRequestMode(1);
        download.setLocalPath(target.getPath());
        download.setHasProgressCallBack(true);
        download.start();
        await("download 200 " + target.getPath());
        // All 30000 zero bytes must land in the file, and one progress call must report 100.0.
        assertArrayEquals(new byte[30000], Files.readAllBytes(target.toPath()));
        assertTrue(new File(target.getParentFile(), ".nomedia").exists());
        assertTrue(Engine.called("progress 100.0"));
    }

    @Test
    public void cookiesAreSentBack() throws Exception {
        request("/login").start();
        await("text 200 in");
        // A fresh connection still sends the cookie, so cookies outlive the connection that
        // received them.
        request("/whoami").start();
        await("text 200 session=abc");
    }

    @Test
    public void timeoutAndCancel() throws Exception {
        ExtHttpConnection slow = request("/slow");
        slow.setTimeOut(0.5);
        slow.start();
        await("error Connection Timout");

        ExtHttpConnection cancelled = request("/slow");
        cancelled.start();
        // Gives the request time to reach the sleeping handler before it is cancelled.
        Thread.sleep(200);
        cancelled.cancle();
        assertTrue(cancelled.isCanceled());
        // Waits for one more engine call after the timeout error; that call must not be the late
        // body.
        waitFor(() -> Engine.calls.size() == 2);
        assertFalse(Engine.called("text 200 late"));
    }

    @Test
    public void uploadFileDeletesItOnceSent() throws Exception {
        File log = new File(DeviceInfo.getDocPath(), "crash.log");
        Files.write(log.toPath(), "stack".getBytes());
        // The file name is resolved under the doc path, and the file should be deleted once the
        // upload has gone.
        ExtHttpConnection.uploadFile("crash.log", "http://" + url("/upload"));
        waitFor(() -> !log.exists());
        // The body is multipart: a log_file part carrying the file name, then the content followed
        // by CRLF and a boundary.
        assertTrue(received.get(0).contains("name=\"log_file\"; filename=\"crash.log\""));
        assertTrue(received.get(0).contains("\r\n\r\nstack\r\n--"));
    }
}
