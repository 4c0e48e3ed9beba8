/*
 * Shows the recorded videos of one folder at a time in a list, and runs the folder and video
 * actions started from that list: open, move, rename, delete and folder rename. The current folder
 * name picks the rows that loadVideoList builds from the shared VideoFolderLoader singleton, and
 * the video count shown in the activity title is kept in step with those rows. EventBus events
 * from other screens trigger reloads and count changes. The fragment also works out the storage
 * summary, shows and hides the toolbar as the user scrolls, and starts subscription purchases and
 * reports their results.
 */
package com.dravelor.recorder.ui.main;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.billingclient.api.ck;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.base.AdapterListeners;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.bean.FolderInfoBean;
import com.dravelor.recorder.bean.MainVipBean;
import com.dravelor.recorder.bean.NoStoragePermissionBean;
import com.dravelor.recorder.bean.TutorialBean;
import com.dravelor.recorder.bean.VideoInfo;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.event.FileDeletedEvent;
import com.dravelor.recorder.event.FolderManageEvent;
import com.dravelor.recorder.event.ManageModeEvent;
import com.dravelor.recorder.event.PayEvent;
import com.dravelor.recorder.event.PopClickEditEvent;
import com.dravelor.recorder.event.RefreshVideoInfosEvent;
import com.dravelor.recorder.event.ScrollDirectionEvent;
import com.dravelor.recorder.event.ScrollPositionEvent;
import com.dravelor.recorder.event.StoragePermissionGrantedEvent;
import com.dravelor.recorder.event.SubscribeSuccessEvent;
import com.dravelor.recorder.event.TabStateEvent;
import com.dravelor.recorder.event.VideoEditSuccessEvent;
import com.dravelor.recorder.event.VideoFolderChangedEvent;
import com.dravelor.recorder.event.VideoScannedEvent;
import com.dravelor.recorder.floatmenu.RequestDrawOverlayPermissionActivity;
import com.dravelor.recorder.adapter2.VideoListAdapter;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.ui.main.video.AddFolderPopup;
import com.dravelor.recorder.ui.main.video.BasePopup;
import com.dravelor.recorder.ui.main.video.DeleteFolderPopup;
import com.dravelor.recorder.ui.main.video.FolderActionListener;
import com.dravelor.recorder.ui.main.video.RenameFolderPopup;
import com.dravelor.recorder.ui.main.video.VideoActionListener;
import com.dravelor.recorder.ui.main.video.VideoMenuPopup;
import com.dravelor.recorder.ui.main.video.VideoRenamePopup;
import com.dravelor.recorder.utils.RateManager;
import com.dravelor.recorder.utils.ScreenMetrics;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.utils.VideoQueryUtils;
import com.dravelor.recorder.video.VideoPreviewActivity;
import com.dravelor.recorder.vip.SubscribeTracker;
import com.dravelor.recorder.vip.VipChecker;
import com.dravelor.recorder.vip.VipProducts;
import com.dravelor.recorder.widget.EmptyRecyclerView;
import com.superpro.billing.BillingListenerAdapter;
import com.superpro.billing.BillingManager;
import com.superpro.billing.BillingOperations;
import com.umeng.statistics.StatisticsUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the folder and video action listener for its popups and as the item click listener for
 * the list adapter. Each popup calls back into this class, and the class then changes files, the
 * loader and the list.
 */
@Instrumented
public class RecordFragment extends Fragment implements FolderActionListener, VideoActionListener, AdapterListeners.OnItemClickListener2 {
    /**
     * Static flag that onResume reads and clears, so the rate prompt it guards runs at most once
     * per time the flag is raised.
     */
    public static boolean needsRefresh;
    @BindView(R.id.rv)
    EmptyRecyclerView mRv;
    @BindView(R.id.tv_sdcard_info)
    TextView mSdCardInfoView;
    @BindView(R.id.lly_no_videos)
    LinearLayout mNoVideosView;
    @BindView(R.id.tv_no_videos)
    TextView mEmptyText;
    @BindView(R.id.ns_scroll_view)
    NestedScrollView nsScrollView;
    /**
     * Set in onCreateView and released in onDestroyView, so views bound by ButterKnife are only
     * valid between those two calls.
     */
    Unbinder unbinder;
    private static final String TAG = RecordFragment.class.getSimpleName();
    private VideoListAdapter adapter;
    private MainActivity mainActivity;
    private View rootView;
    /**
     * Scroll distance gathered toward the next toolbar toggle. It is reset to 0 on each toggle.
     */
    private int scrollDelta;
    /**
     * Display name of the folder being shown, compared by text with the four localized names
     * below. It is saved in onPause.
     */
    private String currentFolder;
    private VideoFolderLoader folderManager;
    /**
     * Number of video rows in the current list. It stays -1 until the first count.
     */
    private int videoCount;
    /**
     * Path of the video picked in the item menu or move action. A later folder callback moves this
     * file.
     */
    private String pendingPath;
    /**
     * File name that goes with pendingPath. It is joined to the target folder path to build the
     * destination.
     */
    private String pendingName;
    private int pendingPosition;
    private final String tutorialUrl = "https://youtu.be/zjw9_A4DA8A";
    private String allVideosFolder = AppContext.getAppContext().getString(R.string.folder_all_videos);
    private String originFolder = AppContext.getAppContext().getString(R.string.folder_origin_videos);
    private String editFolder = AppContext.getAppContext().getString(R.string.folder_edit_videos);
    private String gameFolder = AppContext.getAppContext().getString(R.string.folder_game_videos);
    /**
     * Whether the toolbar is shown. The scroll listener and TabStateEvent update it, and
     * showToolbar sets it back to true.
     */
    private boolean toolbarVisible = true;
    /**
     * When false, checkVipPrompt skips one tip and sets this back to true.
     */
    private boolean shouldShowFloat = true;
    /**
     * Filled as a side effect of getTotalStorage and read by updateStorageInfo. A value of 0 means
     * the text is shown without colour.
     */
    long totalBlocks;
    long availableBlocks;

