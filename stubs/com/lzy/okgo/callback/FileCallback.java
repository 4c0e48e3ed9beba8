// Stand-in for OkGo's FileCallback (com.lzy.net:okgo, not served by any registry the build uses):
// saves the body to destFileDir/destFileName and reports downloadProgress on the main thread while
// it writes. Without a name, the name comes from Content-Disposition or the URL's last segment;
// without a folder, it is <external storage>/download.
package com.lzy.okgo.callback;

import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {

    private static final long REFRESH_MS = 300;

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        String url = response.request().url().toString();
        String dirPath = destFileDir;
        if (TextUtils.isEmpty(dirPath)) {
            dirPath = Environment.getExternalStorageDirectory() + File.separator + "download" + File.separator;
        }
        String fileName = destFileName;
        if (TextUtils.isEmpty(fileName)) {
            fileName = netFileName(response, url);
        }
        File dir = new File(dirPath);
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create folder " + dir);
        }
        File file = new File(dir, fileName);
        if (file.exists()) {
            file.delete();
        }
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("empty body");
        }
        final Progress progress = new Progress();
        progress.totalSize = body.contentLength();
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = body.byteStream();
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            long lastRefresh = 0;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                progress.currentSize += n;
                long now = SystemClock.elapsedRealtime();
                if (now - lastRefresh >= REFRESH_MS) {
                    lastRefresh = now;
                    postProgress(progress);
                }
            }
            out.flush();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            response.close();
        }
        if (progress.totalSize <= 0) {
            progress.totalSize = progress.currentSize;
        }
        postProgress(progress);
        return file;
    }

    private void postProgress(Progress progress) {
        final Progress snapshot = progress.copy();
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                downloadProgress(snapshot);
            }
        });
    }

    private static String netFileName(okhttp3.Response response, String url) {
        String disposition = response.header("Content-Disposition");
        if (disposition != null) {
            Matcher m = Pattern.compile("filename\\*?=\"?(?:UTF-8'')?([^\";]+)\"?", Pattern.CASE_INSENSITIVE).matcher(disposition);
            if (m.find()) {
                String name = decode(m.group(1));
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
            }
        }
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        String name = decode(path.substring(path.lastIndexOf('/') + 1));
        if (TextUtils.isEmpty(name)) {
            name = "nofilename_" + System.currentTimeMillis();
        }
        return name;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
