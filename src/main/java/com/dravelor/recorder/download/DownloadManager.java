/*
 * Coordinates store resource downloads from request to installed resource. startDownload checks
 * per type whether the resource is already present; if not, it starts a DownloadTask, which gets a
 * per-URL DownloadJob through obtainJob, and that job reports back through the main-looper
 * handler. Handler messages either update progress or, once the completed size reaches the file
 * size, install the file by type (some installs run on ThreadPool) and record completion with
 * notifyStatus. Shared state is jobs keyed by URL, progress and statuses keyed by a resource key
 * (pkgName, id or name, depending on type), and listeners matched by getKey. A finished or failed
 * download normally ends with cancelDownload, which clears the key's in-memory entries, so the
 * lasting record is the ValueStore entry written by notifyStatus.
 */
package com.dravelor.recorder.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.vx.ValueStore;
import com.dravelor.recorder.vx.ZipUtils;
import com.dravelor.recorder.database.ResourceDatabase;
import com.dravelor.recorder.utils.FileUtils;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.store.module.StoreBeanConverter;
import com.dravelor.recorder.store.module.StoreOnlineBean;
import com.dravelor.recorder.utils.FileNameUtils;
import com.dravelor.recorder.video.container.emoji.bean.BackgroundBean;
import com.dravelor.recorder.video.container.emoji.bean.BackgroundCategoryBean;
import com.dravelor.recorder.video.container.emoji.bean.ExtraBean;
import com.dravelor.recorder.video.container.emoji.bean.FilterBean;
import com.dravelor.recorder.video.container.emoji.bean.FilterCategoryBean;
import com.dravelor.recorder.video.container.emoji.bean.MagazineBean;
import com.dravelor.recorder.video.container.emoji.EmojiPackageUtils;
import com.dravelor.recorder.video.magicGif.AnimStyleStore;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The Class DownloadManager.
 * 
 */
public class DownloadManager {

