/*
 * Hosts a two-page media gallery and, for intent type 6, a video merge flow. A pager holds a
 * GalleryFragment at index 0 and an OtherGalleryFragment at index 1; their checks reach
 * selectionListener, which swaps the title bar for the checked panel, gates share and delete, and
 * in merge mode totals both pages' picks to enable merging. Merge picks arrive as EventBus
 * thumbnail events kept in selection order; onMergeClick checks them and startMerge runs
 * VideoExporter in the background, which reports back through the MergeProgressListener methods.
 * buildSections turns thumbnails into date headers and rows, and a MediaStore observer reloads
 * every page on change.
 */
package com.dravelor.recorder.ui.gallery;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ox.component.ui.widget.ripple.RippleImageView;
import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.async.MergeCallback;
import com.dravelor.recorder.async.VideoExporter;
import com.dravelor.recorder.base.XFragment;
import com.dravelor.recorder.event.MergeStartEvent;
import com.dravelor.recorder.event.ThumbnailSelectedEvent;
import com.dravelor.recorder.event.ThumbnailUnselectedEvent;
import com.dravelor.recorder.event.VideoEditSuccessEvent;
import com.dravelor.recorder.gallery.common.PreviewBitmaps;
import com.dravelor.recorder.image.model.ThumbnailBean;
import com.dravelor.recorder.image.util.ImageQuery;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.ui.main.ToolFragment;
import com.dravelor.recorder.ui.main.VideoFolderLoader;
import com.dravelor.recorder.utils.ActivityUtils;
import com.dravelor.recorder.utils.AsyncTask;
import com.dravelor.recorder.utils.ShareUtils;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.video.MergeVideoActivity;
import com.dravelor.recorder.video.VideoEditSavingView;
import com.dravelor.recorder.video.VideoEditSuccessActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GalleryActivity extends XActivity implements MergeCallback.MergeProgressListener {
    /**
     * Read from the application context once, when the class loads; each label is both a key in
     * the header map that buildSections fills and the second argument of the matching
     * SelectableItem.
     */
    public static String todayLabel = AppContext.getAppContext().getString(R.string.today);
    public static String yesterdayLabel = AppContext.getAppContext().getString(R.string.yesterday);
    public static String thisMonthLabel = AppContext.getAppContext().getString(R.string.this_month);
    public static String sponsoredTag = "sponsored";
    /**
     * Suffix for the companion header keys, such as the today label followed by "_ad"; they take
     * the fourth value computeSection returns, which is always 0, so each such key maps to 0.
     */
    public static String adTag = "ad";
    /**
     * Intent "type" value that shows the merge bar and sets the merge title. It also keeps
     * updateTabs and updateFolderTitle from replacing that title, and makes the screen report
     * merge statistics when shown and on each resume.
     */
    public static final int TYPE_MERGE = 6;
    /**
     * Static, so it outlives a single screen. startMerge and onDestroy set it true, and
     * cancelMerge sets it false, so a failure callback from a cancelled merge deletes the partial
     * file without showing a toast.
     */
    public static boolean showMergeError = true;
    /** The media observer reports on the main thread, through the screen's main handler. */
    private final Handler handler = mainHandler;
    @BindView(R.id.my_album)
    TextView mAlbumTv;
    @BindView(R.id.other_album)
    TextView mOtherTv;
    @BindView(R.id.toolbar)
    View mTopPanel;
    @BindView(R.id.save_anim_view)
    VideoEditSavingView mSavingAnimView;
    @BindView(R.id.delete)
    RippleImageView mDeleteBt;
    @BindView(R.id.share)
    RippleImageView mShareBt;
    @BindView(R.id.cancel)
    RippleImageView mCancelBt;
    @BindView(R.id.viewpager)
    GalleryViewPager mViewPager;
    @BindView(R.id.num)
    TextView mNumTv;
    @BindView(R.id.checked_top_panel)
    View mCheckedTopPanel;
    @BindView(R.id.line_layout)
    View mLineLayout;
    @BindView(R.id.iv_back)
    RippleImageView mBtnBack;
    @BindView(R.id.tv_title)
    TextView mTitle;
    @BindView(R.id.rly_merge)
    RelativeLayout mMergeLayout;
    @BindView(R.id.tv_selected_num)
    TextView mMergeNumTextView;
    @BindView(R.id.btn_merge)
    Button mMergeBtn;
    @BindView(R.id.content)
    RelativeLayout mContent;
    /**
     * Index 0 is always a GalleryFragment and index 1 an OtherGalleryFragment; several methods
     * cast by index, so the order set in setupPager must hold.
     */
    private ArrayList<XFragment> fragments;
    /**
     * Only ever 0 or 1. selectPage and updateSelectedPage set it, and the page listener compares
     * against it to drop repeated selections.
     */
    private int currentPage = 0;
    private PageChangeListener pageListener;
    private String todayTitle = todayLabel;
    private String yesterdayTitle = yesterdayLabel;
    private String thisMonthTitle = thisMonthLabel;
    private int checkedItemCount = 0;
    private int checkedCount = 0;
    private boolean allChecked = false;
    private GalleryPagerAdapter pagerAdapter;
    private int galleryType;
    /**
     * Videos picked for merging, in the order they were checked. Each bean's position is its
     * 1-based place in this list, kept in step by onVideoCheck and onVideoUnCheck.
     */
    private ArrayList<ThumbnailBean> selectedVideos;
    /**
     * Stays null until the first merge starts, and cancelMerge does nothing while it is null.
     */
    private AsyncTask<String, Object, Boolean> mergeTask;
    private String mergeOutputPath;
    /**
     * Set only by selectionListener while the merge bar is visible, so outside merge mode a merge
     * tap never gets past the check in onMergeClick.
     */
    private boolean canMerge = false;
    private ArrayList<String> mergePaths;
    /**
     * Sum of getDuration over the picked videos. onMergeClick rejects totals above 3600000, and
     * onMergeFinished buckets the total after dividing it by 1000.
     */
    private long totalDuration;
    /**
     * Set when any picked video's width or height differs from the first one's; it chooses the
     * re-encoding export over the plain merge.
     */
    private boolean needsReencode = false;
    /**
     * The last count each page reported. Their sum is the merge total, so switching pages does not
     * lose the other page's picks.
     */
    private int mySelectedCount;
    private int otherSelectedCount;
    private int bannerSelectedColor;
    private int bannerTextColor;
    /**
     * Created on the first onResume only and kept until onDestroy, so resuming again does not
     * register a second observer.
     */
    private ContentObserver mediaObserver;

    /**
     * Receives check events from both pages; the count callback applies to whichever page is
     * current, using currentPage rather than a page argument.
     */
    private SelectionListener selectionListener = new SelectionListener() {

        @Override
        public void onItemChecked(boolean isChecked) {
            // The title bar turns INVISIBLE rather than GONE, so it keeps its layout space while
            // the checked panel covers it.
            if (isChecked) {
                mTopPanel.setVisibility(View.INVISIBLE);
                mCheckedTopPanel.setVisibility(View.VISIBLE);
            } else {
                mTopPanel.setVisibility(View.VISIBLE);
                mCheckedTopPanel.setVisibility(View.GONE);
            }
        }

        @Override
        public void onItemCheckedWithCount(boolean isChecked, int checkedCount) {
            checkedItemCount = checkedCount;
        }

        @Override
        public void onAllCheckedChanged(boolean isAllChecked) {
            allChecked = isAllChecked;
        }

        @Override
        public void onCheckedCountChanged(boolean isChecked, int checkedCount) {
            GalleryActivity.this.checkedCount = checkedCount;
            mNumTv.setText(checkedCount + "/" + fragments.get(currentPage).getLayoutId());
            // On page 0 a count of zero greys share and delete to 0.6 alpha and disables them, and
            // resetSelection clears the adapter's all-checked state. Any non-zero count restores
            // full alpha and enables both buttons.
            if (currentPage == 0) {
                if (checkedCount == 0) {
                    mShareBt.setAlpha(0.6f);
                    mShareBt.setEnabled(false);
                    mDeleteBt.setAlpha(0.6f);
                    mDeleteBt.setEnabled(false);
                    ListGridAdapter adapter = fragments.get(currentPage).getAdapter();
                    if (adapter != null) {
                        resetSelection(adapter);
                    }
                } else {
                    mShareBt.setAlpha(1f);
                    mDeleteBt.setAlpha(1f);
                    mShareBt.setEnabled(true);
                    mDeleteBt.setEnabled(true);
                }
                mySelectedCount = checkedCount;
            } else if (currentPage == 1) {
                // On page 1 the mode decides. In mode 1 share and delete both follow the count; in
                // any other mode only delete does, and share keeps its current state.
                int mode = ((OtherGalleryFragment) fragments.get(currentPage)).getMode();
                if (mode == 1) {
                    if (checkedCount == 0) {
                        mShareBt.setAlpha(0.6f);
                        mShareBt.setEnabled(false);
                        mDeleteBt.setAlpha(0.6f);
                        mDeleteBt.setEnabled(false);
                    } else {
                        mShareBt.setAlpha(1f);
                        mDeleteBt.setAlpha(1f);
                        mShareBt.setEnabled(true);
                        mDeleteBt.setEnabled(true);
                    }
                } else {
                    if (checkedCount == 0) {
                        mDeleteBt.setAlpha(0.6f);
                        mDeleteBt.setEnabled(false);
                    } else {
                        mDeleteBt.setAlpha(1f);
                        mDeleteBt.setEnabled(true);
                    }
                }
                otherSelectedCount = checkedCount;
            }
            // Example: two videos checked on page 0 and one on page 1 give 3, which shows "3" with
            // the selected string, a full-alpha merge button and canMerge true. One pick in total
            // leaves the button at 0.5 alpha and canMerge false.
            int mergeCount = mySelectedCount + otherSelectedCount;
            // The merge bar is made visible only for TYPE_MERGE, so outside merge mode the merge
            // text, the button and canMerge are left untouched.
            if (mMergeLayout.getVisibility() == View.VISIBLE) {
                if (mergeCount > 0) {
                    mMergeNumTextView.setText(mergeCount + " " + getString(R.string.selected));
                } else {
                    mMergeNumTextView.setText(getString(R.string.select_none));
                }

                if (mergeCount >= 2) {
                    mMergeBtn.setAlpha(1f);
                    canMerge = true;
                } else {
                    mMergeBtn.setAlpha(0.5f);
                    canMerge = false;
                }
            }
        }
    };

    /**
     * Page callbacks. A state change re-runs selectPage only if it comes from the visible page. A
     * count change makes page 1 in mode 1 refresh its selection, and in every other case marks the
     * page as loading.
     */
    private GalleryStateListener stateListener = new GalleryStateListener() {

        @Override
        public void onStateChanged(int position) {
            if (position == currentPage) {
                selectPage(currentPage);
            }
        }

        @Override
        public void onCountChanged(int position) {
            if (position == 1) {
                OtherGalleryFragment fragment = (OtherGalleryFragment) fragments.get(1);
                if (fragment.getMode() == 1) {
                    fragment.updateSelection(true);
                } else {
                    fragment.setLoading(true);
                }
            } else {
                fragments.get(position).setLoading(true);
            }
        }
    };

    /**
     * Opens the gallery with type 0; openGallery without a type does the same.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("type", 0);
        activity.startActivity(intent);
    }

    public static void openGallery(Activity activity) {
        start(activity);
    }

    /**
     * Opens the gallery with the given type, which readType reads back; TYPE_MERGE turns on the
     * merge flow.
     */
    public static void startWithType(Activity activity, int type) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    public static void openGallery(Activity activity, int type) {
        startWithType(activity, type);
    }

    /** The photo editor's entry: the photo gallery (type 1), whose tap opens the editor. */
    public static void openPhotoEditor(Activity activity) {
        startWithType(activity, 1);
    }

    /**
     * Opens the type-1 gallery with request code 101, which the caller receives in
     * onActivityResult.
     */
    public static void startForResult(Activity activity) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("type", 1);
        activity.startActivityForResult(intent, 101);
    }

    /**
     * Views must be bound before setupViews touches them, and readType must run before setupViews
     * because setupViews and setupPager branch on galleryType. EventBus registration comes after
     * setupViews, which creates selectedVideos, so selection events never find that list null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        ButterKnife.bind(this);
        // Makes the status bar transparent with dark status-bar text, to match the white toolbar
        // set in setupViews.
        com.gyf.barlibrary.ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        readType();
        setupViews();
        EventBus.getDefault().register(this);
    }

    private void readType() {
        // A missing "type" extra means 0, the plain gallery.
        galleryType = getIntent().getIntExtra("type", 0);
    }

    private void setupViews() {
        setupPager();
        ActivityUtils.setup(this);
        findViewById(R.id.tv_save).setVisibility(View.GONE);
        bannerSelectedColor = getResources().getColor(R.color.gallery_select_banner_selected_text_color);
        bannerTextColor = getResources().getColor(R.color.gallery_select_banner_text_color);
        mTitle.setTextColor(Color.parseColor("#cc1c1c1c"));
        TypefaceHelper.applyDefault(mAlbumTv, mOtherTv, mMergeNumTextView);
        TypefaceHelper.applyBold(mTitle, mMergeBtn);
        mBtnBack.setImageResource(R.drawable.record_icon_back_black);
        mTopPanel.setBackgroundColor(Color.parseColor("#ffffff"));
        // Only merge mode shows the merge bar, and selectionListener updates merge state only
        // while the bar is visible.
        if (galleryType == TYPE_MERGE) {
            mMergeLayout.setVisibility(View.VISIBLE);
        }
        selectedVideos = new ArrayList<>();
        // Cancel on the saving overlay goes through cancelMerge, which stops the running merge and
        // deletes its partial output.
        mSavingAnimView.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelMerge();
            }
        });
    }

    private void setupPager() {
        pageListener = new PageChangeListener();
        mViewPager.setOnPageChangeListener(pageListener);
        fragments = new ArrayList<>();
        // Both pages report selections: the checked panel and count, and in merge mode the merge
        // total.
        fragments.add(new GalleryFragment(selectionListener, stateListener));
        fragments.add(new OtherGalleryFragment(selectionListener, stateListener));
        pagerAdapter = new GalleryPagerAdapter(getFragmentManagerCompat(), fragments);
        // With two pages the limit is 1, so every page except the visible one stays alive. Neither
        // fragment is destroyed on a swipe, and both keep their checks for the merge total.
        mViewPager.setOffscreenPageLimit(pagerAdapter.getPageCount() - 1);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCanScroll(true);
        if (galleryType == TYPE_MERGE) {
            mTitle.setText(getString(R.string.merge_title));
            StatisticsReporter.reportGrowing("mergeshow", new String[0]);
        }
    }

    /**
     * In mode 1 of page 1, back returns to mode 0 and the screen stays open. Otherwise any running
     * merge is cancelled before the screen closes.
     */
    @OnClick(R.id.iv_back)
    void onBackClick(View view) {
        if (currentPage == 1) {
            OtherGalleryFragment fragment = (OtherGalleryFragment) fragments.get(1);
            if (fragment.getMode() == 1) {
                fragment.switchMode(0, -1);
                return;
            }
        }
        cancelMerge();
        finish();
    }

    @OnClick(R.id.rly_merge)
    public void onMergeLayoutClick(View view) {

    }

    @OnClick(R.id.btn_merge)
    public void onMergeClick(View view) {
        // Reported before the canMerge check, so taps that start no merge are counted too.
        StatisticsReporter.reportGrowing("editsaveclick", new String[]{"entrance", "merge"});
        if (canMerge) {
            ToolFragment.reportOnResume = true;
            // These stay empty until the first video's size is read. Each later video is compared
            // with the first video's values, not with the video just before it.
            String preWidth = "";
            String preHeight = "";
            needsReencode = false;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
            String timestamp = formatter.format(new Date());
            // The output goes in the video folder, named by the current time in the pattern
            // yyyyMMdd_HHmmss followed by "_edited.mp4".
            mergeOutputPath = RecordPaths.getVideoDir() + timestamp + "_edited.mp4";
            totalDuration = 0;
            mergePaths = new ArrayList<>();
            // Walks the picks in selection order, so mergePaths, and with it the merged video,
            // follow the order in which the user checked them.
            for (int i = 0; i <= selectedVideos.size() - 1; i++) {
                totalDuration += selectedVideos.get(i).getDuration();
                mergePaths.add(selectedVideos.get(i).getPath());
                // Once a mismatch is found, the remaining files are no longer opened, but their
                // durations and paths are still collected. Example: 1280x720, 1280x720, then
                // 720x1280 sets needsReencode at the third video.
                if (!needsReencode) {
                    try {
                        if (i == 0) {
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(selectedVideos.get(i).getPath());
                            preWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            preHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        } else {
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(selectedVideos.get(i).getPath());
                            String nowWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            String nowHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            // Videos of different sizes cannot simply be concatenated
                            if (!TextUtils.equals(preWidth, nowWidth) || !TextUtils.equals(preHeight, nowHeight)) {
                                needsReencode = true;
                            }
                        }
                    } catch (Exception e) {
                        // Any failure reading a file's metadata aborts the whole merge with an
                        // error toast; nothing is started or written.
                        ToastUtils.show(getString(R.string.merge_error));
                        return;
                    }
                }
            }
            // A total above 3600000 shows the limit tip and returns before startMerge, so no
            // output file is created.
            if (totalDuration > 3600000) {
                ToastUtils.show(getString(R.string.merge_tips));
                return;
            }
            startMerge();
        }
    }

    /**
     * Resets the error flag and shows the overlay at 1 percent, then runs the chosen export on a
     * background task. doInBackground always returns true; the real outcome arrives through
     * onMergeFinished.
     */
    private void startMerge() {
        showMergeError = true;
        showSaving();
        mergeTask = new AsyncTask<String, Object, Boolean>() {

            @Override
            protected Boolean doInBackground(String... values) {
                if (needsReencode) {
                    VideoExporter.getInstance().mergeWithReencode(mergePaths, mergeOutputPath, GalleryActivity.this);
                } else {
                    // The plain merge also receives the task itself, the same object that
                    // cancelMerge cancels.
                    VideoExporter.getInstance().merge(mergePaths, mergeOutputPath, GalleryActivity.this, mergeTask);
                }
                return true;
            }
        };
        mergeTask.execute();
    }

    /**
     * On a MergeStartEvent, delivered on the main thread, opens MergeVideoActivity with the paths,
     * output path and total duration from the last onMergeClick.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMergeEvent(MergeStartEvent event) {
        MergeVideoActivity.start(GalleryActivity.this, mergePaths, mergeOutputPath, totalDuration);
    }

    @Override
    public void onFrameProgress(int currentFrame, int all) {

    }

    @Override
    public void onMergeStarted() {

    }

    /**
     * On success the progress goes to 100 and a duration bucket is reported. The new file is then
     * added to the video folder loader, the success screen opens and this one finishes. On failure
     * the overlay is hidden, an error toast appears unless the merge was cancelled, and the
     * partial file is deleted.
     */
    @Override
    public void onMergeFinished(boolean success) {
        if (success) {
            mSavingAnimView.setProgress(100);
            String event = "0";
            // Buckets by whole seconds: under 300 gives "1", 300 to 599 gives "2", 600 to 1199
            // gives "3", 1200 to 2399 gives "4", and 2400 and up gives "5". Example: 450000
            // divides to 450, so the event name ends in "10722".
            if (totalDuration / 1000 < 300) {
                event = "1";
            } else if (totalDuration / 1000 >= 300 && totalDuration / 1000 < 600) {
                event = "2";
            } else if (totalDuration / 1000 >= 600 && totalDuration / 1000 < 1200) {
                event = "3";
            } else if (totalDuration / 1000 >= 1200 && totalDuration / 1000 < 2400) {
                event = "4";
            } else if (totalDuration / 1000 >= 2400) {
                event = "5";
            }
            StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "video_edit_1072" + event);

            VideoFolderLoader.getInstance(AppContext.getAppContext()).addVideo(mergeOutputPath);
            VideoEditSuccessActivity.start(GalleryActivity.this, mergeOutputPath, true);
            finish();
        } else {
            // The failure work is posted to the UI thread because it changes views and shows a
            // toast.
            ThreadPool.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideSaving();
                    if (showMergeError) {
                        ToastUtils.show(getString(R.string.merge_error));
                    }
                    deleteMergedFile();
                }
            });
        }
    }

    @Override
    public void onProgress(float progress) {
        // Scales a fraction to a percent, so 0.37 becomes 37. The cast truncates, so 0.999 shows
        // 99.
        mSavingAnimView.setProgress((int) (progress * 100));
    }

    /**
     * Deletes the merge output one second later through postDelayed. An empty or null path, or a
     * file that does not exist, is skipped, and delete errors are only printed.
     */
    private void deleteMergedFile() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(mergeOutputPath)) {
                    File file = new File(mergeOutputPath);
                    try {
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 1000);
    }

    private void showSaving() {
        mSavingAnimView.show();
        mSavingAnimView.setProgress(1);
    }

    private void hideSaving() {
        mSavingAnimView.hide();
    }

    /**
     * Slides the tab indicator layout with the pager, moving the line by half of the pager's
     * scroll offset. It rests at 0 on page 0 and at minus half the screen width on page 1.
     * Example: on a 1080-pixel screen, dragging halfway from page 0 (offset 540) scrolls the line
     * to -270, on its way to -540.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Initialised from currentPage when setupPager creates the listener, which is 0 then. The
         * listener therefore starts assuming page 0, a forward direction and offset 0.
         */
        int lastPage = currentPage;
        boolean scrolling = false;
        boolean scrollingForward = currentPage == 0;
        /**
         * -1 is a marker set by resetLinePosition. The next onPageScrolled neither infers a
         * direction nor moves the line; it only records the real offset.
         */
        int lastOffset = !scrollingForward ? ImageQuery.screenWidth : 0;

        @Override
        public void onPageSelected(int position) {
            // selectPage sets currentPage before calling setCurrentItem, so the resulting callback
            // returns here and initData does not run twice. Only swipes reach updateSelectedPage.
            if (position == currentPage) return;
            lastPage = position;
            updateSelectedPage(lastPage);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The direction is inferred only while the user drags, from whether the offset grew or
            // shrank since the last call; an equal offset keeps the previous direction.
            if (scrolling && lastOffset != -1) {
                if (lastOffset > positionOffsetPixels) {
                    scrollingForward = false;
                } else if (lastOffset < positionOffsetPixels) {
                    scrollingForward = true;
                }
            }
            // An offset of 0 leaves the line where it is; the snap to a page's resting place
            // happens in resetLinePosition once scrolling goes idle.
            if (lastOffset != -1 && positionOffsetPixels != 0) {
                if (lastPage == 0) {
                    mLineLayout.scrollTo(-positionOffsetPixels / 2, 0);
                } else if (lastPage == 1) {
                    // Both directions use the same formulas. At position 0, between pages 0 and 1,
                    // the line sits at minus half the offset. At position 1 it sits at minus half
                    // the screen width minus half the offset.
                    if (scrollingForward) {
                        if (position == 0) {
                            mLineLayout.scrollTo(-positionOffsetPixels / 2, 0);
                        } else if (position == 1) {
                            mLineLayout.scrollTo((-ImageQuery.screenWidth) / 2 - positionOffsetPixels / 2, 0);
                        }
                    } else {
                        if (position == 0) {
                            mLineLayout.scrollTo(-positionOffsetPixels / 2, 0);
                        } else if (position == 1) {
                            mLineLayout.scrollTo((-ImageQuery.screenWidth) / 2 - positionOffsetPixels / 2, 0);
                        }
                    }
                } else if (lastPage == 2) {
                    mLineLayout.scrollTo((-ImageQuery.screenWidth) / 2 - positionOffsetPixels / 2, 0);
                }
            }
            lastOffset = positionOffsetPixels;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only a finger drag counts as scrolling; settling after release does not, so the
            // direction stops updating once the page animates on its own.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                scrolling = true;
            } else {
                scrolling = false;
            }
            // When the pager comes to rest, the line snaps to the resting spot of currentPage and
            // the -1 marker is set again.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                resetLinePosition(currentPage);
            }
        }

        /**
         * Positions other than 0 and 1 leave both the line and the listener state unchanged.
         */
        public void resetLinePosition(int position) {
            if (position == 0) {
                lastPage = 0;
                mLineLayout.scrollTo(0, 0);
                lastOffset = -1;
            } else if (position == 1) {
                lastPage = 1;
                mLineLayout.scrollTo((-ImageQuery.screenWidth) / 2, 0);
                lastOffset = -1;
            }
        }
    }

    @OnClick(R.id.my_album)
    void onMyAlbumClick(View view) {
        // Tapping the tab of the page already shown does nothing; otherwise selectPage jumps to
        // the page without animation.
        if (currentPage != 0) {
            selectPage(0);
        }
    }

    @OnClick(R.id.other_album)
    void onOtherAlbumClick(View view) {
        if (currentPage != 1) {
            selectPage(1);
        }
    }

    @OnClick(R.id.delete)
    void onDeleteClick(View view) {
        prepareDelete();
        // Hands the delete button to the visible page's fragment through initViews.
        fragments.get(currentPage).initViews(mDeleteBt);
    }

    @OnClick(R.id.share)
    void onShareClick(View view) {
        // Shares the paths of the visible page's selected beans in a single call; with no adapter,
        // nothing happens.
        ListGridAdapter adapter = fragments.get(currentPage).getAdapter();
        if (adapter != null) {
            ArrayList<String> paths = new ArrayList<>();
            for (ThumbnailBean bean : adapter.getSelectedBeans()) {
                paths.add(bean.getPath());
            }
            ShareUtils.shareImages(this, paths);
        }
    }

    @OnClick(R.id.cancel)
    void onCancelClick(View view) {
        // leaves select mode; the listener brings the title bar back
        ListGridAdapter adapter = fragments.get(currentPage).getAdapter();
        if (adapter != null) {
            adapter.setSelectMode(false);
        }
    }

    private void prepareDelete() {
        GalleryFragment galleryFragment = (GalleryFragment) fragments.get(0);
        OtherGalleryFragment otherFragment = (OtherGalleryFragment) fragments.get(1);
    }

    @Override
    public void onBackPressed() {
        // While the saving overlay is visible, back only cancels the merge and keeps the screen
        // open. Next, page 1 in mode 1 falls back to mode 0. Only after both checks does the
        // default back run.
        if (((mSavingAnimView != null && mSavingAnimView.getVisibility() == View.VISIBLE))) {
            cancelMerge();
            return;
        }
        if (currentPage == 1) {
            OtherGalleryFragment fragment = (OtherGalleryFragment) fragments.get(1);
            if (fragment.getMode() == 1) {
                fragment.switchMode(0, -1);
                return;
            }
        }
        super.onBackPressed();
    }

    private void cancelMerge() {
        // Before any merge has started there is nothing to cancel. Otherwise the toast flag is
        // cleared first so the failure callback stays silent. The task is then cancelled with
        // interruption, and the partial output is deleted.
        if (mergeTask != null) {
            showMergeError = false;
            hideSaving();
            mergeTask.cancel(true);
            deleteMergedFile();
        }
    }

    /**
     * Clears both the screen's flag and the adapter's all-checked state; page 0 calls it when its
     * count drops to zero.
     */
    public void resetSelection(ListGridAdapter adapter) {
        allChecked = false;
        adapter.setAllChecked(false);
    }

    /**
     * Used for swipes, where the pager is already on the page. It loads the page's data and
     * restyles the tabs, and ignores positions other than 0 and 1.
     */
    private void updateSelectedPage(int position) {
        if (position == 0) {
            currentPage = 0;
            fragments.get(currentPage).initData();
            updateTabs(position);

        } else if (position == 1) {
            currentPage = 1;
            fragments.get(currentPage).initData();
            updateTabs(position);
        }
    }

    /**
     * Used for tab taps and page state changes. It resets the indicator first, then sets
     * currentPage before moving the pager without animation, so onPageSelected ignores the move.
     * Finally it loads the page's data and restyles the tabs.
     */
    public void selectPage(int position) {
        pageListener.resetLinePosition(position);
        if (position == 0) {
            currentPage = 0;
            mViewPager.setCurrentItem(currentPage, false);
            fragments.get(currentPage).initData();
            updateTabs(position);

        } else if (position == 1) {
            currentPage = 1;
            mViewPager.setCurrentItem(currentPage, false);
            fragments.get(currentPage).initData();
            updateTabs(position);

        }
    }

    /**
     * The shown tab gets alpha 1 and the other 0.4. Merge mode keeps its own title. Otherwise page
     * 0 shows the gallery title, and page 1 shows the other-gallery title in mode 0 or the
     * selected folder's name in mode 1.
     */
    private void updateTabs(int position) {
        if (position == 0) {
            if (galleryType != TYPE_MERGE) {
                mTitle.setText(R.string.gallery);
            }
            mAlbumTv.setAlpha(1.0f);
            mOtherTv.setAlpha(0.4f);
        } else if (position == 1) {
            OtherGalleryFragment fragment = (OtherGalleryFragment) fragments.get(1);
            if (fragment.getMode() == 0) {
                if (galleryType != TYPE_MERGE) {
                    mTitle.setText(R.string.other_gallery);
                }
                mAlbumTv.setAlpha(0.4f);
                mOtherTv.setAlpha(1.0f);
            } else if (fragment.getMode() == 1) {
                if (galleryType != TYPE_MERGE) {
                    mTitle.setText(fragment.getFolderName(fragment.getSelectedIndex()));
                }
                mAlbumTv.setAlpha(0.4f);
                mOtherTv.setAlpha(1.0f);
            }
        }
    }

    /**
     * Position 0 restores the other-gallery title, and position 1 shows the name of folder
     * folderIndex from page 1; in merge mode the title stays as it is.
     */
    public void updateFolderTitle(int position, int folderIndex) {
        if (position == 0) {
            if (galleryType != TYPE_MERGE) {
                mTitle.setText(R.string.other_gallery);
            }
        } else if (position == 1) {
            OtherGalleryFragment fragment = (OtherGalleryFragment) fragments.get(1);
            if (galleryType != TYPE_MERGE) {
                mTitle.setText(fragment.getFolderName(folderIndex));
            }
        }
    }

    public void onModeChanged(int position, int folderIndex) {
        updateFolderTitle(position, folderIndex);
    }

    /**
     * Appends the images starting at {@code index} that share the day (type 1) or month (type 2)
     * of {@code previousDate} to the rows of {@code showItems}, {@code photosInRow} per row.
     * Returns the next index, the section count, the passed group index and 0.
     */
    private int[] computeSection(ArrayList<ThumbnailBean> images, HashMap<String, Integer> header, MediaDate previousDate, int photosInRow, ArrayList<Object> showItems,
                                 int group, int index, int todayGroupIndex, int type) {
        ArrayList<ThumbnailBean> temp;
        // The caller has just added a row holding the section's first image as the last entry of
        // showItems, and filling continues in that row.
        Object showItem = showItems.get(showItems.size() - 1);
        if (showItem instanceof ArrayList) {
            temp = (ArrayList<ThumbnailBean>) showItem;
        } else {
            temp = new ArrayList<>();
        }
        int totalCount = images.size();
        // Both counters start at 1 because that first image is already placed. Example with
        // photosInRow 4: three more images fill the row to 4. The fifth resets countInRow to 0,
        // opens a new row and counts back up to 1. count ends as the number of images in the
        // section, the first included.
        int countInRow = 1;
        int count = 1;
        while (index < totalCount) {
            ThumbnailBean image = images.get(index);
            MediaDate date = new MediaDate(image.getLastModified());
            // Type 1 continues while isSameOrAfter holds against the date passed in, and type 2
            // while isSameYearMonth does. The first image that fails ends the section and its
            // index is returned, or images.size() if none fails.
            if ((type == 1 && date.isSameOrAfter(previousDate)) || (type == 2 && date.isSameYearMonth(previousDate))) {
                if (countInRow < photosInRow) {
                    temp.add(images.get(index));
                } else {
                    temp = new ArrayList<>();
                    countInRow = 0;
                    showItems.add(temp);
                    temp.add(images.get(index));
                }
                countInRow++;
                index++;
                count++;
            } else {
                break;
            }
        }
        return new int[]{index, count, todayGroupIndex, 0};
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each change reloads every page through loadData; the observer is created and registered
        // only once, on the first resume.
        if (mediaObserver == null) {
            mediaObserver = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    if (fragments != null) {
                        for (XFragment fragment : fragments) {
                            fragment.loadData();
                        }
                    }
                }
            };
            // Only the external images URI is watched, with descendant notification turned off.
            getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);
        }
        // Reported on every resume in merge mode, not just the first.
        if (galleryType == TYPE_MERGE) {
            StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "video_edit_1071");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        getContentResolver().unregisterContentObserver(mediaObserver);
        try {
            PreviewBitmaps.getInstance().recycleAll();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Temp file cleanup runs off the UI thread because it lists and deletes files.
        ThreadPool.runOnNonUIThread(new Runnable() {
            @Override
            public void run() {
                deleteTempFiles();
            }
        });
        // The static flag is reset so the next screen starts with error toasts turned on.
        showMergeError = true;
    }

    /**
     * Removes every plain file in the video folder whose name contains ".temp" anywhere.
     * Subfolders are left alone, and a missing folder or an empty or null listing ends quietly.
     */
    private void deleteTempFiles() {
        try {
            File folder = new File(RecordPaths.getVideoDir());
            if (!folder.exists() || !folder.isDirectory()) {
                return;
            }
            File tempFiles[] = folder.listFiles();
            if (tempFiles == null || tempFiles.length == 0) {
                return;
            }
            for (File file : tempFiles) {
                if (file.isFile() && file.getName().contains(".temp")) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the images into sections (today, yesterday, days of the last week, this month,
     * older months): each section is a header item followed by rows of images.
     * The number of entries per section is stored in {@code header}.
     */
    public ArrayList<Object> buildSections(ArrayList<ThumbnailBean> images, HashMap<String, Integer> header, MediaDate previousDate, int photosInRow) {
        // Example with photosInRow 3: today's images A, B, C and D, then E and F taking the
        // this-month branch. The result is [today header, [A, B, C], [D], this-month header, [E,
        // F]], with header today 4 and this month 2, and each paired "_ad" key 0.
        ArrayList<Object> viewCache = new ArrayList<>();
        int totalCount = images.size();
        // An empty list returns at once, leaving header and previousDate untouched.
        if (totalCount == 0) return viewCache;
        ThumbnailBean imageBean = images.get(0);
        MediaDate date = new MediaDate(imageBean.getLastModified());
        int todayGroupIndex = 0;
        // The caller's previousDate is overwritten with the current time and keeps it after
        // return. previousDay is 86400000 ms, one day, earlier.
        previousDate.setTimestamp(System.currentTimeMillis());
        MediaDate previousDay = new MediaDate(previousDate.getTimestamp() - 86400000L);
        boolean noMoreAfterToday = false;
        boolean isWithinWeek;
        boolean isToday;
        // The first image picks the first header: today, a day within 7 shown by month and day,
        // this month, or year and month. Today and this month use the two-argument SelectableItem,
        // with the label that also keys header.
        if (date.isSameOrAfter(previousDate)) {
            viewCache.add(new SelectableItem(todayTitle, todayLabel));
            isWithinWeek = false;
            isToday = true;
        } else if (date.isWithinDays(previousDate, 7)) {
            viewCache.add(new SelectableItem(date.formatMonthDay()));
            isWithinWeek = true;
            isToday = false;
        } else if (date.isSameYearMonth(previousDate)) {
            viewCache.add(new SelectableItem(thisMonthTitle, thisMonthLabel));
            isWithinWeek = false;
            isToday = false;
        } else {
            viewCache.add(new SelectableItem(date.formatYearMonth()));
            isWithinWeek = false;
            isToday = false;
        }

        // Each section is a header item followed by a row list that already holds the section's
        // first image; point is the index of the next unplaced image.
        ArrayList<ThumbnailBean> itemBeen = new ArrayList<>();
        viewCache.add(itemBeen);
        itemBeen.add(imageBean);
        int point = 1;
        int groupCount = 1;
        boolean isYesterday = false;
        // The today section runs from index 1, and its size goes under the today label. If images
        // remain, the next one opens the following section, and only here can that section be
        // yesterday.
        if (isToday) {
            int[] value = computeSection(images, header, date, photosInRow, viewCache, 1, 1, 0, 1);
            point = value[0];
            todayGroupIndex = value[2];
            header.put(todayLabel, value[1]);
            header.put(todayLabel + "_" + adTag, value[3]);
            if (point < totalCount) {
                date = new MediaDate(images.get(point).getLastModified());
                if (date.isSameOrAfter(previousDay)) {
                    isYesterday = true;
                    viewCache.add(new SelectableItem(yesterdayTitle, yesterdayLabel));
                } else if (date.isWithinDays(previousDate, 7)) {
                    isWithinWeek = true;
                    viewCache.add(new SelectableItem(date.formatMonthDay()));
                } else if (date.isSameYearMonth(previousDate)) {
                    viewCache.add(new SelectableItem(thisMonthTitle, thisMonthLabel));
                } else {
                    viewCache.add(new SelectableItem(date.formatYearMonth()));
                }

                itemBeen = new ArrayList<>();
                viewCache.add(itemBeen);
                itemBeen.add(images.get(point));
                point++;
                groupCount = 2;
            } else {
                // Everything was today, so every later stage is skipped.
                noMoreAfterToday = true;
            }
        }
        boolean finished = false;
        // Yesterday is keyed by its label. After it, the next header can only be a day within the
        // week, this month or an older month; finished marks that no image is left.
        if (isYesterday) {
            int[] value = computeSection(images, header, date, photosInRow, viewCache, groupCount, point, todayGroupIndex, 1);
            point = value[0];
            todayGroupIndex = value[2];
            header.put(yesterdayLabel, value[1]);
            header.put(yesterdayLabel + "_" + adTag, value[3]);
            if (point < totalCount) {
                date = new MediaDate(images.get(point).getLastModified());
                if (date.isWithinDays(previousDate, 7)) {
                    isWithinWeek = true;
                    viewCache.add(new SelectableItem(date.formatMonthDay()));
                } else if (date.isSameYearMonth(previousDate)) {
                    viewCache.add(new SelectableItem(thisMonthTitle, thisMonthLabel));
                } else {
                    viewCache.add(new SelectableItem(date.formatYearMonth()));
                }

                itemBeen = new ArrayList<>();
                viewCache.add(itemBeen);
                itemBeen.add(images.get(point));
                point++;
                groupCount++;
            } else {
                finished = true;
            }
        }
        // Stays true unless a date older than a week ends the week sections
        boolean weekDone = false;
        // Each pass counts one day: computeSection fills it from point, and its size goes under
        // that day's month-day title. The image at next is already placed in the new section's
        // row, so setting point to next + 1 skips it. A date outside the seven days opens a
        // this-month or year-month section and hands over to the month loop.
        if (!finished && isWithinWeek) {
            weekDone = true;
            while (point < totalCount) {
                int[] value = computeSection(images, header, date, photosInRow, viewCache, groupCount, point, todayGroupIndex, 1);
                int next = value[0];
                todayGroupIndex = value[2];
                header.put(date.formatMonthDay(), value[1]);
                header.put(date.formatMonthDay() + "_" + adTag, value[3]);
                point = next + 1;
                if (next < totalCount) {
                    date = new MediaDate(images.get(next).getLastModified());
                    if (!date.isWithinDays(previousDate, 7)) {
                        if (date.isSameYearMonth(previousDate)) {
                            viewCache.add(new SelectableItem(thisMonthTitle, thisMonthLabel));
                        } else {
                            viewCache.add(new SelectableItem(date.formatYearMonth()));
                        }
                        itemBeen = new ArrayList<>();
                        viewCache.add(itemBeen);
                        itemBeen.add(images.get(next));
                        groupCount++;
                        weekDone = false;
                        break;
                    }
                    viewCache.add(new SelectableItem(date.formatMonthDay()));
                    itemBeen = new ArrayList<>();
                    viewCache.add(itemBeen);
                    itemBeen.add(images.get(next));
                    groupCount++;
                }
            }
            // point stops at totalCount only when the last day holds one image, placed above but
            // not yet counted; a counted last day leaves point one past the end.
            if (weekDone && point == totalCount) {
                header.put(date.formatMonthDay(), 1);
            }
        }
        // Runs when neither today, yesterday nor the week loop consumed the rest. Each pass groups
        // one calendar month, keyed by the this-month label or the year-month title.
        if (!noMoreAfterToday && !finished && !weekDone) {
            while (point < totalCount) {
                int[] value = computeSection(images, header, date, photosInRow, viewCache, groupCount, point, todayGroupIndex, 2);
                int next = value[0];
                todayGroupIndex = value[2];
                String title;
                if (date.isSameYearMonth(previousDate)) {
                    title = thisMonthLabel;
                } else {
                    title = date.formatYearMonth();
                }
                header.put(title, value[1]);
                header.put(title + "_" + adTag, value[3]);
                point = next + 1;
                if (next < totalCount) {
                    date = new MediaDate(images.get(next).getLastModified());
                    // New sections opened here always get a year-month item, while the header key
                    // chosen above still uses the this-month label when the month matches.
                    viewCache.add(new SelectableItem(date.formatYearMonth()));
                    itemBeen = new ArrayList<>();
                    viewCache.add(itemBeen);
                    itemBeen.add(images.get(next));
                    groupCount++;
                }
            }
            // As for the days: only a last month of one image is still uncounted here.
            if (point == totalCount) {
                if (date.isSameYearMonth(previousDate)) {
                    header.put(thisMonthLabel, 1);
                } else {
                    header.put(date.formatYearMonth(), 1);
                }
            }
        }

        // Prints every header key and its count to standard output.
        for (String key : header.keySet()) {
            System.out.println("key = " + key + "  value = " + String.valueOf(header.get(key)));
        }
        return viewCache;
    }

    /**
     * The intent type read in readType; getFileType, getMode and getStartFrom return the same
     * value.
     */
    public int getType() {
        return galleryType;
    }

    public int getFileType() {
        return getType();
    }

    public int getMode() {
        return getType();
    }

    public int getStartFrom() {
        return getType();
    }

    /**
     * Same as buildSections, as is groupItems.
     */
    public ArrayList<Object> groupByDate(ArrayList<ThumbnailBean> images, HashMap<String, Integer> header, MediaDate previousDate, int photosInRow) {
        return buildSections(images, header, previousDate, photosInRow);
    }

    public ArrayList<Object> groupItems(ArrayList<ThumbnailBean> images, HashMap<String, Integer> header, MediaDate previousDate, int photosInRow) {
        return buildSections(images, header, previousDate, photosInRow);
    }

    /**
     * After an edit is saved, both pages reload. Page 1 refreshes its selection in mode 1 or marks
     * itself loading otherwise, page 0 is marked loading, and each page then runs initData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoEditSuccessEvent(VideoEditSuccessEvent event) {
        OtherGalleryFragment fragment = (OtherGalleryFragment) fragments.get(1);
        if (fragment.getMode() == 1) {
            fragment.updateSelection(true);
        } else {
            fragment.setLoading(true);
        }
        fragment.initData();

        GalleryFragment fragment2 = (GalleryFragment) fragments.get(0);
        fragment2.setLoading(true);
        fragment2.initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(GalleryPlaceholder event) {
        GalleryActivity.this.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCheck(ThumbnailSelectedEvent event) {
        // The position is assigned before appending, so it is 1-based: the third video checked
        // gets 3.
        event.getThumbnail().setPosition(selectedVideos.size() + 1);
        selectedVideos.add(event.getThumbnail());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoUnCheck(ThumbnailUnselectedEvent event) {
        int index = selectedVideos.indexOf(event.getThumbnail());
        // Only an item before the end needs renumbering, plus a redraw of both adapters so either
        // page shows the new numbers. The last item is just removed, and one not in the list is
        // ignored. Example: with a at 1, b at 2 and c at 3, unchecking b makes c 2.
        if (index != -1 && index + 1 < selectedVideos.size()) {
            // Later selections move up by one
            for (int i = index + 1; i <= selectedVideos.size() - 1; i++) {
                ThumbnailBean bean = selectedVideos.get(i);
                bean.setPosition(bean.getPosition() - 1);
            }
            selectedVideos.remove(event.getThumbnail());
            fragments.get(0).getAdapter().notifyDataSetChanged();
            fragments.get(1).getAdapter().notifyDataSetChanged();
        } else if (index != -1) {
            selectedVideos.remove(event.getThumbnail());
        }
    }
}
