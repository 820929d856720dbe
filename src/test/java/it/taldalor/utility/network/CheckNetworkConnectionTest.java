package it.taldalor.utility.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import it.taldalor.Params;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckNetworkConnectionTest {

    @Test
    public void availableOnlyWhenTheServerAnswers() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, 2);
                exchange.getResponseBody().write("{}".getBytes("UTF-8"));
                exchange.close();
            }
        });
        server.start();
        Params.setServer("http://127.0.0.1:" + server.getAddress().getPort());
        assertTrue(CheckNetworkConnection.isNetworkAvailable());
        server.stop(0);
        assertFalse(CheckNetworkConnection.isNetworkAvailable());
    }
}