    /**
     * Created lazily by getInstance, so every task, job and screen in the process shares these
     * maps.
     */
    private static DownloadManager instance;
    /**
     * Keyed by download URL. obtainJob returns an existing entry, so a second task for the same
     * URL attaches to the running job. Entries are removed on completion in handleMessage and by
     * cancelDownload.
     */
    private Map<String, DownloadJob> jobs = new HashMap<String, DownloadJob>();
    /**
     * Percent from 0 to 100 per resource key. startDownload creates the entry at 0, and
     * updateProgress raises it only while the entry exists. Completion sets it to 100, then
     * cancelDownload removes it, so getProgress reads 0 again afterwards.
     */
    private Map<String, Integer> progress = new HashMap<String, Integer>();
    /**
     * Listeners whose getKey equals a resource key receive dispatchProgress and notifyFailed calls
     * for that key. Adding a listener that is already in the set leaves a single entry.
     */
    private HashSet<DownloadListener> listeners = new HashSet<DownloadListener>();
    /**
     * Status codes per key: startDownload sets 2, and updateProgress moves an existing entry to 3.
     * getStatus reads a missing entry as 1, and cancelDownload removes the entry.
     */
    private Map<String, Integer> statuses = new HashMap<String, Integer>();
    /**
     * Runs on the main looper, so job messages are handled, and listeners called, on the main
     * thread. what 1 carries progress or completion; what 2 carries a failure.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Reads the sizes, the local file path, the download type and the store bean that
                // the job put in the bundle. The two sizes are compared below to tell progress
                // from completion.
                Bundle data = msg.getData();
                int type = data.getInt("type");
                final String downloadUrl = data.getString("downloadUrl");
                final String filePath = data.getString("localFile");
                int compeleteSize = data.getInt("compeleteSize");
                int fileSize = data.getInt("fileSize");
                Serializable bo = data.getSerializable("contentInfoBO");
                if (bo instanceof StoreOnlineBean) {
                    final StoreOnlineBean contentInfoBO = (StoreOnlineBean) bo;
                    
                    // Key choice: an item gives pkgName, a category gives id, type 4 gives name,
                    // and an empty result falls back to pkgName. Progress, status and listeners
                    // are looked up under this key, so it must equal the key startDownload
                    // registered.
                    String key = "";
                    if (contentInfoBO.getType() == StoreOnlineBean.TYPE_ITEM) {
                        key = contentInfoBO.getPkgName();
                    } else if (contentInfoBO.getType() == StoreOnlineBean.TYPE_CATEGORY) {
                        key = contentInfoBO.getId();
                    }
                    if (type == 4) {
                        key = contentInfoBO.getName();
                    }
                    if (TextUtils.isEmpty(key)) {
                        key = contentInfoBO.getPkgName();
                    }
                    int fileLength = fileSize;
                    // A file size of 0 or less, or an empty key, drops the message, so nothing is
                    // shown until the job reports a size.
                    if (fileLength > 0 && !TextUtils.isEmpty(key)) {
                        // For example, fileSize 1024 with compeleteSize 1024 takes the install
                        // branch, while 512 goes to updateProgress and shows 50.
                        if (compeleteSize >= fileLength) { // 下载完毕
                            // The job is stopped and dropped from jobs before installing, so a
                            // later obtainJob for this URL creates a new job. When getDownUrl
                            // equals downloadUrl, the cancelDownload call below then finds no job
                            // and does not call cancel on the finished one.
                            if (jobs.get(downloadUrl) != null) {
                                jobs.get(downloadUrl).stop();
                            }
                            jobs.remove(downloadUrl);
                            // Type 1: a single filter is saved straight from the downloaded path.
                            // A category archive is unpacked by installFilter on a pool thread,
                            // and that method records its own status and progress.
                            if (type == 1) {
                                if (contentInfoBO.getType() == StoreOnlineBean.TYPE_ITEM) {
                                    FilterBean filterBean = StoreBeanConverter.toFilterBean(contentInfoBO, filePath);
                                    ResourceDatabase.getInstance().save(filterBean);
                                    // The order is: persist the status, store 100, tell listeners
                                    // (they are unregistered at 100), then let cancelDownload
                                    // clear the in-memory status and progress.
                                    notifyStatus(AppContext.getAppContext(), key, type);
                                    progress.put(key, 100);
                                    dispatchProgress(key, 100);
                                    cancelDownload(key, contentInfoBO.getDownUrl());
                                } else if (contentInfoBO.getType() == StoreOnlineBean.TYPE_CATEGORY) {
                                    ThreadPool.execute(new Runnable() {

                                        @Override
                                        public void run() {
                                            installFilter(filePath, contentInfoBO);
                                        }
                                        
                                    });
                                }
                            } else if (type == 3) {
                                // Type 3 emoji package: the ExtraBean points at the downloaded
                                // path and follows the same completion order.
                                ExtraBean extraBean = StoreBeanConverter.toExtraBean(contentInfoBO, filePath);
                                ResourceDatabase.getInstance().save(extraBean);
                                notifyStatus(AppContext.getAppContext(), key, type);
                                progress.put(key, 100);
                                dispatchProgress(key, 100);
                                cancelDownload(key, contentInfoBO.getDownUrl());
                            } else if (type == 4) {//BackgroundBean
                                // Type 4 backgrounds are unpacked and saved by installBackground
                                // off the main thread.
                                ThreadPool.execute(new Runnable() {

                                    @Override
                                    public void run() {
                                        installBackground(filePath, contentInfoBO);
                                    }
                                });
                            } else if (type == 5) {
                                // A magazine is saved with local index 0.
                                MagazineBean magazineBean = StoreBeanConverter.toMagazineBean(contentInfoBO, filePath);
                                magazineBean.setLocalIndex(0);
                                ResourceDatabase.getInstance().save(magazineBean);
                                notifyStatus(AppContext.getAppContext(), key, type);
                                progress.put(key, 100);
                                dispatchProgress(key, 100);
                                cancelDownload(key, contentInfoBO.getDownUrl());
                            } else if (type == 4008) {
                                // startDownload wrote this download to tmpPrefix + pkgName +
                                // "tmp", so for example a path ending "pkgAtmp" is copied to the
                                // one ending "pkgA". If the copy or the delete throws, the
                                // exception is swallowed and nothing is recorded or dispatched.
                                try {
                                    // strip the trailing "tmp" from the download path
                                    FileUtils.copyFile(filePath, filePath.substring(0, filePath.length() - 3), true);
                                    FileUtils.deleteFile(filePath);
                                    notifyStatus(AppContext.getAppContext(), key, type);
                                    progress.put(key, 100);
                                    dispatchProgress(key, 100);
                                    cancelDownload(key, contentInfoBO.getDownUrl());
                                } catch (Exception e) {
                                }
                            } else if (type == 7) {
                                // Type 7 animation styles are unpacked by installMagic on a pool
                                // thread.
                                ThreadPool.execute(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        installMagic(filePath, contentInfoBO);
                                    }
                                });
                            }
                        } else { // 更新下载进度
                            // updateProgress caps its result at 99, so only the completion paths
                            // dispatch 100.
                            updateProgress(fileLength, compeleteSize, key, type);
                        }
                    }
                }
            } else if (msg.what == 2) {
                // Failure message. The key is chosen like the branch above, except that type 4 is
                // checked first. Listeners get onFailed after the key's in-memory state and job
                // are cleared.
                Bundle data = msg.getData();
                if (data != null) {
                    Serializable bo = data.getSerializable("contentInfoBO");
                    if (bo != null) {
                        String key = "";
                        
                        String downUrl = "";
                        if (bo instanceof StoreOnlineBean) {
                            StoreOnlineBean contentInfoBO = (StoreOnlineBean) bo;
                            if (data.getInt("type") == 4) {
                                key = contentInfoBO.getName();
                            } else {
                                if (contentInfoBO.getType() == StoreOnlineBean.TYPE_ITEM) {
                                    key = contentInfoBO.getPkgName();
                                } else if (contentInfoBO.getType() == StoreOnlineBean.TYPE_CATEGORY) {
                                    key = contentInfoBO.getId();
                                }
                                if (TextUtils.isEmpty(key)) {
                                    key = contentInfoBO.getPkgName();
                                }
                            }
                            downUrl = contentInfoBO.getDownUrl();
                        }
                        // When no key can be built (the bean is not a StoreOnlineBean, or all its
                        // ids are empty), nothing is cleared and no listener is told.
                        if (!TextUtils.isEmpty(key)) {
                            cancelDownload(key, downUrl);
                            notifyFailed(key);
                        }
                    }
                }
            }
        }

    };

    /**
     * Instantiates a new download manager.
     */
    private DownloadManager() {
    }

