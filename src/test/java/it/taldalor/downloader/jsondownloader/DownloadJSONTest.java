package it.taldalor.downloader.jsondownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import it.taldalor.downloader.jsondownloader.inferfaces.IParser;
import it.taldalor.solladex.kaboto.response.KabotoPurchase;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadJSONTest {

    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        reply("/ko", "{\"status\":\"KO\",\"result\":{\"code\":\"401\",\"msg\":\"no\"}}");
        reply("/empty", "");
        reply("/bad", "<html>");
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void callsBackOnTheMainThread() throws InterruptedException {
        assertEquals("parseCompleted KO", call("/ko"));
        assertEquals("parseError true", call("/empty"));
        assertEquals("parseError false", call("/bad"));
    }

    private String call(String path) throws InterruptedException {
        final List<String> results = new ArrayList<>();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        DownloadJSON downloadJSON = new DownloadJSON(RuntimeEnvironment.getApplication(), url, new HashMap<String, String>(), new KabotoPurchase());
        downloadJSON.setiParser(new IParser() {
            @Override
            public void parseCompleted(Object response) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                results.add("parseCompleted " + (((KabotoPurchase) response).isResponseOk() ? "OK" : "KO"));
            }

            @Override
            public void parseError(boolean netError) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                results.add("parseError " + netError);
            }
        });
        downloadJSON.start();
        downloadJSON.join();
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        return results.get(0);
    }

    private void reply(String path, final String body) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] bytes = body.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                OutputStream os = exchange.getResponseBody();
                os.write(bytes);
                os.close();
            }
        });
    }
}
