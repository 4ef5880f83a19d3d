/*
 * These tests check that a page resource is fetched from the network once and then served from a
 * stored copy. A local JDK HttpServer serves one script and counts the requests that reach it. A
 * fresh UrlCache is loaded from that server. The hit count tells network loads from cached ones: 1
 * after two loads, 2 once the stored file has been deleted. Before getInstance, the cache's static
 * singleton fields are cleared by reflection. awaitEntry polls because the entry appears only
 * after the cache's background write.
 */
package org.apache.cordova.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** A page's script is fetched once from its server, kept in the files folder and served from there after. */
@RunWith(RobolectricTestRunner.class)
public class UrlCacheTest {
    private static final String SCRIPT = "window.booking = {};";

    private HttpServer server;
    /**
     * The number of requests that reached the server; the tests compare it with 1 or 2.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private String url;
    private UrlCache cache;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and the server listens on loopback only; the
        // real port is read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/js/app.js", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                hits.incrementAndGet();
                byte[] body = SCRIPT.getBytes(StandardCharsets.UTF_8);
                // The tests expect the cache to report just "text/javascript", without this
                // header's charset parameter.
                exchange.getResponseHeaders().set("Content-Type", "text/javascript; charset=utf-8");
                // An hour's freshness, so the second load within a test is expected to come from
                // the cache.
                exchange.getResponseHeaders().set("Cache-Control", "max-age=3600");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/js/app.js";
        // The cache is made once per process; each test starts it afresh on its own files folder.
        for (String name : new String[]{"instance", "dbHelper"}) {
            Field field = UrlCache.class.getDeclaredField(name);
            field.setAccessible(true);
            // Both fields are static, so null is passed as the target.
            field.set(null, null);
        }
        cache = UrlCache.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the server at once, so each test gets its own port.
        server.stop(0);
    }

    @Test
    public void storesAPageResourceAndServesItFromTheCache() throws Exception {
        WebResourceResponse first = cache.load(url);
        assertEquals("text/javascript", first.getMimeType());
        assertEquals(SCRIPT, read(first.getData()));
        // Without this wait the second load could run before the entry exists, go to the network
        // and make hits 2.
        awaitEntry();

        WebResourceResponse second = cache.load(url);
        assertEquals(SCRIPT, read(second.getData()));
        assertEquals("text/javascript", second.getMimeType());
        // One hit in total shows the second body came from the stored copy.
        assertEquals(1, hits.get());
    }

    @Test
    public void aMissingCachedFileIsFetchedAgain() throws Exception {
        // The body is drained and closed, as a web view would, before waiting for the entry.
        read(cache.load(url).getData());
        awaitEntry();
        // File::isFile skips folders, so only plain stored files are counted; exactly one is
        // expected for the one URL.
        File[] cached = RuntimeEnvironment.getApplication().getFilesDir().listFiles(File::isFile);
        assertEquals(1, cached.length);
        // The file is removed while the entry stays, so the next load finds the entry but not the
        // file.
        assertTrue(cached[0].delete());

        assertEquals(SCRIPT, read(cache.load(url).getData()));
        // A second hit shows the missing file led to a fresh download rather than an empty or
        // failed response.
        assertEquals(2, hits.get());
    }

    /** The row is written by the cache's own thread. */
    private void awaitEntry() throws InterruptedException {
        // Polls up to 500 times, 10 ms apart: about 5 s at most.
        for (int i = 0; i < 500 && cache.getCacheEntry(url) == null; i++) {
            Thread.sleep(10);
        }
        assertTrue(cache.getCacheEntry(url) != null);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Reads until end of stream (-1) in 1 KB chunks, then closes the stream and decodes the
        // bytes as UTF-8.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