    /**
     * Gets the single instance of DownloadManager.
     * 
     * 
     * @return single instance of DownloadManager
     */
    public synchronized static DownloadManager getInstance() {
        // Synchronized and static, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * For each type, a resource that is already present only has its status recorded, and some
     * paths also dispatch 100. Otherwise the key gets status 2 and progress 0, listeners get 0,
     * and a DownloadTask starts with {url, target path, "1"}. The "1" is parsed into the job's
     * thread count.
     */
    public void startDownload(StoreOnlineBean contentInfoBO, int type) {
        long lastDownloadTime = System.currentTimeMillis();
        // The timestamp is stored before any presence check, so requests for resources already
        // installed also update it.
        SettingsStore.getInstance().put("last_download_time", lastDownloadTime);
        String key = "";
        String pkgName = contentInfoBO.getPkgName();
        if (type == 1) {
            // filters: a category archive or a single filter
            if (contentInfoBO.getType() == StoreOnlineBean.TYPE_CATEGORY) {
                String categoryId = contentInfoBO.getCategoryId();
                // An already-downloaded category does nothing at all: no status, no progress and
                // no dispatch.
                if (!StoreBeanConverter.getInstance().isCategoryDownloaded(categoryId)) {
                    String downloadUrl = contentInfoBO.getDownUrl();
                    key = contentInfoBO.getId();
                    setStatus(key, 2);
                    progress.put(key, 0);
                    dispatchProgress(key, 0);
                    // Appending the current milliseconds makes each attempt's temporary archive
                    // distinct, for example name "Warm" and time 123 give "Warm123" before
                    // toSafeFileName and ".zip" after it.
                    String zipName = FileNameUtils.toSafeFileName(
                            contentInfoBO.getName() + String.valueOf(System.currentTimeMillis()));
                    String tmpFileName = FileUtils.getDirectory(AppContext.getAppContext(), "downloadtmp", true)
                            + "/" + zipName + ".zip";
                    DownloadTask<StoreOnlineBean> downloadTask =
                            new DownloadTask<StoreOnlineBean>(contentInfoBO, type);
                    downloadTask.execute(new String[]{downloadUrl, tmpFileName, "1"});
                }
            } else if (contentInfoBO.getType() == StoreOnlineBean.TYPE_ITEM) {
                key = pkgName;
                int status = getStatus(key);
                // A filter already downloaded gets 100 dispatched, which also unregisters its
                // listeners, before the status is persisted.
                if (StoreBeanConverter.getInstance().isDownloaded(contentInfoBO, type)) {
                    dispatchProgress(key, 100);
                    notifyStatus(AppContext.getAppContext(), key, type);
                    progress.put(key, 100);
                } else {
                    String downloadUrl = contentInfoBO.getDownUrl();
                    setStatus(key, 2);
                    progress.put(key, 0);
                    dispatchProgress(key, 0);
                    // A single-filter archive is written directly into "filterzip" under its safe
                    // name. The handler later saves a FilterBean with this path and does no
                    // unpacking.
                    String tmpFileName = FileUtils.getDirectoryPath(AppContext.getAppContext(), "filterzip") + "/" +
                            FileNameUtils.toSafeFileName(contentInfoBO.getName()) + ".zip";
                    DownloadTask<StoreOnlineBean> downloadTask =
                            new DownloadTask<StoreOnlineBean>(contentInfoBO, type);
                    downloadTask.execute(new String[]{downloadUrl, tmpFileName, "1"});
                }
            }
        } else if (type == 3) {
            // An emoji package that is installed and valid is saved as an ExtraBean with its
            // existing package path, and no download starts.
            if (EmojiPackageUtils.isInstalled(pkgName) && EmojiPackageUtils.isValid(pkgName)) {
                ExtraBean extraBean = StoreBeanConverter.toExtraBean(
                        contentInfoBO, EmojiPackageUtils.getPackagePath(EmojiPackageUtils.packageDir, pkgName));
                ResourceDatabase.getInstance().save(extraBean);
                dispatchProgress(pkgName, 100);
                notifyStatus(AppContext.getAppContext(), pkgName, type);
                progress.put(pkgName, 100);
            } else {
                if (StoreBeanConverter.getInstance().isDownloaded(contentInfoBO, type)) {
                    dispatchProgress(pkgName, 100);
                    progress.put(pkgName, 100);
                    notifyStatus(AppContext.getAppContext(), pkgName, type);
                } else {
                    String downloadUrl = contentInfoBO.getDownUrl();
                    setStatus(pkgName, 2);
                    progress.put(pkgName, 0);
                    dispatchProgress(pkgName, 0);
                    // The package downloads straight to its final package path.
                    String tmpFileName = EmojiPackageUtils.getPackagePath(EmojiPackageUtils.packageDir, pkgName);
                    DownloadTask<StoreOnlineBean> downloadTask =
                            new DownloadTask<StoreOnlineBean>(contentInfoBO, type);
                    downloadTask.execute(new String[]{downloadUrl, tmpFileName, "1"});
                }
            }
        } else if (type == 4) {
            // backgrounds are keyed by name
            String bgName = contentInfoBO.getName();
            // Backgrounds are keyed by name. When the background is missing, only category beans
            // start a download.
            if (ResourceDatabase.getInstance().hasBackground(bgName)) {
                notifyStatus(AppContext.getAppContext(), bgName, type);
            } else if (contentInfoBO.getType() == StoreOnlineBean.TYPE_CATEGORY) {
                String downloadUrl = contentInfoBO.getDownUrl();
                setStatus(bgName, 2);
                progress.put(bgName, 0);
                dispatchProgress(bgName, 0);
                String zipName = FileNameUtils.toSafeFileName(
                        contentInfoBO.getName() + String.valueOf(System.currentTimeMillis()));
                String tmpFileName = FileUtils.getDirectory(AppContext.getAppContext(), "downloadtmp", true)
                        + "/" + zipName + ".zip";
                DownloadTask<StoreOnlineBean> downloadTask =
                        new DownloadTask<StoreOnlineBean>(contentInfoBO, type);
                downloadTask.execute(new String[]{downloadUrl, tmpFileName, "1"});
            }
        } else if (type == 5) {
            String bgName = contentInfoBO.getPkgName();
            // Magazines are keyed and checked by pkgName.
            if (ResourceDatabase.getInstance().hasMagazine(bgName)) {
                notifyStatus(AppContext.getAppContext(), bgName, type);
            } else {
                String downloadUrl = contentInfoBO.getDownUrl();
                setStatus(bgName, 2);
                progress.put(bgName, 0);
                dispatchProgress(bgName, 0);
                String zipName = FileNameUtils.toSafeFileName(
                        contentInfoBO.getName() + String.valueOf(System.currentTimeMillis()));
                String tmpFileName = FileUtils.getDirectory(AppContext.getAppContext(), "downloadtmp", true)
                        + "/" + zipName + ".zip";
                DownloadTask<StoreOnlineBean> downloadTask =
                        new DownloadTask<StoreOnlineBean>(contentInfoBO, type);
                downloadTask.execute(new String[]{downloadUrl, tmpFileName, "1"});
            }
        } else if (type == 4008) {
            String bgName = contentInfoBO.getPkgName();
            if (ResourceDatabase.getInstance().hasPackage(bgName)) {
                notifyStatus(AppContext.getAppContext(), bgName, type);
            } else {
                String downloadUrl = contentInfoBO.getDownUrl();
                setStatus(bgName, 2);
                progress.put(bgName, 0);
                dispatchProgress(bgName, 0);
                // The target ends in "tmp". The completion handler copies it to the same path
                // without those three characters.
                String targetPath = ResourceDatabase.tmpPrefix + contentInfoBO.getPkgName() + "tmp";
                DownloadTask<StoreOnlineBean> downloadTask =
                        new DownloadTask<StoreOnlineBean>(contentInfoBO, type);
                downloadTask.execute(new String[]{downloadUrl, targetPath, "1"});
            }
        } else if (type == 7) {
            String bgName = contentInfoBO.getPkgName();
            // Presence is checked by id in AnimStyleStore, but status and progress use pkgName.
            // installMagic adds the id once unpacking is done.
            if (AnimStyleStore.containsAnimStyle(contentInfoBO.getId())) {
                notifyStatus(AppContext.getAppContext(), bgName, type);
            } else {
                String downloadUrl = contentInfoBO.getDownUrl();
                setStatus(bgName, 2);
                progress.put(bgName, 0);
                dispatchProgress(bgName, 0);
                String zipName = FileNameUtils.toSafeFileName(
                        contentInfoBO.getName() + String.valueOf(System.currentTimeMillis()));
                String tmpFileName = FileUtils.getDirectory(AppContext.getAppContext(), "downloadtmp", true) + "/" + zipName + ".zip";
                DownloadTask<StoreOnlineBean> downloadTask =
                        new DownloadTask<StoreOnlineBean>(contentInfoBO, type);
                downloadTask.execute(new String[]{downloadUrl, tmpFileName, "1"});
            }
        }
    }

    /**
     * Download.
     * 
     * 
     * @param ob
     *            the ob
     * @param type
     *            the type
     */
    public synchronized void download(Serializable ob, int type) {
        // Downloads start only while external storage is mounted. Otherwise a long toast is shown
        // and also passed to VdsAgent. A bean that is not a StoreOnlineBean is silently ignored.
        if (FileUtils.isExternalStorageMounted()) {
            if (ob instanceof StoreOnlineBean) {
                final StoreOnlineBean contentInfoBO = (StoreOnlineBean) ob;
                startDownload(contentInfoBO, type);
            }
        } else {
            Toast toast = Toast.makeText(AppContext.getAppContext(), "sdcard error ", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
        }
    }

    /**
     * Update status.
     * 
     * 
     * @param key
     *            the key
     * @param status
     *            the status
     */
    public synchronized void updateStatus(String key, int status) {
        // Only keys already tracked are changed, so progress that arrives after cancelDownload
        // does not bring back a status.
        if (statuses.get(key) != null) {
            statuses.put(key, status);
        }
    }

    /**
     * Unlike updateStatus, this creates the entry when it is missing.
     */
    public synchronized void setStatus(String key, int status) {
        statuses.put(key, status);
    }

    /**
     * Called on completion as well as on failure, so a finished key's in-memory status and
     * progress disappear here. The job is looked up by URL, not by key.
     */
    public synchronized void cancelDownload(String key, String url) {
        statuses.remove(key);
        progress.remove(key);
        DownloadJob job = jobs.remove(url);
        if (job != null) {
            job.cancel();
        }
    }

    /**
     * Gets the status.
     * 
     * 
     * @param key
     *            the key
     * @return the status
     */
    public synchronized int getStatus(String key) {
        // A null key, or one not being tracked, reads as 1.
        int result = 1;
        if (key != null) {
            Integer status = statuses.get(key);
            result = status == null ? 1 : status;
        }
        return result;
    }

    /**
     * Both this method and getDownloadState just return getStatus, which does the locking.
     */
    public int getDownloadStatus(String key) {
        return getStatus(key);
    }

    public synchronized int getDownloadState(String key) {
        return getStatus(key);
    }

    /**
     * Runs on a pool thread. The archive is unpacked into "filterzip" and then deleted. If
     * unpacking throws, the state is cleared, listeners get onFailed, and no progress 100 is
     * sent.
     */
    private void installFilter(final String downloadPath, final StoreOnlineBean contentInfo) {
        // The entry names listed before extraction are used later to match child filters to
        // extracted files.
        String filePathDir = FileUtils.getDirectory(
                AppContext.getAppContext(), "filterzip", true);
        File file = new File(downloadPath);
        String key = contentInfo.getId();
        String downUrl = contentInfo.getDownUrl();
        ArrayList<String> zipEntryNames = null;
        // When the archive is missing there are no entry names, so no category is saved. Status
        // and 100 are still recorded below.
        if (file.exists()) {
            try {
                zipEntryNames = ZipUtils.listEntryNames(file);
                ZipUtils.extractZip(file, filePathDir);
                file.delete();
            } catch (Exception e) {
                if (!TextUtils.isEmpty(key)) {
                    cancelDownload(key, downUrl);
                    notifyFailed(key);
                }
                e.printStackTrace();
                return; // exception
            }
        }
        FilterCategoryBean filterCategory = StoreBeanConverter.toFilterCategoryBean(contentInfo);
        ArrayList<StoreOnlineBean> childModules = contentInfo.getChildModules();
        // The category and its filters are saved only when there are children, the entry list is
        // not empty, and at least one child matched an entry.
        if (childModules != null && childModules.size() > 0 &&
                zipEntryNames != null && zipEntryNames.size() > 0) {
            ArrayList<FilterBean> childFilters = new ArrayList<FilterBean>(childModules.size());
            for (StoreOnlineBean child : childModules) {
                String filterEntryName = null;
                // Takes the first entry in archive order whose name begins with the child's
                // pkgName. A child with no such entry is skipped.
                for (String filterName : zipEntryNames) {
                    if (filterName.startsWith(child.getPkgName())) {
                        filterEntryName = filterName;
                        break;
                    }
                }
                if (!TextUtils.isEmpty(filterEntryName)) {
                    FilterBean filter = StoreBeanConverter.toFilterBean(child, filePathDir + File.separator + filterEntryName);
                    childFilters.add(filter);
                }
            }
            if (childFilters.size() > 0) {
                // The category's icon and first filter id come from the first matched child.
                filterCategory.setIconUrl(childFilters.get(0).getIcon());
                filterCategory.setFirstFilterId(String.valueOf(childFilters.get(0).getPackageName()));
                // A bean that is both bought and lock-main is saved at its lock position.
                if (contentInfo.isBuy() && contentInfo.isLockMain()) {
                    ResourceDatabase.getInstance().save(filterCategory, contentInfo.getLockPosition());
                } else {
                   ResourceDatabase.getInstance().save(filterCategory);
                }
                ResourceDatabase.getInstance().saveAll(childFilters);
            }
        }
        notifyStatus(AppContext.getAppContext(), key, 1);
        progress.put(key, 100);
        // This method runs on a pool thread, so the dispatch is posted to the main-looper handler
        // to keep listener callbacks on the main thread. cancelDownload below may remove the
        // stored 100 before the post runs. Listeners still get 100, because dispatchProgress does
        // not read the map.
        handler.post(new Runnable() {

            @Override
            public void run() {
                dispatchProgress(key, 100);
            }
            
        });
        
        cancelDownload(key, contentInfo.getDownUrl());
    }
    
    /**
     * Unpacks the archive into "magic", deletes it, registers the bean's id in AnimStyleStore,
     * then follows the same completion order as installFilter. An unpacking exception clears the
     * key, sends onFailed and returns without 100. The key is pkgName, matching startDownload's
     * type 7 key.
     */
    private void installMagic(final String downloadPath, final StoreOnlineBean contentInfo) {
        String key = contentInfo.getPkgName();
        String filePathDir = FileUtils.getDirectory(AppContext.getAppContext(), "magic", true);
        File file = new File(downloadPath);
        String downUrl = contentInfo.getDownUrl();
        if (file.exists()) {
            try {
                ZipUtils.listEntryNames(file);
                ZipUtils.extractZip(file, filePathDir);
                file.delete();
            } catch (Exception e) {
                if (!TextUtils.isEmpty(key)) {
                    cancelDownload(key, downUrl);
                    notifyFailed(key);
                }
                e.printStackTrace();
                return; // exception
            }
        }
        // The id is registered only after a successful unpack, or when no archive file exists.
        AnimStyleStore.addAnimStyle(contentInfo.getId());
        notifyStatus(AppContext.getAppContext(), key, 1);
        progress.put(key, 100);
        handler.post(new Runnable() {
            
            @Override
            public void run() {
                dispatchProgress(key, 100);
            }
            
        });
        
        cancelDownload(key, contentInfo.getDownUrl());
    }
    
    /**
     * Synchronized on the manager, so one background install runs at a time, and the other
     * synchronized methods wait while it extracts.
     */
    private synchronized void installBackground(final String downloadPath, final StoreOnlineBean contentInfo) {
        String filePathDir = FileUtils.getDirectory(
                AppContext.getAppContext(), "backgroundzip", true);
        File file = new File(downloadPath);
        String key = contentInfo.getName();
        String downUrl = contentInfo.getDownUrl();
        ArrayList<String> zipEntryNames = null;
        // The archive is not deleted here. The category's local path is set to it below.
        if (file.exists()) {
            try {
                zipEntryNames = ZipUtils.listEntryNames(file);
                ZipUtils.extractZip(file, filePathDir);
            } catch (Exception e) {
                if (!TextUtils.isEmpty(key)) {
                    cancelDownload(key, downUrl);
                    notifyFailed(key);
                }
                e.printStackTrace();
                return; // exception
            }
        }
        BackgroundCategoryBean backgroundCategory = StoreBeanConverter.toBackgroundCategoryBean(contentInfo);
        backgroundCategory.setLocalPath(downloadPath);
        ArrayList<StoreOnlineBean> childModules = contentInfo.getChildModules();
        if (childModules != null && childModules.size() > 0 &&
                zipEntryNames != null && zipEntryNames.size() > 0) {
            ArrayList<BackgroundBean> childBgs = new ArrayList<BackgroundBean>(childModules.size());
            for (StoreOnlineBean child : childModules) {
                String currentBg = null;
                String currentBgIcon = null;
                // For each child, the scan looks for entries that start with the child's name and
                // end in "_bg" or "_icon", and stops once both are found. For example, child "sea"
                // matches "sea_bg" and "sea_icon".
                for (String zipName : zipEntryNames) {
                    if (zipName.startsWith(child.getName()) && zipName.endsWith("_bg")) {
                        currentBg = zipName;
                    } else if (zipName.startsWith(child.getName()) && zipName.endsWith("_icon")) {
                        currentBgIcon = zipName;
                    }
                    if (currentBg != null && currentBgIcon != null) {
                        break;
                    }
                }
                // A child is kept only when a "_bg" entry was found.
                if (!TextUtils.isEmpty(currentBg)) {
                    BackgroundBean bg = StoreBeanConverter.toBackgroundBean(child);
                    String currentBgPath = filePathDir + File.separator + currentBg;
                    String currentBgIconPath = filePathDir + File.separator + currentBgIcon;
                    bg.setLocalPath(currentBgPath);
                    bg.setLocalIconPath(currentBgIconPath);
                    childBgs.add(bg);
                }
            }
            if (childBgs.size() > 0) {
                // The first kept child supplies the category's icon, and the category gets index
                // 0.
                backgroundCategory.setLocalIconPath(childBgs.get(0).getLocalIconPath());
                backgroundCategory.setLocalIndex(0);
                // The category is saved first. Its selected id is then set to the first child's id
                // and updated, and each child takes the category's getId() as its category id
                // before it is saved.
                ResourceDatabase.getInstance().save(backgroundCategory);
                backgroundCategory.setSelectedId(childBgs.get(0).getId());
                backgroundCategory.update();
                for (BackgroundBean bg : childBgs) {
                    bg.setCategoryId(backgroundCategory.getId());
                    ResourceDatabase.getInstance().save(bg);
                }
            }
        }
        // The status recorded for backgrounds is type 4.
        notifyStatus(AppContext.getAppContext(), key, 4);
        progress.put(key, 100);
        handler.post(new Runnable() {

            @Override
            public void run() {
                dispatchProgress(key, 100);
            }
            
        });
        
        cancelDownload(key, contentInfo.getDownUrl());
    }
    
    /**
     * Notify status.
     * 
     * 
     * @param mContext
     *            the m context
     * @param key
     *            the key
     * @param type
     *            the type
     */
    public synchronized void notifyStatus(Context mContext, final String key, int type) {
        // Persists key to type in ValueStore. This entry outlives the in-memory maps that
        // cancelDownload clears.
        ValueStore.putInt(mContext, key, type);
    }

    /**
     * Update progress.
     * 
     * 
     * @param length
     *            the length
     * @param compeleteSize
     *            the compele te size
     * @param key
     *            the key
     * @param type
     *            the type
     */
    public synchronized void updateProgress(int length, int compeleteSize, final String key,
            int type) {
        // Locale.US makes the decimal separator "." so parseDouble can read the formatted text in
        // any default locale. The ratio is rounded to two places: 512/1024 gives "0.50" and 50,
        // and 1020/1024 gives "1.00" and 100, which becomes 99. The handler only calls this when
        // the length is above 0.
        DecimalFormat df = new DecimalFormat("0.00",
                new DecimalFormatSymbols(Locale.US));
        double data = (double) compeleteSize / length;
        double d = Double.parseDouble(df.format(data)) * 100;
        int value = (int) d;
        if (value == 100) {
            value = 99; // 防止超过100%
        }
        dispatchProgress(key, value);
        // Listeners get the value even when the key is no longer tracked. The map is updated only
        // for tracked keys.
        if (progress.get(key) != null) {
            progress.put(key, value);
        }
        updateStatus(key, 3);
    }

    /**
     * Dispatch progress.
     * 
     * 
     * @param id
     *            the id
     * @param progress
     *            the progress
     */
    public synchronized void dispatchProgress(String id, int progress) {
        // Listeners that reach 100 are collected and removed after the loop, because removing them
        // from the HashSet during the for-each would throw ConcurrentModificationException.
        List<DownloadListener> finishedListeners = new ArrayList<DownloadListener>();
        for (DownloadListener listener : listeners) {
            String listenerId = listener.getKey();
            if (listenerId != null && listenerId.equals(id)) {
                listener.onProgress(id, progress);
                if (progress == 100) {
                    finishedListeners.add(listener);
                }
            }
        }
        this.listeners.removeAll(finishedListeners);
    }

    /**
     * Tells the listeners of this key that its download failed.
     * 
     * 
     * @param id
     *            the id
     */
    public synchronized void notifyFailed(String id) {
        List<DownloadListener> finished = new ArrayList<DownloadListener>();
        // Every listener with this key gets onFailed. Unlike dispatchProgress, none of them is
        // unregistered.
        for (DownloadListener listener : listeners) {
            String listenerId = listener.getKey();
            if (listenerId != null && listenerId.equals(id)) {
                listener.onFailed(id);
                finished.add(listener);
            }
        }
    }

    /**
     * Gets the progress.
     * 
     * 
     * @param key
     *            the key
     * @return the progress
     */
    public synchronized Integer getProgress(String key) {
        // Returns 0 for a null or untracked key, which includes keys whose download has completed.
        if (key == null) {
            return 0;
        } else if (progress.get(key) == null) {
            return 0;
        } else {
            return progress.get(key);
        }
    }

    /**
     * Adds the listener.
     * 
     * 
     * @param listener
     *            the listener
     */
    public synchronized void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes the listener.
     * 
     * 
     * @param listener
     *            the listener
     */
    public synchronized void removeListener(DownloadListener listener) {
        // A null listener is ignored.
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Gets the download job.
     * 
     * 
     * @param urlstring
     *            the urlstring
     * @param localFile
     *            the local file
     * @param threadNum
     *            the thread num
     * @param downloadData
     *            the download data
     * @param type
     *            the type
     * @return the download job
     */
    public synchronized DownloadJob obtainJob(String urlstring, String localFile,
            int threadNum, Serializable downloadData, int type) {
        // One job per URL. When a job exists it is returned and localFile, threadNum, downloadData
        // and type are ignored. A new job gets the main-looper handler, which it uses to post the
        // what 1 and what 2 messages.
        DownloadJob job = null;
        if (jobs.containsKey(urlstring)) {
            job = jobs.get(urlstring);
        } else {
            job = new DownloadJob<>(urlstring, localFile, threadNum, AppContext.getAppContext(), handler, downloadData, type);
            jobs.put(urlstring, job);
        }
        return job;
    }

}