    public RecordFragment() {
        super();
        // -1 marks the count as not yet worked out, before the adapter has rows.
        videoCount = -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers here so events are received for as long as the fragment is attached to an
        // activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        unbinder = ButterKnife.bind(this, view);
        // onDestroyView unregisters, so a view created again while the fragment is still attached
        // has to register again here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        StatisticsUtils.statisics("fun", "record_list_show", new String[0]);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        initRecyclerView();
        // The adapter has to exist before initData fills it, so the RecyclerView is set up first.
        initData();
    }

    private void initData() {
        folderManager = VideoFolderLoader.getInstance(AppContext.getAppContext());
        // Starts on the loader's default folder. The list and title are then built for it.
        currentFolder = folderManager.getDefaultFolder();
        loadVideoList();
        updateCount();
        // The tracker always reports page and product "card" with isPaid false, so each purchase
        // started here is recorded as coming from the card entry.
        subscribeTracker = new SubscribeTracker(new SubscribeTracker.StateProvider() {
            @Override
            public String getPage() {
                return "card";
            }

            @Override
            public String getProduct() {
                return "card";
            }

            @Override
            public boolean isPaid() {
                return false;
            }
        });
        billingManager = BillingManager.getInstance().getBillingClient();
        // Listens for purchase results until onDestroyView removes the listener.
        BillingManager.getInstance().addListener(billingListener);
    }

    /**
     * Counts rows of item type 0 by starting from the full size and taking one off for each other
     * row. Example: vip holder, two videos and a tutorial row give 4 - 2 = 2.
     */
    private void countVideos() {
        List<MultiItemEntity> data = adapter.getData();
        videoCount = data.size();
        for (MultiItemEntity item : data) {
            // only video items (type 0) are counted
            if (item.getItemType() != 0) {
                videoCount--;
            }
        }
        // Keeps the count at zero or above.
        videoCount = videoCount < 0 ? 0 : videoCount;
    }

    private void updateCount() {
        countVideos();
        // Needs mainActivity, which initRecyclerView sets only when the host is a MainActivity.
        mainActivity.updateFolderTitle(currentFolder, videoCount);
    }

