/*
 * Builds the app's video library from the media store. loadVideos queries one list per folder path
 * and merges the lists into allVideos, sorted newest first. buildFolderList turns those lists into
 * FolderInfoBean rows: the fixed folders, then user-added folders, then "new album" and "manage
 * album" rows. Both steps share videoGroups and depend on getFolderPaths and buildFolderList
 * listing folders in the same order, so loadVideos must run first. Each scan method has the media
 * scanner index a path, stamps DATE_TAKEN, then reloads both lists on the handler's thread and
 * posts an EventBus event. getInstance keeps one loader until clearInstance drops it.
 */
package com.dravelor.recorder.ui.main;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.bean.FolderInfoBean;
import com.dravelor.recorder.bean.VideoInfo;
import com.dravelor.recorder.event.VideoFolderChangedEvent;
import com.dravelor.recorder.event.VideoEditSuccessEvent;
import com.dravelor.recorder.event.VideoScannedEvent;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.utils.VideoQueryUtils;
import com.dravelor.recorder.utils.AppUtils;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.app.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoFolderLoader {

    private static VideoFolderLoader instance;
    /**
     * The paths are read once at class load and serve both as query paths and as FolderInfoBean
     * paths.
     */
    public static final String ORIGIN_PATH = RecordPaths.getOriginPath();
    public static final String EDIT_PATH = RecordPaths.getEditPath();
    public static final String GAME_PATH = RecordPaths.getGamePath();
    /**
     * Display names are read from string resources through AppContext each time an instance is
     * created.
     */
    public String allName = AppContext.getAppContext().getString(R.string.folder_all_videos);
    public String originName = AppContext.getAppContext().getString(R.string.folder_origin_videos);
    public String editName = AppContext.getAppContext().getString(R.string.folder_edit_videos);
    public String gameName = AppContext.getAppContext().getString(R.string.folder_game_videos);
    public String newAlbumName = AppContext.getAppContext().getString(R.string.folder_new_album);
    public String manageAlbumName = AppContext.getAppContext().getString(R.string.folder_manage_album);
    /**
     * Starts as the "all videos" name. The loader only stores and returns this value.
     */
    private String selectedFolder = allName;
    private ArrayList<VideoInfo> allVideos;
    private ArrayList<FolderInfoBean> folderList;
    private Context context;
    /**
     * The Handler is bound to the Looper of the thread that creates the loader, and every scan
     * posts its reload there. Creating the loader on a thread without a Looper makes this
     * initializer throw.
     */
    private Handler handler = new Handler();
    /**
     * Holds one list per entry of getFolderPaths, in the same order: origin, edit, game when
     * enabled, then each existing user folder.
     */
    private ArrayList<ArrayList<VideoInfo>> videoGroups;

    public VideoFolderLoader(Context context) {
        this.context = context;
        // This order is required, because buildFolderList reads the sizes of allVideos and
        // videoGroups.
        loadVideos();
        buildFolderList();
    }

    /**
     * The context is used only when the instance is first built; later calls return the existing
     * loader whatever context they pass.
     */
    public static VideoFolderLoader getInstance(Context context) {
        synchronized (VideoFolderLoader.class) {
            if (instance == null) {
                instance = new VideoFolderLoader(context);
            }
            return instance;
        }
    }

    public static void clearInstance() {
        // The next getInstance builds a new loader, which re-queries every folder.
        instance = null;
    }

    /** The same as clearInstance. */
    public static void reload() {
        clearInstance();
    }

    public void loadVideos() {
        long start = System.currentTimeMillis();
        // The lists are replaced rather than cleared. folderList keeps its old counts until a
        // rebuild method runs.
        videoGroups = new ArrayList<>();
        allVideos = new ArrayList<>();

        ArrayList<String> videoFolders = getFolderPaths();
        for (String videoFolder : videoFolders) {
            videoGroups.add(VideoQueryUtils.queryVideosByPath(context, videoFolder));
        }

        for (ArrayList<VideoInfo> videoGroup : videoGroups) {
            for (VideoInfo video : videoGroup) {
                allVideos.add(video);
            }
        }

        // Only allVideos is sorted; each group keeps the order its query returned.
        Collections.sort(allVideos, videoComparator);
        long end = System.currentTimeMillis();
        GatedLogger.debug("VideoFolderLoader", "need time = " + (end - start) + "ms");
    }

    private void buildFolderList() {
        folderList = new ArrayList<>();
        // Ends up counting the fixed folder groups, 2 or 3, so user folder i is read from
        // videoGroups.get(i + index). For example, with the game folder on, index is 3 and the
        // first user folder is group 3.
        int index = 0;

        // 创建“全部视频”
        FolderInfoBean folderAll = new FolderInfoBean();
        folderAll.setFolderName(allName);
        // An empty path marks the row that stands for every video rather than one folder.
        folderAll.setFolderPath("");
        folderAll.setVideoNum(allVideos.size());
        folderAll.setItemType(0);
        folderList.add(folderAll);

        // 创建“原视频”
        FolderInfoBean folderOrigin = new FolderInfoBean();
        folderOrigin.setFolderName(originName);
        folderOrigin.setFolderPath(ORIGIN_PATH);
        // Group 0 is the origin folder because getFolderPaths adds ORIGIN_PATH first.
        folderOrigin.setVideoNum(videoGroups.get(0).size());
        folderOrigin.setItemType(0);
        folderList.add(folderOrigin);
        index++;

        cacheVideoThumbs(videoGroups);

        // 创建“编辑过的视频”
        FolderInfoBean folderEdit = new FolderInfoBean();
        folderEdit.setFolderName(editName);
        folderEdit.setFolderPath(EDIT_PATH);
        folderEdit.setVideoNum(videoGroups.get(1).size());
        folderEdit.setItemType(0);
        folderList.add(folderEdit);
        index++;

        // 创建“游戏视频”
        if (AppSettings.hasGameVideoFolder()) {
            FolderInfoBean folderGame = new FolderInfoBean();
            folderGame.setFolderName(gameName);
            folderGame.setFolderPath(GAME_PATH);
            // Group 2 exists only under the same hasGameVideoFolder check that getFolderPaths used
            // to add GAME_PATH.
            folderGame.setVideoNum(videoGroups.get(2).size());
            folderGame.setItemType(0);
            folderList.add(folderGame);
            index++;
        }

        // 过滤掉已不存在的自定义文件夹
        String userAddFolderNames = AppSettings.getUserAddFolderNameList();
        String validName = "";
        if (!TextUtils.isEmpty(userAddFolderNames)) {
            String[] nameList = userAddFolderNames.split("/");
            for (int i = 0; i < nameList.length; i++) {
                String path = RecordPaths.rootPath + File.separator + nameList[i];
                if ((new File(path)).exists()) {
                    validName = validName+nameList[i]+"/";
                }
            }
        }
        AppSettings.setUserAddFolderNameList(validName);

        // 用户自定义添加的文件夹
        if (!TextUtils.isEmpty(validName)) {
            String[] userList = validName.split("/");
            for (int i = 0; i < userList.length; i++) {
                String path = RecordPaths.rootPath + File.separator + userList[i];
                if ((new File(path)).exists()) {
                    FolderInfoBean folderInfoBean = new FolderInfoBean();
                    folderInfoBean.setFolderName(userList[i]);
                    folderInfoBean.setFolderPath(path + File.separator);
                    // The k-th kept name matches group k + index only while the folders on disk
                    // are the same as when loadVideos ran, since getFolderPaths skipped missing
                    // folders in the same order.
                    folderInfoBean.setVideoNum(videoGroups.get(i + index).size());
                    // The item type tells the renderer of folderList which kind of row this is: 0
                    // for fixed folders, 1 for user folders, 2 and 3 for the two action rows.
                    folderInfoBean.setItemType(1);
                    folderList.add(folderInfoBean);
                }
            }
        }

        // 创建新建文件夹
        FolderInfoBean folderNewAlbum = new FolderInfoBean();
        folderNewAlbum.setFolderName(newAlbumName);
        folderNewAlbum.setItemType(2);
        folderList.add(folderNewAlbum);

        // 管理文件夹
        FolderInfoBean folderManageAlbum = new FolderInfoBean();
        folderManageAlbum.setFolderName(manageAlbumName);
        folderManageAlbum.setItemType(3);
        folderList.add(folderManageAlbum);
    }

    /**
     * Works only on group 0 (origin videos) and only when it is non-empty. Each branch checks
     * isCacheOldUserVideos and marks it before collecting, then stores every origin thumbnail path
     * and the first one as the red-hot value.
     */
    private void cacheVideoThumbs(ArrayList<ArrayList<VideoInfo>> videoGroups) {
        if (videoGroups != null && videoGroups.size() != 0) {
            ArrayList<VideoInfo> videoInfos = videoGroups.get(0);
            if (videoInfos.size() != 0) {
                if (!AppUtils.isFreshInstall() && !AppSettings.isCacheOldUserVideos()) {
                    AppSettings.markCacheOldUserVideos();
                    List<String> pathList = new ArrayList<>();
                    for (VideoInfo bean : videoInfos) {
                            pathList.add(bean.getFileThumb().toString());
                    }
                    // The first element is the first origin video in query order, not the newest,
                    // because groups are not sorted.
                    AppSettings.setOldUserRedHot(pathList.get(0));
                    AppSettings.setAddNewVideos(pathList);
                }
                if (AppUtils.isFreshInstall() && !AppSettings.isCacheOldUserVideos() && videoInfos.size() != 0){
                    AppSettings.markCacheOldUserVideos();
                    List<String> pathList = new ArrayList<>();
                        for (VideoInfo bean : videoInfos) {
                            pathList.add(bean.getFileThumb().toString());
                        }
                    AppSettings.setOldUserRedHot(pathList.get(0));
                    AppSettings.setAddNewVideos(pathList);
                }
            }
        }
    }

    /**
     * The order here fixes the group indexes that buildFolderList relies on. A user folder missing
     * from disk gets no group at all.
     */
    private ArrayList<String> getFolderPaths() {
        ArrayList<String> folderList = new ArrayList<>();
        // 原视频
        folderList.add(ORIGIN_PATH);
        // 编辑后的视频
        folderList.add(EDIT_PATH);

        if (AppSettings.hasGameVideoFolder()){
            folderList.add(GAME_PATH);
        }

        // 用户自定义添加的文件夹
        String userAddFolderNames = AppSettings.getUserAddFolderNameList();
        if (!TextUtils.isEmpty(userAddFolderNames)) {
            String[] userList = userAddFolderNames.split("/");
            for (int i = 0; i < userList.length; i++) {
                String path = RecordPaths.rootPath + File.separator + userList[i];
                if ((new File(path)).exists()) {
                    // The trailing separator matches the folderPath that buildFolderList stores
                    // for the same folder.
                    folderList.add(path + File.separator);
                }
            }
        }

        return folderList;
    }

    public ArrayList<ArrayList<VideoInfo>> getVideoGroups() {
        return videoGroups;
    }

    public void setVideoGroups(ArrayList<ArrayList<VideoInfo>> videoGroups) {
        this.videoGroups = videoGroups;
    }

    public ArrayList<VideoInfo> getAllVideos() {
        return allVideos;
    }

    public ArrayList<FolderInfoBean> getFolderList() {
        return folderList;
    }

    /**
     * Re-queries videos only. Call a rebuild method afterwards for folderList to reflect the new
     * counts; reset does the same.
     */
    public void reloadVideos() {
        loadVideos();
    }

    public static void release() {
        clearInstance();
    }

    public ArrayList<ArrayList<VideoInfo>> getFolderVideos() {
        return videoGroups;
    }

    public void reset() {
        loadVideos();
    }

    /**
     * Rebuilds rows from the current videoGroups without re-querying; buildFolders and
     * rebuildFolderList are the same call.
     */
    public void load() {
        buildFolderList();
    }

    public void buildFolders() {
        buildFolderList();
    }

    public ArrayList<FolderInfoBean> getFolders() {
        return folderList;
    }

    public void rebuildFolderList() {
        buildFolderList();
    }

    public void addVideo(String filePath) {
        scanVideo(filePath);
    }

    public void addVideo(String filePath, boolean success) {
        scanVideo(filePath, success);
    }

    public void scanVideo(String filePath) {
        // The scanner reports completion through a callback, and the reload is posted to handler
        // so it runs on the handler's thread rather than inside the callback.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Intent intent = new Intent("android.hardware.action.NEW_VIDEO", uri);
                AppContext.getAppContext().sendBroadcast(intent);

                try {
                    ContentResolver resolver = AppContext.getAppContext().getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    // Overwrites DATE_TAKEN with the current time in milliseconds. Any failure is
                    // swallowed, including the null uri the scanner passes when a scan fails.
                    contentValues.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                    resolver.update(uri, contentValues, null, null);
                } catch (Throwable e) {
                }
                final String scannedPath = path;
                // Refreshes both lists before posting VideoScannedEvent, so subscribers read
                // updated data.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        reloadVideos();
                        rebuildFolderList();
                        EventBus.getDefault().post(new VideoScannedEvent(scannedPath));
                    }
                });
            }
        });
    }

    public void scanVideoDelayed(String filePath) {
        scanVideo(filePath, false);
    }

    public void scanVideo(final String filePath, final boolean success) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Intent intent = new Intent("android.hardware.action.NEW_VIDEO", uri);
                AppContext.getAppContext().sendBroadcast(intent);

                try {
                    ContentResolver resolver = AppContext.getAppContext().getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                    resolver.update(uri, contentValues, null, null);
                } catch (Throwable e) {

                }
                // Drops every pending runnable on this handler, including reloads queued by the
                // other scan methods. A burst of calls therefore gives one reload 3000 ms after
                // the last scan completes.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadVideos();
                        rebuildFolderList();
                        // Forwards the caller's flag; scanVideoDelayed always passes false.
                        EventBus.getDefault().post(new VideoEditSuccessEvent(success));
                    }
                }, 3000);
            }
        });
    }

    /**
     * Scans folderPath as a single path, then reloads and posts VideoFolderChangedEvent without
     * the delay or cancelling that scanVideo(String, boolean) uses.
     */
    public void scanVideoFolderChanged(final String folderPath) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{folderPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Intent intent = new Intent("android.hardware.action.NEW_VIDEO", uri);
                AppContext.getAppContext().sendBroadcast(intent);

                try {
                    ContentResolver resolver = AppContext.getAppContext().getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                    resolver.update(uri, contentValues, null, null);
                } catch (Throwable e) {

                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        reloadVideos();
                        rebuildFolderList();
                        EventBus.getDefault().post(new VideoFolderChangedEvent());
                    }
                });
            }
        });
    }

    public String getSelectedFolder() {
        return selectedFolder;
    }

    public void setSelectedFolder(String selectedFolder) {
        // Only stored; nothing in this class reads it to filter videos.
        this.selectedFolder = selectedFolder;
    }

    /** The folder the video list opens on: the selected one. */
    public String getDefaultFolder() {
        return getSelectedFolder();
    }

    public void saveCurrentFolder(String folder) {
        setSelectedFolder(folder);
    }

    /** A video was added at path: scanned, then the lists reload as scanVideoFolderChanged does. */
    public void onVideoAdded(String path) {
        scanVideoFolderChanged(path);
    }

    /**
     * Field initializers run before the constructor body, so this comparator is set when the
     * constructor calls loadVideos. It orders newest first: with a = 100 and b = 200, compare
     * returns 1, placing a after b.
     */
    Comparator<VideoInfo> videoComparator = new Comparator() {
        @Override
        public int compare(Object a, Object b) {
            return compareModifiedTime((VideoInfo) a, (VideoInfo) b);
        }

        public int compareModifiedTime(VideoInfo a, VideoInfo b) {
            // A modified time that is not a decimal long throws NumberFormatException out of
            // Collections.sort and so out of loadVideos.
            long aTime = Long.parseLong(a.getFileModifiedTime());
            long bTime = Long.parseLong(b.getFileModifiedTime());
            return aTime < bTime ? 1 : (aTime == bTime ? 0 : -1);
        }
    };
}
