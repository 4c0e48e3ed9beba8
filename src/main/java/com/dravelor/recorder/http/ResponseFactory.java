/*
 * Answers one NanoHTTPD request for the Wi-Fi sharing page, routing by URI to an HTML list, two
 * JSON endpoints or a file download. Both the page and /api/files come from listMedia, which walks
 * the record folder for mp4, png, jpg and gif files and sorts them newest first. File links are
 * the path relative to that folder, percent-encoded per segment, and serveFile resolves them back
 * under the same folder, refusing anything that lands outside it. Only GET and HEAD are answered,
 * and each instance lives for a single request.
 */
package com.dravelor.recorder.http;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.webShare.beans.VerifyObject;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * Answers one request of the web share server (Wi-Fi transfer). The page lists the recordings
 * and screenshots under the record folder, each with a link that downloads it.
 * <ul>
 * <li>{@code GET /} : the HTML page.</li>
 * <li>{@code GET /api/verify} : server state as JSON (VerifyObject: code, allow_upload,
 * verify_code, storage_free, storage_all in MB).</li>
 * <li>{@code GET /api/files} : the file list as JSON.</li>
 * <li>{@code GET /file/<path>} : one file, path relative to the record folder; byte ranges are
 * honoured so browsers can seek in videos.</li>
 * </ul>
 */
public class ResponseFactory {
    private static final String FILE_PREFIX = "/file/";

    private final IHTTPSession session;
    private final Context context;

    private ResponseFactory(IHTTPSession session, Context context) {
        this.session = session;
        this.context = context;
    }

    public static ResponseFactory create(IHTTPSession session, Context context) {
        return new ResponseFactory(session, context);
    }

