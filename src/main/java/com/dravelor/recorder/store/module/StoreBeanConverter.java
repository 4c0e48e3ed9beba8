/*
 * Maps one StoreOnlineBean, a node of the store tree, onto the bean type of the resource it stands
 * for: filters, filter and background categories, backgrounds, emoji packages and magazine
 * templates. The static converters only copy fields and keep no state, and the emoji case is
 * handed to StoreLoader. The single instance serves only the two lookups, which ask
 * ResourceDatabase and, for filters and emoji packages, also check that the saved file is still on
 * disk.
 */
package com.dravelor.recorder.store.module;

import android.text.TextUtils;

import com.dravelor.recorder.database.ResourceDatabase;
import com.dravelor.recorder.video.container.emoji.bean.BackgroundBean;
import com.dravelor.recorder.video.container.emoji.bean.BackgroundCategoryBean;
import com.dravelor.recorder.video.container.emoji.bean.ExtraBean;
import com.dravelor.recorder.video.container.emoji.bean.FilterBean;
import com.dravelor.recorder.video.container.emoji.bean.FilterCategoryBean;
import com.dravelor.recorder.video.container.emoji.bean.MagazineBean;

import java.io.File;

/**
 * Turns store nodes into the beans kept in ResourceDatabase, and answers whether a store node is
 * already there.
 */
public class StoreBeanConverter {

    private static StoreBeanConverter instance;

    public static synchronized StoreBeanConverter getInstance() {
        if (instance == null) {
            instance = new StoreBeanConverter();
        }
        return instance;
    }

    private StoreBeanConverter() {
    }

    /** A single filter, stored in the file at path. */
    public static FilterBean toFilterBean(StoreOnlineBean bean, String path) {
        // Only the fields below are set, and anything else on FilterBean keeps its default. path
        // is stored as given, with no check that the file exists.
        FilterBean filter = new FilterBean();
        filter.setName(bean.getName());
        filter.setPackageName(bean.getPkgName());
        filter.setIcon(bean.getIcon());
        filter.setLocalPath(path);
        filter.setCategoryId(bean.getCategoryId());
        filter.setDownloadUrl(bean.getDownUrl());
        filter.setVersionCode(bean.getVersioncode());
        return filter;
    }

    /** An emoji package, stored in the file at path. */
    public static ExtraBean toExtraBean(StoreOnlineBean bean, String path) {
        return StoreLoader.toExtraBean(bean, path);
    }

    /** A magazine template; path is the downloaded archive. */
    public static MagazineBean toMagazineBean(StoreOnlineBean bean, String path) {
        MagazineBean magazine = new MagazineBean();
        magazine.setName(bean.getName());
        magazine.setType(bean.getType());
        // A node marked for purchase comes in locked, and any other node is unlocked at once.
        magazine.setUnLock(!bean.isBuy());
        magazine.setPackageName(bean.getPkgName());
        magazine.setDownloadUrl(bean.getDownUrl());
        // The apk url field holds the local path of the downloaded archive, not the store address,
        // which goes to setDownloadUrl above.
        magazine.setApkUrl(path);
        magazine.setSize(bean.getSize());
        magazine.setModuleId(bean.getId());
        magazine.setStory(bean.getStory());
        magazine.setIcon(bean.getIcon());
        magazine.setPreview(bean.getPreview());
        magazine.setLastupdate(bean.getLastUpdate());
        magazine.setVersionCode(bean.getVersioncode());
        magazine.setAuthor(bean.getAuthor());
        magazine.setAuthorUrl(bean.getAuthorUrl());
        magazine.setSupportVideo(bean.isSupportVideo());
        return magazine;
    }

    /**
     * Unlike the background category, the store category id is copied here, and the icon goes to
     * the icon url field.
     */
    public static FilterCategoryBean toFilterCategoryBean(StoreOnlineBean bean) {
        FilterCategoryBean category = new FilterCategoryBean();
        category.setCategoryId(bean.getCategoryId());
        category.setName(bean.getName());
        category.setPackageName(bean.getPkgName());
        category.setIconUrl(bean.getIcon());
        return category;
    }

    public static BackgroundCategoryBean toBackgroundCategoryBean(StoreOnlineBean bean) {
        BackgroundCategoryBean category = new BackgroundCategoryBean();
        category.setName(bean.getName());
        category.setPackageName(bean.getPkgName());
        category.setIcon(bean.getIcon());
        return category;
    }

    /** The id is the store id when that is a number, so it is known before the bean is saved. */
    public static BackgroundBean toBackgroundBean(StoreOnlineBean bean) {
        BackgroundBean background = new BackgroundBean();
        // For example "42" gives 42, while an empty id or "bg_7" gives null and leaves the id
        // null.
        background.setId(parseId(bean.getId()));
        background.setName(bean.getName());
        background.setPackageName(bean.getPkgName());
        background.setIcon(bean.getIcon());
        return background;
    }

    /**
     * Returns null for null, empty or non-numeric text instead of throwing. It also returns null
     * for numbers past the long range, since Long.valueOf throws NumberFormatException there too.
     */
    private static Long parseId(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        try {
            return Long.valueOf(id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public boolean isCategoryDownloaded(String categoryId) {
        // A null or empty id never counts as downloaded and never reaches the database.
        return !TextUtils.isEmpty(categoryId) && ResourceDatabase.getInstance().hasFilterCategory(categoryId);
    }

    /**
     * Download type 1 (filter) and 3 (emoji package) look for the saved bean and its file; other
     * types ask the database by package name.
     */
    public boolean isDownloaded(StoreOnlineBean bean, int type) {
        String pkgName = bean.getPkgName();
        if (TextUtils.isEmpty(pkgName)) {
            // Without a package name there is nothing to look up, so the node counts as not
            // downloaded.
            return false;
        }
        ResourceDatabase db = ResourceDatabase.getInstance();
        if (type == 1) {
            FilterBean filter = db.getFilter(pkgName);
            // A saved row is not enough: if its file was deleted from disk, the filter counts as
            // not downloaded.
            return filter != null && filter.getLocalPath() != null && new File(filter.getLocalPath()).exists();
        } else if (type == 3) {
            ExtraBean extra = db.getExtra(pkgName);
            return extra != null && extra.getLocalPath() != null && new File(extra.getLocalPath()).exists();
        }
        // For every other type, 2 included, the database record for the package name decides, with
        // no file check.
        return db.isDownloaded(pkgName);
    }
}
