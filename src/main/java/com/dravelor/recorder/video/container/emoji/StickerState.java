/*
 * A lazily created singleton supplies sticker images, and two static ints carry the panel mode
 * shared by every user. getImage resolves a bean in two ways: a file path for kind 1 beans with a
 * name, otherwise a resource id looked up in the app's own resources or in another installed
 * package's resources, through the application context.
 */
package com.dravelor.recorder.video.container.emoji;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.video.container.module.EmojiBean;

/**
 * State shared by the sticker panel and the lists showing picked stickers: the panel mode
 * (state; editors set 2 while the panel adds stickers to a video) and the images of stickers.
 */
public class StickerState {

    /**
     * Static, so one value is shared by all callers, whatever instance they use.
     */
    public static int state;

    /** The panel mode as the video demo screen sets it (2: adding stickers to a video). */
    public static int mode;

    private static StickerState instance;

    /**
     * Synchronized, so concurrent first calls create a single instance.
     */
    public static synchronized StickerState getInstance() {
        if (instance == null) {
            instance = new StickerState();
        }
        return instance;
    }

    /**
     * The sticker's picture: the file for path-based stickers (kind 1), otherwise the drawable from
     * the sticker's package. Null when it cannot be read.
     */
    public Bitmap getImage(EmojiBean bean) {
        if (bean == null) {
            return null;
        }
        String name = bean.getResourceName();
        // A kind 1 bean with a non-empty name is decoded from that file path; BitmapFactory
        // returns null when decoding fails.
        if (bean.matchesKind(1) && !TextUtils.isEmpty(name)) {
            return BitmapFactory.decodeFile(name);
        }
        // Without a file path, a zero resource id leaves nothing to load.
        if (bean.getResourceId() == 0) {
            return null;
        }
        Resources res = AppContext.getAppContext().getResources();
        String pkg = bean.getResourcePackage();
        // A package other than this app's needs its own Resources from the PackageManager; if it
        // isn't installed, the result is null.
        if (!TextUtils.isEmpty(pkg) && !pkg.equals(AppContext.getAppContext().getPackageName())) {
            try {
                res = AppContext.getAppContext().getPackageManager().getResourcesForApplication(pkg);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return BitmapFactory.decodeResource(res, bean.getResourceId());
    }
}
