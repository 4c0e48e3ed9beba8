/*
 * Shows the saved screenshots as a three-column grid grouped under per-day date headers, or a
 * permission prompt when storage access is missing. onCreateView binds views, sets up the adapter
 * and scroll listener, then either scans the screenshot directory or inflates the no-permission
 * layout. EventBus events received between attach and detach drive deletion, sharing, cancelling
 * selection, reloading after permission is granted, and live inserts or removals of single files.
 * The scroll listener and checkMenuVisibility share scrollDistance and bottomMenuShown to decide
 * when to post ScrollDirectionEvent, which shows or hides the bottom menu.
 */
package com.dravelor.recorder.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.bean.ScreenShotsInfo;
import com.dravelor.recorder.event.CancelSelectPhotoEvent;
import com.dravelor.recorder.event.DeleteSelectPhotoEvent;
import com.dravelor.recorder.event.FileDeletedEvent2;
import com.dravelor.recorder.event.ResultEvent;
import com.dravelor.recorder.event.ScreenShotsActionEvent;
import com.dravelor.recorder.event.ScrollDirectionEvent;
import com.dravelor.recorder.event.StoragePermissionGrantedEvent;
import com.dravelor.recorder.event.TabStateEvent;
import com.dravelor.recorder.floatmenu.RequestStoragePermissionActivity;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.comparator.FileSortComparator;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.ui.dialog.DeleteDialogActivity;
import com.dravelor.recorder.ui.main.MainActivity;
import com.dravelor.recorder.ui.screenShots.ScreenShotsAdapter;
import com.dravelor.recorder.utils.DateUtils;
import com.dravelor.recorder.utils.RateManager;
import com.dravelor.recorder.utils.ScreenMetrics;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.widget.FontTextView;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Instrumented
public class ScreenShotsFragment extends Fragment {
    /**
     * Extensions are matched exactly and case-sensitively, so a name ending in "PNG" or "jpeg" is
     * not listed.
     */
    private static final String PHOTO_EXT_PNG = "png";
    private static final String PHOTO_EXT_JPG = "jpg";
    @BindView(R.id.photo_list)
    RecyclerView mPhotoList;
    @BindView(R.id.selection_count)
    FontTextView mSelectionCount;
    @BindView(R.id.check_all_close)
    ImageView mCheckAllClose;
    @BindView(R.id.check_all_delete)
    ImageView mCheckAllDelete;
    @BindView(R.id.check_all_share)
    ImageView mCheckAllShare;
    @BindView(R.id.photo_bottom_menu_view)
    RelativeLayout mPhotoBottomMenuView;
    @BindView(R.id.lly_no_videos)
    View mEmptyLayout;
    @BindView(R.id.scroll_view)
    NestedScrollView scrollView;

    @BindView(R.id.tv_no_videos)
    FontTextView tvNoVideos;
    private ScreenShotsAdapter adapter;
    Unbinder unbinder;
    private String screenshotDir;

    /**
     * Year*1000 + day-of-year of the last listed file, used to detect where a new date header
     * starts; reset to 0 at the start of each scan.
     */
    private int lastDay;
    /**
     * Pixels scrolled in the direction that would flip the menu state; positive while the menu is
     * shown, negative while it is hidden, and cleared whenever the state flips.
     */
    private int scrollDistance;
    /**
     * Mirrors whether the bottom menu is visible; updated both by this fragment's scroll logic and
     * by TabStateEvent.
     */
    private boolean bottomMenuShown = true;

    /**
     * Static, so it is shared by every instance; onResume consumes it once and clears it.
     */
    public static boolean shouldRefreshOnResume;
    private View rootView;
    @BindView(R.id.no_storage_permission_gallery_viewstub_id)
    ViewStub noStoragePermissionGalleryViewstubId;

    /**
     * Built lazily by showNoPermissionView and cached, so the stub is inflated at most once per
     * view hierarchy.
     */
    private View noStoragePermissionView;
    /**
     * After the adapter reports a deletion the list may become too short to scroll, so the menu
     * visibility is rechecked.
     */
    private ScreenShotsAdapter.DeleteListener selectionListener = new ScreenShotsAdapter.DeleteListener() {
        @Override
        public void onDeleted() {
            checkMenuVisibility();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration lasts from attach to detach, longer than the view binding, so several
        // handlers check a bound view for null before touching views.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
        StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "page_screenshoot_1001");
        // Runs only on the first resume after the flag is set, so the event count is incremented
        // once per setting.
        if (shouldRefreshOnResume) {
            shouldRefreshOnResume = false;
            AppSettings.incrementValidEventCount();
            RateManager.tryShowRate("105");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_scree_shots, container, false);
        // Binding must come first: setupViews and refreshContent both use the bound views.
        unbinder = ButterKnife.bind(this, rootView);
        this.rootView = rootView;
        setupViews();
        refreshContent();
        StatisticsReporter.reportGrowing("imageshow");
        return rootView;
    }