    public Response getResponse() {
        if (session.getMethod() != NanoHTTPD.Method.GET && session.getMethod() != NanoHTTPD.Method.HEAD) {
            return text(Response.Status.METHOD_NOT_ALLOWED, "Method not allowed");
        }
        String uri = session.getUri();
        // A null URI is served the page, like "/".
        if (uri == null || uri.equals("/") || uri.equals("/index.html")) {
            return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, NanoHTTPD.MIME_HTML + "; charset=utf-8", buildPage());
        }
        if (uri.equals("/api/verify")) {
            return json(new Gson().toJson(buildVerify()));
        }
        if (uri.equals("/api/files")) {
            return json(new Gson().toJson(describeFiles()));
        }
        if (uri.startsWith(FILE_PREFIX)) {
            return serveFile(uri.substring(FILE_PREFIX.length()));
        }
        return text(Response.Status.NOT_FOUND, "Not found");
    }

    private File rootDir() {
        return new File(RecordPaths.ROOT_DIR);
    }

    /** Videos and pictures under the record folder, newest first. */
    private List<File> listMedia() {
        List<File> files = new ArrayList<>();
        collect(rootDir(), files, 0);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Compares b to a, so the most recently modified file comes first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return files;
    }

    private void collect(File dir, List<File> out, int depth) {
        File[] children = dir.listFiles();
        // The root is depth 0, so files in the root and up to four folder levels below it are
        // found; deeper folders and unreadable ones return nothing.
        if (children == null || depth > 4) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Hidden folders, names starting with a dot, are skipped.
                if (!child.getName().startsWith(".")) {
                    collect(child, out, depth + 1);
                }
            } else if (mimeOf(child.getName()) != null && child.length() > 0) {
                out.add(child);
            }
        }
    }

    private String relativePath(File file) {
        String root = rootDir().getAbsolutePath();
        String path = file.getAbsolutePath();
        // Strips the root prefix, e.g. root /sdcard/Rec and /sdcard/Rec/video/a.mp4 give
        // "video/a.mp4"; a file outside the root falls back to its bare name.
        String relative = path.startsWith(root) ? path.substring(root.length()) : file.getName();
        while (relative.startsWith("/")) {
            relative = relative.substring(1);
        }
        return relative;
    }

    private List<Map<String, Object>> describeFiles() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (File file : listMedia()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", file.getName());
            item.put("size", file.length());
            item.put("time", file.lastModified());
            item.put("type", mimeOf(file.getName()));
            item.put("url", FILE_PREFIX + encodePath(relativePath(file)));
            list.add(item);
        }
        return list;
    }

    private VerifyObject buildVerify() {
        VerifyObject verify = new VerifyObject();
        verify.setCode(0);
        // Code, upload and verification code are always reported as 0.
        verify.setAllow_upload(0);
        verify.setVerify_code(0);
        File root = rootDir();
        // Before the record folder exists, free space is read from its parent, which sits on the
        // same storage in the usual case.
        File statDir = root.exists() ? root : root.getParentFile();
        if (statDir != null && statDir.exists()) {
            try {
                StatFs stat = new StatFs(statDir.getAbsolutePath());
                // Bytes to whole megabytes, e.g. 5,368,709,120 bytes gives 5120.
                verify.setStorage_free((int) (stat.getAvailableBytes() / (1024 * 1024)));
                verify.setStorage_all((int) (stat.getTotalBytes() / (1024 * 1024)));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return verify;
    }

    private String buildPage() {
        String title = context != null ? context.getString(R.string.app_name) : "Screen Recorder";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(escape(title)).append("</title>")
                .append("<style>body{font-family:sans-serif;margin:24px;color:#222}")
                .append("table{border-collapse:collapse;width:100%}td,th{padding:8px;border-bottom:1px solid #ddd;text-align:left}")
                .append("a{color:#6341A2;text-decoration:none}</style></head><body>")
                .append("<h1>").append(escape(title)).append("</h1>");
        List<File> files = listMedia();
        if (files.isEmpty()) {
            html.append("<p>No recordings yet.</p>");
        } else {
            html.append("<table><tr><th>Name</th><th>Size</th><th>Date</th></tr>");
            for (File file : files) {
                String url = FILE_PREFIX + encodePath(relativePath(file));
                // url needs no HTML escaping: URLEncoder leaves no quotes or angle brackets in it.
                html.append("<tr><td><a href=\"").append(url).append("\" download=\"")
                        .append(escape(file.getName())).append("\">").append(escape(file.getName())).append("</a></td>")
                        .append("<td>").append(formatSize(file.length())).append("</td>")
                        .append("<td>").append(format.format(new Date(file.lastModified()))).append("</td></tr>");
            }
            html.append("</table>");
        }
        html.append("</body></html>");
        return html.toString();
    }

    /** NanoHTTPD has already decoded the percent escapes of the uri. */
    private Response serveFile(String relative) {
        if (TextUtils.isEmpty(relative)) {
            return text(Response.Status.NOT_FOUND, "Not found");
        }
        File file = new File(rootDir(), relative);
        try {
            // Canonical paths resolve "..", so "../x.mp4" lands outside and gets 403; the trailing
            // separator stops a sibling like "RecordOld" from matching "Record".
            String rootPath = rootDir().getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(rootPath)) {
                return text(Response.Status.FORBIDDEN, "Forbidden");
            }
        } catch (IOException e) {
            return text(Response.Status.FORBIDDEN, "Forbidden");
        }
        String mime = mimeOf(file.getName());
        // Folders, missing files and unlisted types all get 404, so only the media the page lists
        // can be downloaded.
        if (!file.isFile() || mime == null) {
            return text(Response.Status.NOT_FOUND, "Not found");
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        boolean partial = false;
        String range = session.getHeaders().get("range");
        if (range != null && range.startsWith("bytes=")) {
            String spec = range.substring("bytes=".length());
            int comma = spec.indexOf(',');
            // Only the first range of a multi-range header is served.
            if (comma >= 0) {
                spec = spec.substring(0, comma);
            }
            int dash = spec.indexOf('-');
            try {
                // Suffix form "bytes=-500" on a 2000-byte file gives start 1500, end 1999.
                if (dash == 0) {
                    long suffix = Long.parseLong(spec.substring(1).trim());
                    start = Math.max(0, length - suffix);
                } else if (dash > 0) {
                    // "bytes=100-199" gives 100 to 199; with the end left out, as in "bytes=100-",
                    // it runs to the last byte.
                    start = Long.parseLong(spec.substring(0, dash).trim());
                    String last = spec.substring(dash + 1).trim();
                    if (!last.isEmpty()) {
                        // An end past the file is clamped to the last byte.
                        end = Math.min(Long.parseLong(last), length - 1);
                    }
                }
                partial = true;
            } catch (NumberFormatException ignored) {
                start = 0;
                end = length - 1;
            }
            // A start at or past the end of the file, or after the end, gets 416 with the total
            // length.
            if (partial && (start >= length || start > end)) {
                Response response = text(Response.Status.RANGE_NOT_SATISFIABLE, "");
                response.addHeader("Content-Range", "bytes */" + length);
                return response;
            }
        }
        try {
            InputStream in = new FileInputStream(file);
            long skipped = 0;
            // skip may move fewer bytes than asked, so it is repeated until start is reached or it
            // makes no progress.
            while (skipped < start) {
                long n = in.skip(start - skipped);
                if (n <= 0) break;
                skipped += n;
            }
            // Inclusive range, so 100 to 199 sends 100 bytes.
            long count = end - start + 1;
            Response response = NanoHTTPD.newFixedLengthResponse(
                    partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK, mime, in, count);
            response.addHeader("Accept-Ranges", "bytes");
            if (partial) {
                response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
            }
            // Quotes are removed so the file name cannot end the quoted filename value early.
            response.addHeader("Content-Disposition", "inline; filename=\"" + file.getName().replace("\"", "") + "\"");
            return response;
        } catch (IOException e) {
            return text(Response.Status.INTERNAL_ERROR, "Cannot read file");
        }
    }

    /**
     * Returns null for any other extension; callers use that null to exclude a file.
     */
    private static String mimeOf(String name) {
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".gif")) return "image/gif";
        return null;
    }

    private static Response text(Response.Status status, String message) {
        return NanoHTTPD.newFixedLengthResponse(status, NanoHTTPD.MIME_PLAINTEXT, message);
    }

    private static Response json(String body) {
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", body);
    }

    private static String formatSize(long bytes) {
        // Picks the largest unit that fits, e.g. 1536 bytes gives "1.5 KB" and 3,145,728 gives
        // "3.0 MB".
        if (bytes >= 1024L * 1024L * 1024L) {
            return String.format(Locale.US, "%.1f GB", bytes / (1024f * 1024f * 1024f));
        }
        if (bytes >= 1024L * 1024L) {
            return String.format(Locale.US, "%.1f MB", bytes / (1024f * 1024f));
        }
        return String.format(Locale.US, "%.1f KB", bytes / 1024f);
    }

    private static String escape(String text) {
        // & is replaced first so the entities added by the later replacements are not escaped
        // again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Encodes each segment on its own so the slashes stay; URLEncoder writes spaces as +, which a
     * path would keep literally, so "my clip.mp4" becomes "my%20clip.mp4".
     */
    private static String encodePath(String path) {
        StringBuilder out = new StringBuilder();
        for (String part : path.split("/")) {
            if (out.length() > 0) out.append('/');
            try {
                out.append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
            } catch (UnsupportedEncodingException e) {
                out.append(part);
            }
        }
        return out.toString();
    }
}
