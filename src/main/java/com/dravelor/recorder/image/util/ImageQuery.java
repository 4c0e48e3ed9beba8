/*
 * Static helpers between the app and Android storage. queryBean resolves a picked uri to a path, a
 * rotation and a kind; decode reads the image within a memory budget; save writes an edited bitmap
 * and hands it to the media scanner. On the gallery side, media is listed either straight from the
 * app's own folders or from the media store, media-store rows are grouped into folders, and files
 * are deleted together with their rows, with unwritable SD-card files routed to SAF. Screen sizes
 * are read once, at class load, from the system display metrics.
 */
package com.dravelor.recorder.image.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.image.model.BitmapBean;
import com.dravelor.recorder.image.model.ImageFolder;
import com.dravelor.recorder.image.model.ThumbnailBean;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.utils.MediaScanner;
import com.dravelor.recorder.utils.MediaTypes;
import com.dravelor.recorder.utils.ResultCallback;
import com.dravelor.recorder.utils.SafFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Media store queries, decoding and saving for the photo editor and the gallery.
 * Thumbnails of type 4 are videos; their duration is in milliseconds, lastModified in milliseconds.
 */
public class ImageQuery {

    /** Thumbnail type of a video. */
    public static final int TYPE_VIDEO = 4;
    /** Thumbnail type of an image. */
    public static final int TYPE_IMAGE = 1;

    /**
     * screenWidth holds the shorter side and screenHeight the longer one, so both keep the same
     * value in portrait and landscape.
     */
    public static final int screenWidth;
    public static final int screenHeight;
    /** The shorter screen side, the reference size for text and stickers. */
    public static final int BASE_SIZE;

    static {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
        BASE_SIZE = screenWidth;
    }

    /** Pixel budget of a decoded or created bitmap, from the memory the VM may use. */
    public static int getMaxPixels() {
        long maxMemory = Runtime.getRuntime().maxMemory();
        // a quarter of the heap, 4 bytes a pixel, between 1 and 16 megapixels
        long pixels = maxMemory / 4 / 4;
        // Example: a 256 MB heap gives 268435456/16 = 16777216 pixels, exactly the 4096x4096
        // ceiling, while a 64 MB heap gives 4194304.
        return (int) Math.max(1024 * 1024, Math.min(pixels, 4096L * 4096L));
    }

    /**
     * The factor both sides must be divided by so width x height x scale fits the pixel budget;
     * 1 when it already fits.
     */
    public static float getScaleRatio(int width, int height, float scale) {
        // Multiplied in float so large sizes do not overflow int.
        float pixels = width * (float) height * scale;
        int max = getMaxPixels();
        if (pixels <= max) {
            return 1f;
        }
        // Example: 8000x6000 at scale 1 is 48,000,000 pixels; with a budget of 16,777,216 the
        // ratio is sqrt(2.86), about 1.69.
        return (float) Math.sqrt(pixels / max);
    }