    private void refreshContent() {
        if (hasStoragePermission()) {
            loadScreenShots();
        } else {
            showNoPermissionView();
            // Assumes showNoPermissionView found the layout; it does not null-check the cached
            // view.
            noStoragePermissionView.setVisibility(View.VISIBLE);
        }
    }

    private void setupViews() {
        adapter = new ScreenShotsAdapter(this, selectionListener);
        // Three columns; date headers are items in the same adapter as the images.
        mPhotoList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mPhotoList.setAdapter(adapter);
        // With nested scrolling off the RecyclerView lays out at full height inside the
        // NestedScrollView, so scrolling and the listener below are driven by the outer view.
        mPhotoList.setNestedScrollingEnabled(false);
        final ViewConfiguration configuration = ViewConfiguration.get(getActivity());
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView sv, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The threshold test runs before the new delta is added, so the flip happens on
                // the callback after the one that crosses it. Example: slop 16, menu shown, deltas
                // 10 and 10 make 20; the next callback posts ScrollDirectionEvent(false).
                int delta = scrollY - oldScrollY;

                if (scrollDistance < -configuration.getScaledTouchSlop() && !bottomMenuShown) {
                    resetMenuState();
                } else if (scrollDistance > configuration.getScaledTouchSlop() && bottomMenuShown) {
                    EventBus.getDefault().post(new ScrollDirectionEvent(false));
                    scrollDistance = 0;
                    bottomMenuShown = false;
                }

                // Only movement toward the opposite state accumulates; scrolling the other way
                // leaves the total unchanged rather than reducing it.
                if ((delta > 0 && bottomMenuShown) || (delta < 0 && !bottomMenuShown)) {
                    scrollDistance += delta;
                }
            }
        });
    }

    private void loadScreenShots() {
        // Hides the permission prompt when loading is triggered after permission has been granted.
        if (noStoragePermissionView != null) {
            noStoragePermissionView.setVisibility(View.GONE);
        }
        List<ScreenShotsInfo> videoInfos = new ArrayList<>();
        screenshotDir = RecordPaths.getScreenshotDir();

        // A missing path or an unreadable directory returns without changing any view, so neither
        // the empty layout nor the list is shown.
        if (screenshotDir == null) {
            return;
        }

        File dir = new File(screenshotDir);
        File[] files = dir.listFiles();

        if (files == null) {
            return;
        }

        List<File> screenShotsList = Arrays.asList(files);
        // Arrays.asList wraps the array, so the sort reorders the files array in place; header
        // grouping relies on files of the same day being adjacent in this order.
        Collections.sort(screenShotsList, new FileSortComparator());

        // A single Calendar is reused for every file. The year and day of year are compared against
        // lastDay to decide whether to add a header.
        Calendar cal = Calendar.getInstance();
        // Real dates give values far above 0, so the first matching file always gets a header.
        lastDay = 0;

        int size = screenShotsList.size();
        for (int i = 0; i < size; i++) {
            File screenshotFile = screenShotsList.get(i);
            if (screenshotFile.isFile()) {
                String name = screenshotFile.getName();
                // Takes the text after the last dot; a name without a dot yields the whole name,
                // which then fails the extension test.
                String type = name.substring(name.lastIndexOf(".") + 1);

                if (TextUtils.equals(type, PHOTO_EXT_PNG) ||
                        TextUtils.equals(type, PHOTO_EXT_JPG)) {
                    String filePath = screenshotFile.getAbsolutePath();
                    long fileLastModifyTime = screenshotFile.lastModified();
                    cal.setTimeInMillis(fileLastModifyTime);
                    // Day of year is at most 366, so multiplying the year by 1000 keeps each day
                    // distinct: day 45 of a year becomes year*1000+45, and the next year's day 1
                    // is always larger.
                    int thisDay = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
                    // a date header precedes the first screenshot of each day
                    if (thisDay != lastDay) {
                        String fileTime = DateUtils.formatTimestamp(fileLastModifyTime, "yyyy/MM/dd");
                        videoInfos.add(new ScreenShotsInfo(null, fileTime));
                    }
                    videoInfos.add(new ScreenShotsInfo(filePath, null));
                    lastDay = thisDay;
                }
            }
        }

        if (videoInfos.size() == 0) {
            showEmptyView();
        } else {
            showPhotoList();
            // Headers are ScreenShotsInfo entries with a null path and a formatted date; images
            // have a path and null time.
            adapter.addAll(videoInfos);
        }
    }

    public void showEmptyView() {
        mEmptyLayout.setVisibility(View.VISIBLE);
        mPhotoBottomMenuView.setVisibility(View.GONE);
        mPhotoList.setVisibility(View.GONE);
    }

    public void showPhotoList() {
        adapter.setSelectionMode(false);
        mEmptyLayout.setVisibility(View.GONE);
        mPhotoList.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultEvent event) {
        // The event may arrive after onDestroyView has unbound the views.
        if (mPhotoBottomMenuView == null) {
            return;
        }
        // The menu is hidden only when something was selected, before the adapter removes the
        // selection.
        if (adapter.getSelectedCount() > 0) {
            mPhotoBottomMenuView.setVisibility(View.GONE);
        }
        adapter.deleteSelected();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FileDeletedEvent2 event) {
        if (mPhotoList == null) {
            return;
        }
        // A false flag means a new file appeared at the path, so it is inserted at the top instead
        // of removed.
        if (event.isDeleted()) {
            adapter.removeByPath(event.getPath());
        } else {
            String filePath = event.getPath();
            long fileLastModifyTime = new File(filePath).lastModified();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(fileLastModifyTime);

            // Assumes item 0 is a header: when its date equals the file's day the image goes to
            // index 1 just below it; otherwise image then header are inserted at 0, leaving header
            // at 0 and image at 1.
            if (adapter.getCount() > 0) {
                String date = ((ScreenShotsInfo) adapter.getItem(0)).getFileTime();
                String updateTimeDateStr = DateUtils.formatTimestamp(fileLastModifyTime, "yyyy/MM/dd");

                if (!TextUtils.equals(date, updateTimeDateStr)) {
                    adapter.insert(0, new ScreenShotsInfo(filePath, null));
                    adapter.insert(0, new ScreenShotsInfo(null, updateTimeDateStr));
                } else {
                    adapter.insert(1, new ScreenShotsInfo(filePath, null));
                }
            } else {
                String updateTimeDateStr = DateUtils.formatTimestamp(fileLastModifyTime, "yyyy/MM/dd");

                adapter.insert(0, new ScreenShotsInfo(filePath, null));
                adapter.insert(0, new ScreenShotsInfo(null, updateTimeDateStr));
            }

            // Also clears selection mode and reveals the list if the empty layout was showing.
            showPhotoList();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears bound views to null; later event handlers rely on those null checks.
        unbinder.unbind();
    }

    public void refreshMenu() {
        updateMainActivity();
    }

    public void updateMainActivity() {
        // The host must be MainActivity or the cast throws; a detached fragment skips the update.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.showSelectMode(adapter.getSelectedCount());
            activity.setSelectMode(true);
        }
    }

    @OnClick({R.id.check_all_close, R.id.check_all_delete, R.id.check_all_share})
    public void onViewClicked(View view) {
        // Close leaves selection mode and hides the menu; delete and share act on the adapter's
        // current selection.
        switch (view.getId()) {
            case R.id.check_all_close:
                adapter.setSelectionMode(false);
                mPhotoBottomMenuView.setVisibility(View.GONE);
                break;
            case R.id.check_all_delete:
                deleteSelected();
                break;
            case R.id.check_all_share:
                adapter.shareSelected();
                break;
        }
    }

    private void deleteSelected() {
        if (adapter.getSelectedCount() != 0) {
            // Only opens the confirmation dialog, passing whether exactly one item is selected;
            // nothing is removed here.
            DeleteDialogActivity.startForResult(AppContext.getAppContext(), adapter.getSelectedCount() == 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelSelectPhotoEvent(CancelSelectPhotoEvent event) {
        adapter.setSelectionMode(false);
    }

    private boolean hasStoragePermission() {
        // Write permission is the one checked here and requested by requestStoragePermission.
        return ContextCompat.checkSelfPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    private View showNoPermissionView() {
        if (noStoragePermissionView == null) {
            // After a ViewStub inflates it leaves the hierarchy, so a second lookup by its id
            // returns null and the inflated layout's id is used instead.
            ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.no_storage_permission_gallery_viewstub_id);
            if (viewStub != null) {
                noStoragePermissionView = viewStub.inflate();
            } else {
                noStoragePermissionView = rootView.findViewById(R.id.no_storage_permission_gallery_layout_id);
            }

            if (noStoragePermissionView != null) {
                TextView emptyText = (TextView) noStoragePermissionView.findViewById(R.id.empty_content);
                TextView secondEmptyText = (TextView) noStoragePermissionView.findViewById(R.id.empty_content_2);
                ImageView imageView = (ImageView) noStoragePermissionView.findViewById(R.id.empty_bt);
                View topView = noStoragePermissionView.findViewById(R.id.iv_top_view);
                topView.setVisibility(View.VISIBLE);
                View lastView = noStoragePermissionView.findViewById(R.id.empty_bt);
                emptyText.setText(R.string.gallery_no_storage_permission);
                emptyText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_empty_text_color));

                secondEmptyText.setText(R.string.plz_turn_it_on);
                secondEmptyText.setTextColor(ContextCompat.getColor(getContext(), R.color.vip_selected_color));
                secondEmptyText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                // Tapping the underlined second line starts the runtime permission request.
                secondEmptyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        requestStoragePermission();
                    }
                });
                imageView.setImageResource(R.drawable.ic_no_videos);
                lastView.setVisibility(View.VISIBLE);
            }
        }
        return noStoragePermissionView;
    }

    private void requestStoragePermission() {
        // Does nothing when permission is already granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AndPermission.with(this).runtime()
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)//请求存储权限
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // Delivered to onStoragePermissionGranted, which reloads the
                            // screenshots.
                            EventBus.getDefault().post(new StoragePermissionGrantedEvent());
                        }
                    }).onDenied(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    // When the user chose to always deny, the runtime dialog cannot show again, so
                    // RequestStoragePermissionActivity is started instead of a toast.
                    boolean hasPermission1 = AndPermission.hasAlwaysDeniedPermission(AppContext.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (hasPermission1) {
                        RequestStoragePermissionActivity.start(AppContext.getAppContext(), false);
                    } else {
                        ToastUtils.showToast(AppContext.getAppContext().getString(R.string.no_storage_permission));
                    }
                }
            }).start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStoragePermissionGranted(StoragePermissionGrantedEvent event) {
        // Ignores the event once the view has been destroyed.
        if (mPhotoList == null) {
            return;
        }
        loadScreenShots();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabStateEvent(TabStateEvent event) {
        // Keeps the scroll logic in step with menu changes made outside this fragment.
        bottomMenuShown = event.isShown();
    }

    private void resetMenuState() {
        // Shows the menu and restarts accumulation from zero in the new direction.
        EventBus.getDefault().post(new ScrollDirectionEvent(true));
        scrollDistance = 0;
        bottomMenuShown = true;
    }

    private void checkMenuVisibility() {
        // The 300 ms delay lets the list relayout after deletion before its height is read.
        mPhotoList.postDelayed(new Runnable() {
            @Override
            public void run() {
                int recyclerViewCorrection = ScreenMetrics.dpToPx(30);
                int reservedOffset = ScreenMetrics.dpToPx(56);
                // Example: a screen 1920 px tall at 3x density gives 1920 - 168 = 1752; a list
                // 1600 px tall plus 90 px correction is 1690, below that, so a hidden menu is
                // shown again since the list cannot scroll far enough to reveal it.
                final int minVisibleDistance = ScreenMetrics.screenHeight
                        - reservedOffset;
                int realHeight = recyclerViewCorrection + mPhotoList.getHeight();
                if (!bottomMenuShown && realHeight < minVisibleDistance) {
                    resetMenuState();
                }
            }
        }, 300);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteSelectPhotoEvent(DeleteSelectPhotoEvent event) {
        // Same path as the delete button, reached from outside the fragment.
        deleteSelected();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenShotsEvent(ScreenShotsActionEvent event) {
        // Same action as the share button, reached from outside the fragment.
        adapter.shareSelected();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The remaining lifecycle overrides only forward state changes to VdsAgent after or before
        // the framework call.
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }
}
