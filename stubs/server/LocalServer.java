/*
 * Local stand-in for the internet hosts the app reads (feeds, playlists, radio streams), for
 * trying the app on one machine. Run on its own: java stubs/server/LocalServer.java [port] [folder]
 * (defaults 18080 and stubs/server/files). Listens on 127.0.0.1 only and serves:
 *   /<name>       the files of the folder (feeds, audio, images)
 *   /stream       the first .mp3 of the folder looped endlessly at its bitrate
 *   /stream.pls   a playlist naming /stream
 *   /7.html       SHOUTcast-style status: listeners,status,peak,max,unique,bitrate,song, computed
 *                 from the live /stream connections
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class LocalServer {
    static final int MAX_LISTENERS = 32;
    static final Map<HttpExchange, String> listeners = new ConcurrentHashMap<>();
    static volatile int peak = 0;
    static volatile int bitrate = 0;
    static volatile String song = "";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File folder = new File(args.length > 1 ? args[1] : "stubs/server/files");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            try {
                String path = ex.getRequestURI().getPath();
                if (path.equals("/stream")) stream(ex, folder);
                else if (path.equals("/7.html")) status(ex);
                else if (path.equals("/stream.pls")) send(ex, 200, "audio/x-scpls", ("[playlist]\nNumberOfEntries=1\nFile1=http://127.0.0.1:"
                        + port + "/stream\nTitle1=Local stream\nLength1=-1\nVersion=2\n").getBytes(StandardCharsets.UTF_8));
                else file(ex, new File(folder, path.substring(1)));
            } catch (IOException e) {
                // the client went away
            } finally {
                ex.close();
            }
        });
        server.start();
        System.out.println("Serving " + folder.getAbsolutePath() + " on http://127.0.0.1:" + port + "/");
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    static void file(HttpExchange ex, File f) throws IOException {
        if (!f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, type(f.getName()), Files.readAllBytes(f.toPath()));
    }

    static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    static void status(HttpExchange ex) throws IOException {
        int current = listeners.size();
        long unique = listeners.values().stream().distinct().count();
        // The stream-status field is fixed at 1 here, even when the folder holds no .mp3. A
        // SHOUTcast server reports 0 there while no source is connected.
        String body = "<html><body>" + current + ",1," + peak + "," + MAX_LISTENERS + "," + unique + ","
                + bitrate + "," + song + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void stream(HttpExchange ex, File folder) throws IOException {
        File f = null;
        File[] mp3 = folder.listFiles((d, n) -> n.toLowerCase().endsWith(".mp3"));
        if (mp3 != null && mp3.length > 0) { java.util.Arrays.sort(mp3); f = mp3[0]; }
        if (f == null) {
            send(ex, 404, "text/plain", "no audio".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] audio = Files.readAllBytes(f.toPath());
        int kbps = mp3Bitrate(audio);
        bitrate = kbps;
        song = f.getName().replaceFirst("\\.[^.]*$", "");
        ex.getResponseHeaders().set("Content-Type", type(f.getName()));
        ex.sendResponseHeaders(200, 0);
        listeners.put(ex, ex.getRemoteAddress().getAddress().getHostAddress());
        peak = Math.max(peak, listeners.size());
        try {
            OutputStream out = ex.getResponseBody();
            int pos = 0, chunk = 1024;
            long bytesPerSecond = kbps * 1000L / 8, sent = 0, start = System.nanoTime();
            while (true) {
                int n = Math.min(chunk, audio.length - pos);
                out.write(audio, pos, n);
                pos = (pos + n) % audio.length;
                sent += n;
                out.flush();
                long due = start + sent * 1_000_000_000L / bytesPerSecond;
                long wait = due - System.nanoTime();
                if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            listeners.remove(ex);
        }
    }

    /** The bitrate in kbit/s of the first MPEG-1 Layer III frame (after any ID3v2 tag), else 128. */
    static int mp3Bitrate(byte[] a) {
        int i = 0;
        if (a.length > 10 && a[0] == 'I' && a[1] == 'D' && a[2] == '3')
            i = 10 + ((a[6] & 0x7f) << 21 | (a[7] & 0x7f) << 14 | (a[8] & 0x7f) << 7 | (a[9] & 0x7f));
        int[] rates = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
        for (; i + 2 < a.length; i++) {
            if ((a[i] & 0xff) == 0xff && (a[i + 1] & 0xfe) == 0xfa) {
                int r = rates[(a[i + 2] >> 4) & 0x0f];
                if (r > 0) return r;
            }
        }
        return 128;
    }
}