    public static BitmapBean queryBean(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        BitmapBean bean = new BitmapBean();
        bean.uri = uri;
        String scheme = uri.getScheme();
        // A uri with no scheme or a file scheme already carries the path, so no query is needed.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            bean.path = uri.getPath();
        } else {
            Cursor cursor = null;
            try {
                // A media store row gives both the file path and the stored rotation.
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION},
                        null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    bean.path = cursor.getString(0);
                    bean.degree = cursor.getInt(1);
                }
            } catch (Exception e) {
                // not a media store uri: only the data column may exist
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    cursor = context.getContentResolver().query(uri,
                            new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        bean.path = cursor.getString(0);
                    }
                } catch (Exception ignored) {
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // EXIF is read only when the media store gave no rotation, so a nonzero stored degree
        // wins.
        if (bean.path != null && bean.degree == 0) {
            bean.degree = readExifDegree(bean.path);
        }
        MediaTypes.MediaType type = bean.path == null ? null : MediaTypes.fromFileName(bean.path);
        // The kind comes from the file extension first. A content uri with no readable path is
        // judged by its MIME type, e.g. image/png counts as an image. Anything else, including a
        // path with an unknown extension, is marked unsupported.
        if (type != null && MediaTypes.isImageCode(type.code)) {
            bean.type = TYPE_IMAGE;
        } else if (bean.path == null && "content".equals(scheme)) {
            String mime = context.getContentResolver().getType(uri);
            bean.type = mime != null && mime.startsWith("image/") ? TYPE_IMAGE : BitmapBean.TYPE_UNSUPPORTED;
        } else {
            bean.type = BitmapBean.TYPE_UNSUPPORTED;
        }
        return bean;
    }

    /**
     * Maps only the three plain rotations to degrees; mirrored orientations, a missing tag and
     * unreadable files all give 0.
     */
    private static int readExifDegree(String path) {
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (o) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    private static InputStream open(BitmapBean bean) throws Exception {
        // An existing file is read directly; otherwise the uri goes through the app's content
        // resolver, which also covers content uris whose path is null or cannot be reached.
        if (bean.path != null && new File(bean.path).exists()) {
            return new java.io.FileInputStream(bean.path);
        }
        return AppContext.getAppContext().getContentResolver().openInputStream(bean.uri);
    }

    /**
     * Decodes the bean's image, subsampled to the pixel budget and turned upright by its degree.
     * Returns null when it cannot be read.
     */
    public static Bitmap decode(BitmapBean bean) {
        if (bean == null) {
            return null;
        }
        InputStream in = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the size, so an oversized image is never fully decoded.
            opts.inJustDecodeBounds = true;
            in = open(bean);
            BitmapFactory.decodeStream(in, null, opts);
            // The stream is opened again for the second pass because the first one has been
            // consumed.
            in.close();
            if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            int max = getMaxPixels();
            // The sample doubles until the subsampled size fits, and the long cast keeps the
            // product from overflowing. Example: 8000x6000 with a budget of 16777216 gives
            // 48,000,000 at sample 1 and 4000x3000 = 12,000,000 at sample 2, so the sample is 2.
            while ((long) (opts.outWidth / sample) * (opts.outHeight / sample) > max) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            opts.inMutable = true;
            in = open(bean);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            // The turn is done after decoding, on the already reduced bitmap. createBitmap may
            // return the same object, and that object must not be recycled.
            if (bitmap != null && bean.degree % 360 != 0) {
                Matrix m = new Matrix();
                m.postRotate(bean.degree);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }
            return bitmap;
        } catch (Throwable e) {
            // Throwable is caught so that an OutOfMemoryError during decoding also yields null.
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** A mutable copy, or null if there is no bitmap or no memory for it. */
    public static Bitmap copy(Bitmap src) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        try {
            // A bitmap with no known config is copied as ARGB_8888, and the copy is mutable so it
            // can be drawn on.
            return src.copy(src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Writes the bitmap as a JPEG (PNG for a .png name) to dir/name and media-scans it; the
     * callback hears when the scan is done.
     */
    public static boolean save(Context context, Bitmap bitmap, int quality, String dir, String name,
                               MediaScanner.OnScanCompletedListener callback) {
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(dir) || TextUtils.isEmpty(name)) {
            return false;
        }
        File folder = new File(dir);
        // Missing folders are created; if they cannot be, the method returns before any file is
        // opened.
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        File file = new File(folder, name);
        // The format depends on the name alone: anything not ending in .png, in any letter case,
        // is written as JPEG. PNG ignores quality.
        boolean png = name.toLowerCase().endsWith(".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out)) {
                return false;
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file is removed when writing throws.
            file.delete();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
        // The scan starts only after the stream is closed, so the scanner reads the whole file.
        MediaScanner.scanFile(context, file, png ? "image/png" : "image/jpeg", callback);
        return true;
    }

    /**
     * Deletes the files of the beans and, when fromMediaStore, their media store rows. The callback
     * hears the result of each bean. Files on an external SD card go through the saved SAF tree.
     */
    public static int deleteThumbnails(Context context, ArrayList<ThumbnailBean> beans,
                                       ResultCallback<ThumbnailBean> callback, boolean fromMediaStore) {
        int deleted = 0;
        if (beans == null) {
            return 0;
        }
        ContentResolver cr = context.getContentResolver();
        ArrayList<ThumbnailBean> onSdCard = new ArrayList<>();
        for (ThumbnailBean bean : beans) {
            File file = new File(bean.getPath());
            // An existing file on an external SD card that cannot be written directly is set aside
            // for SAF, which also reports its result, so this loop does not call the callback for
            // it.
            if (file.exists() && SafFileUtils.isOnExternalSdCard(bean.getPath()) && !file.canWrite()) {
                onSdCard.add(bean);
                continue;
            }
            // A file that is already gone counts as deleted, so its media store row is still
            // removed.
            boolean ok = !file.exists() || file.delete();
            if (ok && fromMediaStore && bean.getUri() != null) {
                try {
                    if (ContentResolver.SCHEME_FILE.equals(bean.getUri().getScheme())) {
                        // a file listed from the app's folder: its media store row, if any
                        cr.delete(MediaStore.Files.getContentUri("external"),
                                MediaStore.MediaColumns.DATA + "=?", new String[]{bean.getPath()});
                    } else {
                        cr.delete(bean.getUri(), null, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (ok) {
                deleted++;
            }
            if (callback != null) {
                callback.onResult(bean, ok);
            }
        }
        if (!onSdCard.isEmpty()) {
            // Adds the SD-card files that SafFileUtils reports as deleted.
            deleted += SafFileUtils.deleteThumbnails(context, onSdCard, callback);
        }
        return deleted;
    }

    /** The app's own videos (dir empty: the video folder), newest first. */
    public static ArrayList<ThumbnailBean> queryThumbnails(Context context, String dir) {
        return listFolder(TextUtils.isEmpty(dir) ? RecordPaths.getVideoDir() : dir, true);
    }

    /** The app's own images (dir empty: the screenshot folder), newest first. */
    public static ArrayList<ThumbnailBean> queryOtherThumbnails(Context context, String dir) {
        return listFolder(TextUtils.isEmpty(dir) ? RecordPaths.getScreenshotDir() : dir, false);
    }

    /**
     * The videos (or images) in one of the app's own folders, read from the folder itself as the
     * screenshot list does, so files the media store has not scanned yet are listed too.
     */
    private static ArrayList<ThumbnailBean> listFolder(String dir, boolean video) {
        ArrayList<ThumbnailBean> list = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            MediaTypes.MediaType type = MediaTypes.fromFileName(file.getName());
            // Skips directories, unknown extensions and files of the other kind.
            if (!file.isFile() || type == null
                    || !(video ? MediaTypes.isVideoCode(type.code) : MediaTypes.isImageCode(type.code))) {
                continue;
            }
            ThumbnailBean bean = new ThumbnailBean();
            bean.setUri(Uri.fromFile(file));
            bean.setPath(file.getAbsolutePath());
            bean.setFileSize(file.length());
            bean.setLastModified(file.lastModified());
            bean.setType(video ? TYPE_VIDEO : TYPE_IMAGE);
            if (video) {
                // The duration, in milliseconds, is read from the file itself, since these files
                // may not be in the media store yet.
                bean.setDuration(readDuration(file.getAbsolutePath()));
            }
            list.add(bean);
        }
        Collections.sort(list, new Comparator<ThumbnailBean>() {
            @Override
            public int compare(ThumbnailBean a, ThumbnailBean b) {
                // Newest first by file time; positions are set only after sorting so they match
                // the list order.
                return Long.compare(b.getLastModified(), a.getLastModified());
            }
        });
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setPosition(i);
        }
        return list;
    }

    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Long.parseLong(ms);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The device's video folders. */
    public static ArrayList<ImageFolder> loadFolders(Context context) {
        return loadFolders(context, true);
    }

    /** The device's video folders, or image folders when video is false; each with its cover and count. */
    public static ArrayList<ImageFolder> loadFolders(Context context, boolean video) {
        // Rows arrive newest first, so the first item seen in each folder becomes its cover, and
        // LinkedHashMap keeps the folders in the order their newest items appear.
        ArrayList<ThumbnailBean> all = query(context, video, null);
        LinkedHashMap<String, ImageFolder> folders = new LinkedHashMap<>();
        for (ThumbnailBean bean : all) {
            File parent = new File(bean.getPath()).getParentFile();
            if (parent == null) {
                continue;
            }
            String path = parent.getAbsolutePath();
            ImageFolder folder = folders.get(path);
            if (folder == null) {
                folder = new ImageFolder(parent.getName(), path, bean);
                folders.put(path, folder);
            }
            folder.setCount(folder.getCount() + 1);
        }
        return new ArrayList<>(folders.values());
    }

    /** Videos directly in the folder. */
    public static ArrayList<ThumbnailBean> loadThumbnails(Context context, String dir) {
        return loadThumbnails(context, dir, true);
    }

    /** Videos, or images when video is false, directly in the folder. */
    public static ArrayList<ThumbnailBean> loadThumbnails(Context context, String dir, boolean video) {
        ArrayList<ThumbnailBean> result = new ArrayList<>();
        if (dir == null) {
            return result;
        }
        // The query's LIKE prefix also matches subfolders, so only items whose parent is exactly
        // dir are kept.
        for (ThumbnailBean bean : query(context, video, dir)) {
            File parent = new File(bean.getPath()).getParentFile();
            if (parent != null && new File(dir).getAbsolutePath().equals(parent.getAbsolutePath())) {
                result.add(bean);
            }
        }
        return result;
    }

    private static ArrayList<ThumbnailBean> query(Context context, boolean video, String dir) {
        ArrayList<ThumbnailBean> list = new ArrayList<>();
        Uri base = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        List<String> cols = new ArrayList<>();
        cols.add(MediaStore.MediaColumns._ID);
        cols.add(MediaStore.MediaColumns.DATA);
        cols.add(MediaStore.MediaColumns.SIZE);
        cols.add(MediaStore.MediaColumns.DATE_MODIFIED);
        cols.add(MediaStore.MediaColumns.WIDTH);
        cols.add(MediaStore.MediaColumns.HEIGHT);
        if (video) {
            cols.add(MediaStore.Video.VideoColumns.DURATION);
        }
        String selection = null;
        String[] args = null;
        if (dir != null) {
            String prefix = new File(dir).getAbsolutePath();
            selection = MediaStore.MediaColumns.DATA + " LIKE ?";
            // Example: dir /sdcard/DCIM gives the pattern /sdcard/DCIM/%, which also matches files
            // in its subfolders.
            args = new String[]{prefix + "/%"};
        }
        Cursor c = null;
        try {
            c = context.getContentResolver().query(base, cols.toArray(new String[0]), selection, args,
                    MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            if (c == null) {
                return list;
            }
            while (c.moveToNext()) {
                String path = c.getString(1);
                // Rows whose file is gone from disk are skipped, so position counts only the items
                // kept.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                ThumbnailBean bean = new ThumbnailBean();
                bean.setUri(ContentUris.withAppendedId(base, c.getLong(0)));
                bean.setPath(path);
                bean.setFileSize(c.getLong(2));
                // DATE_MODIFIED is in seconds; it is turned into milliseconds to match
                // File.lastModified, which listFolder uses.
                bean.setLastModified(c.getLong(3) * 1000L);
                bean.setWidth(c.getInt(4));
                bean.setHeight(c.getInt(5));
                bean.setType(video ? TYPE_VIDEO : TYPE_IMAGE);
                if (video) {
                    bean.setDuration(c.getLong(6));
                }
                bean.setPosition(list.size());
                list.add(bean);
            }
        } catch (Exception e) {
            // A failing query returns whatever rows were read before the error.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }
}
