/*
 * Builds the list of fonts for text and turns a font entry into a Typeface or an icon. getFontList
 * joins asset fonts, named after their file, with the children of store module 1004. loadTypeface
 * reads a built-in font from its asset and any other from the downloaded file, then caches the
 * result by package name in a static map shared by all threads. isInstalled, isAvailable and
 * isFontAvailable all give the same answer, and loadIcon draws a sample in the font when there is
 * no icon URL.
 */
package com.dravelor.recorder.font;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.database.ResourceDatabase;
import com.dravelor.recorder.store.module.StoreModuleManager;
import com.dravelor.recorder.store.module.StoreOnlineBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fonts offered for text: the built-in ones in assets/fonts (type 1) followed by the store's
 * fonts, which DownloadManager (type 4008) saves as ResourceDatabase.tmpPrefix + package name.
 */
public class FontHelper {

    /** Assets folder of the built-in fonts. */
    private static final String ASSET_DIR = "fonts";
    /** Id of the font module in the store tree. */
    private static final String FONT_MODULE_ID = "1004";
    /** Text drawn as the icon of a font that has no icon image. */
    private static final String SAMPLE_TEXT = "Aa";

    private static FontHelper instance;
    /**
     * Keyed by package name, so a built-in and a store font with the same package name would share
     * one entry; only successfully loaded typefaces are stored.
     */
    private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized FontHelper getInstance() {
        if (instance == null) {
            instance = new FontHelper();
        }
        return instance;
    }

    private FontHelper() {
    }

    /** Built-in fonts first, then those of the store. */
    public List<StoreOnlineBean> getFontList() {
        List<StoreOnlineBean> list = new ArrayList<StoreOnlineBean>();
        Context context = AppContext.getAppContext();
        try {
            String[] names = context.getAssets().list(ASSET_DIR);
            if (names != null) {
                for (String name : names) {
                    StoreOnlineBean bean = new StoreOnlineBean();
                    // The extension is cut at the last dot, e.g. "Roboto.ttf" gives "Roboto" and
                    // "a.b.ttf" gives "a.b"; a name without a dot is used whole as id, name and
                    // package.
                    String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
                    bean.setId(base);
                    bean.setName(base);
                    bean.setPkgName(base);
                    bean.setType(1);
                    bean.setBuildin(true);
                    bean.setAssetName(ASSET_DIR + "/" + name);
                    list.add(bean);
                }
            }
        } catch (IOException e) {
            // A failed asset listing still returns the store fonts.
            e.printStackTrace();
        }
        StoreOnlineBean module = StoreModuleManager.getInstance().getModule(FONT_MODULE_ID);
        // With no font module loaded, only the built-in fonts are listed.
        if (module != null && module.getChildModules() != null) {
            list.addAll(module.getChildModules());
        }
        return list;
    }

    /** Built-in, or its downloaded file is there. */
    public static boolean isInstalled(StoreOnlineBean bean) {
        if (bean == null) {
            return false;
        }
        if (bean.isBuildin()) {
            return true;
        }
        // A store font counts as installed only when ResourceDatabase knows its package, whether
        // or not the file itself is still there.
        return ResourceDatabase.getInstance().hasPackage(bean.getPkgName());
    }

    /** The font can be used now, without a download. */
    public static boolean isAvailable(StoreOnlineBean bean) {
        return isInstalled(bean);
    }

    public static boolean isFontAvailable(StoreOnlineBean bean) {
        return isAvailable(bean);
    }

    public static Typeface getTypeface(StoreOnlineBean bean) {
        return loadTypeface(bean);
    }

    /** The font's typeface, cached by package name; the default typeface if it cannot be read. */
    public static Typeface loadTypeface(StoreOnlineBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.getPkgName())) {
            return Typeface.DEFAULT;
        }
        String key = bean.getPkgName();
        // The lock covers only the lookup and the store; loading runs unlocked, so two threads may
        // both read the same font and the later put wins.
        synchronized (typefaces) {
            Typeface cached = typefaces.get(key);
            if (cached != null) {
                return cached;
            }
        }
        Typeface typeface = null;
        try {
            if (bean.isBuildin() && !TextUtils.isEmpty(bean.getAssetName())) {
                typeface = Typeface.createFromAsset(AppContext.getAppContext().getAssets(), bean.getAssetName());
            } else {
                // Same path DownloadManager writes: ResourceDatabase.tmpPrefix followed by the
                // package name.
                File file = new File(ResourceDatabase.tmpPrefix + key);
                if (file.isFile()) {
                    typeface = Typeface.createFromFile(file);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // A failed load is not cached, so the next call tries the file again, e.g. once its
        // download has finished.
        if (typeface == null) {
            return Typeface.DEFAULT;
        }
        synchronized (typefaces) {
            typefaces.put(key, typeface);
        }
        return typeface;
    }

    /**
     * Shows the store icon of the font; a font with no icon (a built-in one) shows a sample drawn
     * in its own typeface.
     */
    public static void loadIcon(StoreOnlineBean bean, ImageView view) {
        if (bean == null || view == null) {
            return;
        }
        if (!TextUtils.isEmpty(bean.getIcon())) {
            Glide.with(view.getContext()).load(bean.getIcon()).into(view);
            return;
        }
        float density = view.getResources().getDisplayMetrics().density;
        // A 48 dp square; at density 3 that is 144 px.
        int size = (int) (48 * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text is 45% of the side, e.g. 64.8 px on a 144 px bitmap.
        paint.setTextSize(size * 0.45f);
        paint.setTypeface(loadTypeface(bean));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative and descent positive, so this centres the glyph box vertically: with
        // ascent -60 and descent 16 on 144 px, baseline = 72 + 22 = 94.
        float baseline = size / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(SAMPLE_TEXT, size / 2f, baseline, paint);
        view.setImageBitmap(bitmap);
    }
}
