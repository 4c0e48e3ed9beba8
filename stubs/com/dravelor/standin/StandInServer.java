// Stand-in for the app's servers, which can't be had: the strategy/config server
// (com.veltelin.sdk), the event server (tracker.EventReporter), the ad-priority server, the store
// (store/module), the online music list and its tracks, and the game video lists. It runs on this
// machine (res/values/config.xml server_base_url = http://127.0.0.1:8089), answers every GET or
// POST for /a/b with the file a/b of the directory it is given (404 when there is none), and
// records what each request sent.
package com.dravelor.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

public class StandInServer extends NanoHTTPD {

    /** One request as it arrived. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Received(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final File dir;
    private final List<Received> received = new ArrayList<>();
    private boolean echo;

    public StandInServer(int port, File dir) {
        super("127.0.0.1", port);
        this.dir = dir;
    }

    /** Usage: StandInServer [port] [directory]; defaults 8089 and the current directory. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dir = new File(args.length > 1 ? args[1] : ".");
        StandInServer server = new StandInServer(port, dir);
        server.echo = true;
        server.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/ answering from " + dir.getAbsolutePath());
    }

    /** The requests received so far, oldest first. */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The requests received so far for this path. */
    public List<Received> received(String path) {
        List<Received> result = new ArrayList<>();
        for (Received r : received()) {
            if (r.path.equals(path)) {
                result.add(r);
            }
        }
        return result;
    }

    @Override
    public Response serve(IHTTPSession session) {
        Received r;
        try {
            r = new Received(session.getMethod().name(), session.getUri(), session.getQueryParameterString(), readBody(session));
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
        }
        synchronized (received) {
            received.add(r);
        }
        if (echo) {
            System.out.println(r);
        }
        File file = new File(dir, r.path);
        try {
            if (r.path.contains("..") || !file.isFile()) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no " + r.path);
            }
            String mime = getMimeTypeForFile(file.getName());
            return newFixedLengthResponse(Response.Status.OK, mime == null ? "application/octet-stream" : mime,
                    new FileInputStream(file), file.length());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    private static String readBody(IHTTPSession session) throws IOException {
        String length = session.getHeaders().get("content-length");
        int left = length == null ? 0 : Integer.parseInt(length.trim());
        InputStream in = session.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (left > 0) {
            int n = in.read(buf, 0, Math.min(buf.length, left));
            if (n < 0) {
                break;
            }
            out.write(buf, 0, n);
            left -= n;
        }
        return out.toString("UTF-8");
    }
}