    private void initRecyclerView() {
        FragmentActivity activity = getActivity();
        // With any other host the list is left without an adapter. loadVideoList later creates one
        // if it is still null.
        if (activity == null || !(activity instanceof MainActivity)) {
            return;
        }
        mainActivity = (MainActivity) activity;
        adapter = new VideoListAdapter(getActivity(), this);
        adapter.setOnItemClickListener(this);
        mRv.setLayoutManager(new LinearLayoutManager(activity));
        mRv.setAdapter(adapter);
        mRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Positions at or past the data size, such as rows the adapter adds after the
                // data, get no offset.
                int position = parent.getChildLayoutPosition(view);
                List<MultiItemEntity> data = adapter.getData();
                if (position >= data.size()) {
                    return;
                }
                MultiItemEntity bean = data.get(position);
                switch (bean.getItemType()) {
                    // A video row directly under another video row is pulled up by 20 dp so that
                    // the two cards overlap. The first video after a non-video row keeps its
                    // normal spacing.
                    case 0:
                        if (position > 0) {
                            MultiItemEntity preBean = data.get(position - 1);
                            if (preBean.getItemType() == 0) {
                                outRect.top = DensityUtil.dpToPx(-20);
                            }
                        }
                        break;
                    // A type-2 row at the very top is pushed down by 34 dp. In any other position
                    // it gets no offset.
                    case 2:
                        if (position == 0) {
                            outRect.top = DensityUtil.dpToPx(34);
                        }
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }
        });
        // The list sits inside the NestedScrollView and scrolls with it, so scroll events come
        // from nsScrollView and not from the RecyclerView.
        mRv.setNestedScrollingEnabled(false);
        TypefaceHelper.applyDefault(mSdCardInfoView, mEmptyText);
        // Its touch slop is the smallest accumulated scroll that toggles the toolbar.
        ViewConfiguration configuration = ViewConfiguration.get(getActivity());
        mRv.setNestedScrollingEnabled(false);
        nsScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The ScrollPositionEvent carries true while the scroll offset is at or above the
                // threshold setting and false once it passes below it, and it is posted on every
                // scroll change.
                final int scrollYStart = AppSettings.getScrollThreshold();
                if (scrollY > scrollYStart) {
                    EventBus.getDefault().post(new ScrollPositionEvent(false));
                } else {
                    EventBus.getDefault().post(new ScrollPositionEvent(true));
                }

                GatedLogger.debug("scrollY", "scrollY" + scrollY + " oldScrollY" + oldScrollY);
                // The check below uses the delta gathered from earlier events, so the toggle
                // happens on the event after the sum passes the slop. Example with a slop of 16
                // and 10-pixel steps down: the sums are 10 and then 20, and the third event hides
                // the toolbar.
                int deltaY = scrollY - oldScrollY;
                if (scrollDelta < -configuration.getScaledTouchSlop() && !toolbarVisible) {
                    showToolbar();
                } else if (scrollDelta > configuration.getScaledTouchSlop() && toolbarVisible) {
                    EventBus.getDefault().post(new ScrollDirectionEvent(false));
                    scrollDelta = 0;
                    toolbarVisible = false;
                }
                /*
                 * When the toolbar is visible:
                 * - if we scroll down, and the delta is more than scrollSlop, we should hide the toolbar.
                 * - if we scroll up, scrollDelta should be resolved to 0.
                 * When the toolbar is hidden:
                 * - if we scroll up, and the delta is more than scrollSlop, we should show the toolbar.
                 * - if we scroll down, scrollDelta should be resolved to 0.
                 */
                if ((deltaY > 0 && toolbarVisible) || (deltaY < 0 && !toolbarVisible)) {
                    // Movement that agrees with the current state is added, and movement the other
                    // way is ignored.
                    scrollDelta += deltaY;
                }
            }
        });

    }

    /**
     * Posts the visible state and clears the sum, so hiding needs a fresh scroll past the slop.
     */
    private void showToolbar() {
        EventBus.getDefault().post(new ScrollDirectionEvent(true));
        scrollDelta = 0;
        toolbarVisible = true;
    }

    private void showFloatTip() {
        // The settings key is set before the tip shows, so the tip appears at most once per
        // install.
        if (!SettingsStore.getInstance().getBoolean("LOCAL_VIDEOS_FLOAT_VIEW")) {
            // mainActivity may still be null when initRecyclerView returned early, so the host is
            // checked again here.
            if (mainActivity == null) {
                FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    mainActivity = (MainActivity) activity;
                } else {
                    return;
                }
            }
            SettingsStore.getInstance().put("LOCAL_VIDEOS_FLOAT_VIEW", true);
            // Shows the record tips for 5000 ms.
            mainActivity.showRecordTips(5000L);
        }
    }

    private void checkStoragePermission() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the grant is given, folders are reloaded, the list is redrawn and other screens
            // are told through StoragePermissionGrantedEvent. A denial does nothing.
            AndPermission.with(this).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).onGranted(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    reloadFolders();
                    mRv.setThirdCondition(false);
                    adapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new StoragePermissionGrantedEvent());
                }
            }).onDenied(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                }
            }).start();
        } else {
            // When the write permission is already held, this opens the draw-over-apps permission
            // screen instead.
            startActivity(new Intent(mainActivity, RequestDrawOverlayPermissionActivity.class));
        }
    }

    /**
     * Clears and reloads the shared loader before the list is rebuilt, so files found after the
     * grant appear.
     */
    private void reloadFolders() {
        VideoFolderLoader loader = VideoFolderLoader.getInstance(AppContext.getAppContext());
        loader.reset();
        loader.load();
        loadVideoList();
        updateCount();
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
        // Users with VIP access get a fresh list on each resume. The delayed check then shows the
        // toolbar again if the list has become too short to scroll.
        if (VipChecker.hasVipAccess()) {
            loadVideoList();
            checkToolbarAfterLayout();
        }
        if (mSdCardInfoView != null) {
            updateStorageInfo();
        }
        checkVipPrompt(false);
        // Cleared first, so the rate prompt runs once for each time the flag is raised.
        if (needsRefresh) {
            needsRefresh = false;
            AppSettings.onRecordReturned();
            RateManager.tryShowRate("104");
        }
    }

    /**
     * Builds the text "available + label + total + label". getAvailableStorage runs first, and
     * both calls update availableBlocks and totalBlocks before they are read below.
     */
    private void updateStorageInfo() {
        StringBuffer sb = new StringBuffer();
        String availableSize = getAvailableStorage();
        sb.append(availableSize).append(AppContext.getAppContext().getString(R.string.available_size))
                .append(getTotalStorage()).append(AppContext.getAppContext().getString(R.string.total_size));
        if (totalBlocks == 0) {
            mSdCardInfoView.setText(sb.toString());
        } else {
            // Integer division of two block counts.
            long differ = (availableBlocks) / (totalBlocks);
            SpannableString directorySS = new SpannableString(sb.toString());
            if (differ >= 0) {
                // The colour span covers only the available-size text at the start, that is, the
                // first availableSize.length() characters.
                directorySS.setSpan(new ForegroundColorSpan(AppContext.getAppContext().getResources().getColor(R.color.color_available_green)), 0, availableSize.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                directorySS.setSpan(new ForegroundColorSpan(AppContext.getAppContext().getResources().getColor(R.color.color_available_red)), 0, availableSize.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            mSdCardInfoView.setText(directorySS);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The matching registration is in onAttach or onCreateView. The billing listener and
        // tracker are released here too, so purchase callbacks stop once the view is gone.
        EventBus.getDefault().unregister(this);
        subscribeTracker.unregister();
        BillingManager.getInstance().removeListener(billingListener);
        unbinder.unbind();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoScannedEvent event) {
        String videoPath = event.getPath();
        // Removes the file name from the path and leaves the directory part with its trailing
        // separator, which is compared with the two record directories.
        String folderStr = videoPath.replace(new File(videoPath).getName(), "");
        if (TextUtils.equals(folderStr, RecordPaths.getOriginVideoDir())) {
            // The list and count change only when the folder shown contains the new file: its own
            // folder or all videos.
            if (TextUtils.equals(currentFolder, originFolder) || TextUtils.equals(currentFolder, allVideosFolder)) {
                loadVideoList();
                mainActivity.setVideoCount(mainActivity.getVideoCount() + 1);
            }
        } else if (TextUtils.equals(folderStr, RecordPaths.getGameVideoDir())) {
            if (TextUtils.equals(currentFolder, gameFolder) || TextUtils.equals(currentFolder, allVideosFolder)) {
                loadVideoList();
                mainActivity.setVideoCount(mainActivity.getVideoCount() + 1);
            }
        }
        // The folder dialog, if one was created, gets the folder list again so that its entries
        // are current.
        if (mainActivity.getFolderDialog() != null) {
            mainActivity.getFolderDialog().setFolders(folderManager.getFolders());
        }
        if (mSdCardInfoView != null) {
            updateStorageInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshVideoInfos(RefreshVideoInfosEvent event) {
        // Resets and reloads the loader before the list is rebuilt, so the list reflects the new
        // scan.
        folderManager.reset();
        folderManager.load();
        if (TextUtils.equals(currentFolder, allVideosFolder)) {
        }
        loadVideoList();
        if (adapter.getData().size() > 0) {
            // Counts every data row except header rows. One more is taken off when the first row
            // is the type-4 vip holder. Example: 5 rows, no headers and a holder first give 4.
            videoCount = adapter.getData().size() - 0 + 0 - adapter.getHeaderLayoutCount();
            // type 4 is the vip holder item
            if (adapter.getData().get(0).getItemType() == 4) {
                videoCount--;
            }
        } else {
            videoCount = 0;
        }
        mainActivity.updateFolderTitle(currentFolder, videoCount);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoMoveEvent(VideoFolderChangedEvent ev) {
        // A moved video leaves a named folder but stays under all videos, so the count drops by
        // one only outside all videos.
        loadVideoList();
        if (!TextUtils.equals(currentFolder, allVideosFolder)) {
            videoCount = videoCount - 1;
            mainActivity.updateFolderTitle(currentFolder, videoCount);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoEditSuccessEvent(VideoEditSuccessEvent event) {
        loadVideoList();
        // An edit saved as a new file adds one video. It is counted only when the folder shown is
        // all videos or the edit folder.
        if (!event.overwrite) {
            if (mainActivity != null && (TextUtils.equals(currentFolder, allVideosFolder) || TextUtils.equals(currentFolder, editFolder))) {
                mainActivity.setVideoCount(mainActivity.getVideoCount() + 1);
            }
        }
        if (mSdCardInfoView != null) {
            updateStorageInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteVideoEvent(FileDeletedEvent event) {
        if (TextUtils.equals(currentFolder, allVideosFolder)) {
        }
        // Stays -1 when no video row has the deleted path, and then nothing in the list changes.
        int deleteIndex = -1;
        // Only type-0 rows are VideoInfo, so other rows are skipped before the cast. The first
        // matching row is used.
        for (int i = 0; i <= adapter.getData().size() - 1; i++) {
            if (adapter.getData().get(i).getItemType() == 0) {
                VideoInfo item = (VideoInfo) adapter.getData().get(i);
                if (TextUtils.equals(event.getFilePath(), item.getFilePath())) {
                    deleteIndex = i;
                    break;
                }
            }
        }
        if (deleteIndex != -1) {

            adapter.remove(deleteIndex);
            updateCount();
            Toast toast = Toast.makeText(getContext(), AppContext.getAppContext().getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            if (mSdCardInfoView != null) {
                updateStorageInfo();
            }
            // The loader is reloaded after the adapter row is removed, so that later folder lists
            // and counts drop the file too.
            folderManager.reset();
            folderManager.load();
            checkToolbarAfterLayout();
        }
    }

    /**
     * Runs 300 ms later so that the list has its new height after a reload or removal.
     */
    private void checkToolbarAfterLayout() {
        mRv.postDelayed(new Runnable() {
            @Override
            public void run() {
                int toolbarHeight = ScreenMetrics.dpToPx(80);
                int bottomBarHeight = ScreenMetrics.dpToPx(56);
                int mainHeight = ScreenMetrics.screenHeight;
                if (!toolbarVisible) {
                    // When the hidden toolbar plus the list fits above the 56 dp bottom bar, the
                    // page cannot be scrolled to bring the toolbar back, so it is shown here.
                    if (toolbarHeight + mRv.getHeight() < mainHeight - bottomBarHeight) {
                        showToolbar();
                    }
                }
            }
        }, 300);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStoragePermissionGranted(StoragePermissionGrantedEvent event) {
        reloadFolders();
        mRv.setThirdCondition(false);
        // Rows are refreshed as well as the data being reloaded, and the list is redrawn at the
        // end.
        adapter.refreshItems();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterListeners baseAdapter, View view, int position) {
        MultiItemEntity bean = adapter.getItem(position);
        switch (bean.getItemType()) {
            case 0:
                if (bean instanceof VideoInfo) {
                    VideoInfo videoInfo = (VideoInfo) bean;
                    String path = videoInfo.getFilePath();
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // The thumb is marked as selected before the preview opens.
                        adapter.setSelectedThumb(videoInfo.getFileThumb().toString());
                        VideoPreviewActivity.start(activity, path, true, position);
                        StatisticsReporter.reportGrowing("mainplayclick");
                    }
                }
                break;
            // The row of type 5 is the NoStoragePermissionBean added by loadVideoList.
            case 5:
                // no storage permission item
                checkStoragePermission();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFolderOpened(String path, int videoCount) {
        if (folderManager == null) {
            folderManager = VideoFolderLoader.getInstance(AppContext.getAppContext());
        }
        // Opening the folder already shown, or opening any folder while the loader has no groups,
        // changes nothing.
        if (TextUtils.equals(path, currentFolder) || folderManager.getVideoGroups() == null
                || folderManager.getVideoGroups().size() == 0) {
            return;
        }
        currentFolder = path;
        loadVideoList();
        // Uses the count the caller supplies and does not count the rows again.
        this.videoCount = videoCount;
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }
        if (mainActivity instanceof MainActivity) {
            mainActivity.updateFolderTitle(currentFolder, videoCount);
        }
        checkToolbarAfterLayout();
    }

    private void loadVideoList() {
        if (adapter == null) {
            adapter = new VideoListAdapter(getActivity(), this);
        }
        if (adapter.getData() != null) {
            // The old rows are cleared in place before the new list is built.
            adapter.getData().clear();
        }
        List<MultiItemEntity> videos = new ArrayList<>();
        if (TextUtils.equals(currentFolder, allVideosFolder)) {
            // Without VIP access the vip holder row comes first. With access the list's top margin
            // is set to 0.
            if (!VipChecker.hasVipAccess()) {
                videos.add(0, new MainVipBean());
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRv.getLayoutParams();
                layoutParams.topMargin = 0;
                mRv.setLayoutParams(layoutParams);
            }
            videos.addAll(folderManager.getAllVideos());
            videos = adapter.prepareItems(videos);
            // In all videos, prepareItems runs before the tutorial row is added, so the tutorial
            // row is always last.
            videos.add(new TutorialBean(tutorialUrl));
        } else {
            // The group list is one entry behind the folder list, so folder index i reads group i
            // - 1. Example: folder index 3 reads group 2. A folder name that is not found leaves
            // the list empty.
            int index = findFolderIndex(currentFolder);
            if (index != -1) {
                ArrayList<ArrayList<VideoInfo>> group = folderManager.getVideoGroups();
                videos.addAll(group.get(index - 1));
                videos = adapter.prepareItems(videos);
                // In a single folder the vip holder is inserted after prepareItems has run, at
                // position 0.
                if (!VipChecker.hasVipAccess()) {
                    videos.add(0, new MainVipBean());
                } else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRv.getLayoutParams();
                    layoutParams.topMargin = 0;
                    mRv.setLayoutParams(layoutParams);
                }
            }
        }
        // Without write permission a prompt row is added at the end. Clicking it asks for the
        // permission, as handled in onItemClick.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            videos.add(new NoStoragePermissionBean());
        }
        // The empty view is decided from the new list before the list is given to the adapter.
        updateEmptyView(videos);
        adapter.setNewData(videos);
    }

    private void updateEmptyView(List<MultiItemEntity> videos) {
        if (mNoVideosView != null) {
            // A list holding only the type-4 vip holder counts as having no videos.
            if (videos.size() == 1 && videos.get(0).getItemType() == 4) {
                mNoVideosView.setVisibility(View.VISIBLE);
            } else if (videos.isEmpty()) {
                mNoVideosView.setVisibility(View.VISIBLE);
            } else {
                mNoVideosView.setVisibility(View.GONE);
            }
        }
    }

    private void showPopup(BasePopup popup) {
        FragmentActivity mainActivity = getActivity();
        // While the folder dialog is showing, the popup is anchored to the window's decor view.
        // Otherwise it is anchored to the list.
        if (mainActivity instanceof MainActivity && ((MainActivity) mainActivity).getFolderDialog().isShowing()) {
            popup.show(mainActivity.getWindow().getDecorView());
        } else {
            popup.show(mRv);
        }
    }

    @Override
    public void onFoldersChanged() {
        // A change reported from the folder dialog opens the add-folder popup.
        onAddFolderClick();
    }

    @Override
    public void onAddFolderClick() {
        if (getActivity() != null) {
            AddFolderPopup addFolderPopup = new AddFolderPopup(getActivity(), this);
            addFolderPopup.show(mRv);
        }
    }

    @Override
    public void onFolderSelected(String path) {
        // Reloads the loader so the dialog shows the latest folders, and then closes the dialog.
        folderManager.reset();
        folderManager.load();
        mainActivity.getFolderDialog().setFolders(folderManager.getFolders());
        mainActivity.getFolderDialog().dismiss();
    }

    @Override
    public void onFolderRemoved(String path) {
        if (getActivity() != null) {
            showPopup(new DeleteFolderPopup(getActivity(), path, this));
        }

    }

    @Override
    public void onFolderDeleted(String path) {
        // Removes the group at folder index - 1 to match the one-entry offset, and then reloads
        // the loader.
        ArrayList<ArrayList<VideoInfo>> folders = folderManager.getVideoGroups();
        folders.remove(findFolderIndex(path) - 1);
        folderManager.setVideoGroups(folders);
        folderManager.reset();
        folderManager.load();
        // When the deleted folder was on screen, or all videos was, the list switches to all
        // videos. The count is then the loader's video total, less one when the first row is the
        // vip holder.
        if (TextUtils.equals(currentFolder, path) || TextUtils.equals(currentFolder, allVideosFolder)) {
            currentFolder = allVideosFolder;
            loadVideoList();
            videoCount = folderManager.getAllVideos().size();
            if (adapter.getData().get(0).getItemType() == 4) {
                videoCount--;
            }
            mainActivity.updateFolderTitle(currentFolder, videoCount);
        }
        mainActivity.getFolderDialog().setFolders(folderManager.getFolders());
        if (mSdCardInfoView != null) {
            updateStorageInfo();
        }
    }

    /**
     * Handles the target folder chosen for the video saved in pendingPath and pendingName. Here
     * newTitle is the target folder path, and position is its index in the folder list.
     */
    @Override
    public void onFolderRenamed(String title, String newTitle, int position) {
        // Nothing happens when no video is pending, when the source is all videos, or when the
        // target equals the pending path.
        if (TextUtils.isEmpty(pendingPath) || TextUtils.equals(title, allVideosFolder) ||
                TextUtils.equals(newTitle, pendingPath)) {
            return;
        }
        String targetPath = newTitle + pendingName;
        // Ends with a toast when the new path equals the old one, which means the video is already
        // in that folder.
        if (TextUtils.equals(targetPath, pendingPath)) {
            Toast toast = Toast.makeText(getActivity(), AppContext.getAppContext().getString(R.string.already_in_directory), Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }
        ArrayList<ArrayList<VideoInfo>> folders = folderManager.getVideoGroups();
        // Uses the group at position - 1, matching the offset between the folder list and the
        // group list.
        ArrayList<VideoInfo> folder = folders.get(position - 1);
        boolean isDuplicated = false;
        // A file with the same name already in the target folder stops the move with a toast.
        for (VideoInfo video : folder) {
            if (TextUtils.equals(pendingName, video.getFileName())) {
                isDuplicated = true;
                break;
            }
        }
        if (isDuplicated) {
            Toast toast = Toast.makeText(getActivity(), AppContext.getAppContext().getString(R.string.filename_exists), Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }
        // Copies the file and removes the original. See moveItem.
        moveItem(pendingPath, targetPath, false, position);
    }

    @Override
    public void onFolderMoved(String path, String extra, int position) {
        if (getActivity() != null) {
            // The rename popup calls onFolderCreated with the old and new names when it is
            // confirmed.
            showPopup(new RenameFolderPopup(getActivity(), path, extra, position, this));
        }
    }

    @Override
    public void onFolderCreated(String path, String prePath, String extra, String targetPath, int position) {
        // Renames the directory itself. Only when that succeeds does the dialog entry get the new
        // name and the path ROOT_DIR/extra/.
        if (moveItem(prePath, targetPath, true, position)) {
            ((FolderInfoBean) mainActivity.getFolderDialog().getAdapter().getData().get(position)).setFolderName(extra);
            ((FolderInfoBean) mainActivity.getFolderDialog().getAdapter().getData().get(position))
                    .setFolderPath(RecordPaths.ROOT_DIR + File.separator + extra + File.separator);
            mainActivity.getFolderDialog().getAdapter().notifyItemChanged(position);
            // When the renamed folder was on screen, the shown folder name follows the new name.
            if (TextUtils.equals(currentFolder, path)) {
                currentFolder = extra;
                mainActivity.updateFolderTitle(currentFolder, videoCount);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFolderManage(FolderManageEvent event) {
        // Opens the folder dialog that the host activity holds.
        mainActivity.getFolderDialog().show();
    }

    /**
     * The manage row only sets the adapter's flag, so the rows are redrawn here to show the
     * delete and rename controls and the done label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onManageMode(ManageModeEvent event) {
        mainActivity.getFolderDialog().markManageDone();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPopClickEdit(PopClickEditEvent event) {
        if (adapter != null) {
            adapter.refreshItems();
        }
        // Only logs, and only when GatedLogger lets debug output through.
        GatedLogger.debug("RecordFragment", "刷新列表:");
    }

    public int getFolderPosition(String folderName) {
        return findFolderIndex(folderName);
    }

    /**
     * Linear search by display name over the loader's folder list. It returns the first match, or
     * -1 when no folder has that name.
     */
    public int findFolderIndex(String folderName) {
        VideoFolderLoader loader = VideoFolderLoader.getInstance(AppContext.getAppContext());
        ArrayList<FolderInfoBean> folders = loader.getFolders();
        for (int i = 0; i < folders.size(); i++) {
            if (TextUtils.equals(folders.get(i).getFolderName(), folderName)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onVideoMenuRequested(int[] position, String path, String fileName, int index, VideoInfo info) {
        onVideoMenuClick(position, path, fileName, index, info);
    }

    @Override
    public void onVideoMenuClick(int[] position, String path, String fileName, int index, VideoInfo info) {
        // Saves the video for the folder callbacks that come later from the popup, such as
        // onFolderRenamed.
        pendingPath = path;
        pendingName = fileName;
        pendingPosition = index;
        if (getActivity() != null) {
            VideoMenuPopup popup = new VideoMenuPopup(getActivity(), position, path, fileName, index, info, this);
            popup.show(mRv);
        }
    }

    private VideoInfo pendingVideo;

    @Override
    public void onVideoMove(String path, VideoInfo info) {
        onMoveVideo(path, info);
    }

    @Override
    public void onMoveVideo(String path, VideoInfo info) {
        // Saves the video to be moved and opens the folder list. The folder picked there comes
        // back through the folder callbacks.
        pendingPath = path;
        pendingVideo = info;
        mainActivity.showAllFoldersDialog();
    }

    @Override
    public void onVideoRename(String title, String target, int position) {
        onRenameVideoClick(title, target, position);
    }

    @Override
    public void onRenameVideoClick(String title, String target, int position) {
        if (getActivity() != null) {
            VideoRenamePopup popup = new VideoRenamePopup(getActivity(), title, target, position, this);
            // Resizes the window for the keyboard so the name field stays visible while typing.
            popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popup.show(mRv);
        }

    }

    @Override
    public void onVideoRenamed(String folderPath, String pre, String newPath, int position) {
        MultiItemEntity item = adapter.getItem(position);
        if (item instanceof VideoInfo) {
            // Taking the old name out of the full path leaves the directory. The parameter
            // folderPath holds the new base name. Example: newPath /d/a.mp4, pre a.mp4 and
            // folderPath b give /d/b.mp4.
            String pathSegment = newPath.replace(pre, "");
            File old = new File(newPath);
            String targetPath = pathSegment + folderPath + ".mp4";
            File target = new File(targetPath);
            // An existing file at the target, or a failed rename, ends the call with no changes.
            if (target.exists() || !old.renameTo(target)) {
                return;
            }
            // The media store gets a one-item list with the new path, and the loader, whose
            // items may be newer copies than the list's, is reloaded before the list is rebuilt.
            VideoInfo info = (VideoInfo) item;
            info.setFileName(folderPath + ".mp4");
            info.setFilePath(targetPath);
            ArrayList<VideoInfo> videos = new ArrayList<>();
            videos.add(info);
            VideoQueryUtils.updateVideoInfos(AppContext.getAppContext(), videos);
            folderManager.reloadVideos();
            folderManager.rebuildFolderList();
            loadVideoList();
            adapter.notifyDataSetChanged();
        }
    }


    private SubscribeTracker subscribeTracker;
    BillingOperations billingManager;
    /**
     * Set in onStart and cleared in onStop. Purchase results arriving while the fragment is
     * stopped are ignored.
     */
    private boolean resumed;
    private BillingListenerAdapter billingListener = new BillingListenerAdapter() {
        @Override
        public void onPurchaseSuccess(List<ck> purchases) {
            super.onPurchaseSuccess(purchases);
            // Acts only when the purchases include a product from the 2003 list. Success is
            // tracked only when this fragment started the purchase flow, using the iE() value of
            // the last purchase.
            if (hasVipPurchase(purchases) && resumed) {
                if (vipPurchaseStarted) {
                    subscribeTracker.trackSuccess(purchases.get(purchases.size() - 1).iE());
                    StatisticsReporter.reportPurchases(purchases, "card_card");
                }
                EventBus.getDefault().post(new SubscribeSuccessEvent(1));
                // firstInFlag and sku are the values that startSubscribe stored when the purchase
                // began.
                StatisticsReporter.reportGrowing("sub_success",
                        "isfirstoppenapp", firstInFlag,
                        "page", "card",
                        "entrance", "homepage",
                        "test", "null",
                        "sku", RecordFragment.this.sku);
            }
        }


        @Override
        public void onPurchaseFailed(int resultCode) {
            super.onPurchaseFailed(resultCode);
            // A result code of 0 is not treated as a failure. Code 100, for a purchase started
            // here, also shows an error toast.
            if (resultCode != 0 && resumed) {
                if (vipPurchaseStarted) {
                    subscribeTracker.trackFail(resultCode, sku);
                    if (resultCode == 100) {
                        ToastUtils.showToast(R.string.vip_error_toast);
                        SubscribeTracker.trackGoogleError();
                    }
                }

            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        resumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
    }

    /**
     * Set by onVipItemClick, so that results of purchases started elsewhere are not tracked here.
     */
    boolean vipPurchaseStarted = false;

    /**
     * Returns true when the iE() value of any non-null purchase equals one of the ids listed for
     * product code 2003. Null lists or values count as no match.
     */
    protected boolean hasVipPurchase(List<ck> purchases) {
        boolean status = false;
        if (purchases != null) {
            for (ck purchase : purchases) {
                if (purchase != null) {
                    String productId = purchase.iE();
                    if (productId != null) {
                        String[] ids = VipProducts.getProductIds(2003);
                        for (String id : ids) {
                            if (TextUtils.equals(productId, id)) {
                                status = true;
                            }
                        }
                    }
                }
            }
        }
        return status;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipItemClick(PayEvent event) {
        String sku;
        // Only codes 2003 and 2002 start a purchase. For each, the last id in its list is used,
        // and a missing or empty id ends the call.
        switch (event.productCode) {
            case 2003:
                String[] productIds = VipProducts.getProductIds(2003);
                if (productIds == null || productIds.length == 0 || TextUtils.isEmpty(productIds[productIds.length - 1])) {
                    return;
                }
                sku = productIds[productIds.length - 1];
                break;
            case 2002:
                String[] productIdsA = VipProducts.getProductIds(2002);
                if (productIdsA == null || productIdsA.length == 0 || TextUtils.isEmpty(productIdsA[productIdsA.length - 1])) {
                    return;
                }
                sku = productIdsA[productIdsA.length - 1];
                break;
            default:
                return;
        }
        vipPurchaseStarted = true;
        startSubscribe(sku, "click");
    }

    private String sku;
    private String firstInFlag;

    protected void startSubscribe(String productId, String trackSource) {
        // The sku is stored here for the success and failure reports that follow. The purchase
        // flow uses the "subs" type.
        sku = productId;
        StatisticsReporter.reportPageSku("sub_click", "card", productId, null, null);
        subscribeTracker.trackClick(trackSource);
        billingManager.launchPurchaseFlow(getActivity(), productId, "subs");
        // firstInFlag is set after the flow is launched. It is used for this click report and for
        // the later success report.
        if (AppSettings.isFirstOpenApp()) {
            firstInFlag = "firstin";
        } else {
            firstInFlag = "nofirstin";
        }
        StatisticsReporter.reportGrowing("sub_click",
                "isfirstoppenapp", firstInFlag,
                "page", "card",
                "entrance", "homepage",
                "test", "null",
                "sku", sku);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // Reports the page view each time the fragment becomes visible to the user.
        if (isVisibleToUser) {
            StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "page_videolist_1001");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    public void checkVipPrompt(boolean doublePromptOpen) {
        final boolean tipDisabled = AppSettings.isFloatTipDisabled();
        // The tip needs the tip setting enabled and a launch count of at least 2.
        final boolean firstUsed = AppSettings.getLaunchCount() >= 2;
        if (!tipDisabled && firstUsed) {
            // only on the video list tab (index 0)
            if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).getCurrentTab() != 0) {
                return;
            }
            // When the flag is false, this call is skipped and the flag is set back to true, so
            // the next call can show the tip.
            if (getShouldShowFloat()) {
                showFloatTip();
            } else {
                setShouldShowFloat(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabStateEvent(TabStateEvent event) {
        // Keeps the local toolbar state the same as the state another screen reports. Without
        // this, the next scroll toggle could be wrong.
        toolbarVisible = event.isVisible();
    }

    public boolean getShouldShowFloat() {
        return shouldShowFloat;
    }

    public void setShouldShowFloat(boolean show) {
        shouldShowFloat = show;
    }

    /**
     * 移动文件,指定源文件路径，目标文件路径，即可以把源文件移动到目标文件路径下
     *
     * @param oldPath 源文件路径
     * @param newPath 目标路径
     * @param isFolder 是否是文件夹移动操作
     * @return 是否移动成功
     */
    private boolean moveItem(String oldPath, String newPath, boolean isFolder, final int position) {
        boolean isMoveSuccess = false;
        try {
            File oldFile = new File(oldPath);
            // A folder is moved with one directory rename. Each video in its group, at position -
            // 1, then gets the new directory as its path, and the media store is updated with
            // those paths.
            if (isFolder) {//文件夹移动需要单独处理
                if (oldFile.exists() && oldFile.isDirectory() && oldFile.canRead()) {
                    File oldDir = new File(oldPath);
                    File newDir = new File(newPath);
                    if (!oldDir.renameTo(newDir)) {
                        return false;
                    }
                    ArrayList<VideoInfo> videos = folderManager.getVideoGroups().get(position - 1);
                    for (VideoInfo video : videos) {
                        String name = video.getFileName();
                        video.setFilePath(newDir + File.separator + name);
                    }
                    VideoQueryUtils.updateVideoInfos(AppContext.getAppContext(), videos);
                    isMoveSuccess = true;
                }
            } else {
                // A file is moved by copying it in 1024-byte chunks to newPath and then removing
                // the original. Any exception during this is caught, and the method returns false.
                if (oldFile.exists() && oldFile.isFile() && oldFile.canRead()) {
                    FileInputStream in = new FileInputStream(oldPath);
                    FileOutputStream out = new FileOutputStream(newPath);
                    byte[] buffer = new byte[1024];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    in.close();
                    out.flush();
                    out.close();
                    ContentResolver resolver = this.getContext().getContentResolver();
                    String where = MediaStore.Video.Media.DATA + "=?";
                    // The original file is deleted after its MediaStore row is removed. When no
                    // row matches, it is deleted directly.
                    int deletedRows = resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, new String[]{oldFile.getAbsolutePath()});
                    if (deletedRows > 0) {
                        oldFile.delete();
                    } else if (!oldFile.delete()) {
                        GatedLogger.error("DeleteFailed", "删除文件失败");
                    }
                    // The loader is told about the new file so that its folders include it without
                    // a full reload.
                    folderManager.onVideoAdded(newPath);
                    isMoveSuccess = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMoveSuccess;
    }


    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);
        // Saves the folder shown, so the loader can offer it as the default folder.
        folderManager.saveCurrentFolder(currentFolder);
        super.onPause();
    }

    private String getTotalStorage() {
        //获取内部存储根目录
        File path = Environment.getExternalStorageDirectory();
        // Returned when StatFs rejects the path. totalBlocks then keeps its earlier value.
        String totalSpace = "0GB";
        try {
            //存储空间信息类
            StatFs stat = new StatFs(path.getPath());
            //一个block大小,单位为byte
            long blockSize = stat.getBlockSizeLong();
            //block总数
            totalBlocks = stat.getBlockCountLong();
            //计算出内部存储总大小
            long totalInternalStorage = blockSize * totalBlocks;
            totalSpace = Formatter.formatFileSize(getActivity(), totalInternalStorage);
            // Removes spaces and every "B" from the formatted size. For example, "1.5 GB" becomes
            // "1.5G".
            totalSpace = totalSpace.replace(" ", "");
            totalSpace = totalSpace.replace("B", "");
        } catch (IllegalArgumentException e) {
        }
        return totalSpace;
    }

    /**
     * 获得可用存储空间，不包含被系统占用的空间
     *
     * @return 可用空间大小文本
     */
    private String getAvailableStorage() {
        // Stays empty when any exception is thrown. The colour span in updateStorageInfo then
        // covers no characters.
        String availableSpace = "";
        try {
            //存储空间信息类
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            //一个block大小,单位为byte
            long blockSize = stat.getBlockSizeLong();
            //减去保留块，即是可用的block总数
            availableBlocks = stat.getAvailableBlocksLong();
            //计算出可用存储的总大小
            long availableInternalStorage = blockSize * availableBlocks;
            availableSpace = Formatter.formatFileSize(getActivity(), availableInternalStorage);
            availableSpace = availableSpace.replace(" ", "");
            // Formatted the same way as the total, so both numbers read alike in the storage text.
            availableSpace = availableSpace.replace("B", "");
        } catch (Exception e) {
        }
        return availableSpace;
    }
}
