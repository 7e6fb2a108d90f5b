package com.mivorio.dev304875.app305728;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Radio44756Test {

    static HttpServer serve(final String path, final String body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] bytes = body.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        return server;
    }

    static final class Received implements MetadataCallback {
        ShoutcastMetadata metadata;

        public void onShoutcastMetadata(ShoutcastMetadata metadata) {
            this.metadata = metadata;
        }
    }

    static ShoutcastMetadata streamInfo(String uri) throws Exception {
        Received received = new Received();
        new StreamInfoTask(received).execute(uri);
        for (int i = 0; i < 200 && received.metadata == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return received.metadata;
    }

    @Test
    public void streamInfoReadsTheStatusPageOfTheStreamsHostAndFallsBackToEmpty() throws Exception {
        HttpServer server = serve("/7.html", "<html><body>3,1,5,100,2,128,Artist - Song, live</body></html>");
        int port = server.getAddress().getPort();
        try {
            ShoutcastMetadata metadata = streamInfo("http://127.0.0.1:" + port + "/stream");
            assertEquals(3, metadata.getCurrentListeners());
            assertEquals(1, metadata.getStreamStatus());
            assertEquals(5, metadata.getPeakListeners());
            assertEquals(100, metadata.getMaxListeners());
            assertEquals(2, metadata.getUniqueListeners());
            assertEquals(128, metadata.getBitrate());
            assertEquals("Artist - Song, live", metadata.getSongTitle());
        } finally {
            server.stop(0);
        }
        // Nobody listens there any more.
        assertSame(ShoutcastMetadata.empty(), streamInfo("http://127.0.0.1:" + port + "/stream"));
        assertSame(ShoutcastMetadata.empty(), ShoutcastMetadata.parse("<html><body>Not found</body></html>"));
        assertSame(ShoutcastMetadata.empty(), ShoutcastMetadata.parse("1,1,x,4,5,6,song"));
    }

    @Test
    public void timeIsShownAsMinutesAndSecondsThenWithHours() {
        assertEquals("0:07", TimeFormatter.format(7));
        assertEquals("12:05", TimeFormatter.format(725));
        assertEquals("1:00:09", TimeFormatter.format(3609));
    }
}
