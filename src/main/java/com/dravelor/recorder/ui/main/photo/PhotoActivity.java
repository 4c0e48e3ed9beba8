/*
 * Shows screenshots full screen in a swipeable pager, with a top bar (close, share, delete, page
 * counter) and a bottom panel (edit). onCreate registers with EventBus, binds the views and builds
 * photoPaths from the launching intent. It then hands that same list to PhotoPagerAdapter, so a
 * removal from the list is what the adapter sees. currentPosition is shared state: the page
 * listener keeps it in step with swipes, and the share, delete and edit buttons act on the path at
 * that index. A deletion is confirmed in another activity and comes back as a FileDeletedEvent2,
 * and onResume and onStop swap the app's floating overlays while this screen is in front.
 */
package com.dravelor.recorder.ui.main.photo;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ox.component.ui.widget.ripple.RippleImageView;
import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.comparator.FileSortComparator;
import com.dravelor.recorder.event.EditDoneEvent;
import com.dravelor.recorder.event.FileDeletedEvent2;
import com.dravelor.recorder.floatmenu.DrawMenu;
import com.dravelor.recorder.floatmenu.FloatBallManager;
import com.dravelor.recorder.floatmenu.brush.BallController;
import com.dravelor.recorder.floatmenu.brush.BrushMenuController;
import com.dravelor.recorder.image.ImageLoader;
import com.dravelor.recorder.image.MatrixZoomController;
import com.dravelor.recorder.image.PhotoView;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.ui.dialog.DeleteDialogActivity;
import com.dravelor.recorder.ui.image.ImageEditActivity;
import com.dravelor.recorder.utils.PagerTransformer;
import com.dravelor.recorder.utils.ShareUtils;
import com.dravelor.recorder.widget.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Full-screen pager over screenshots. It holds either the single file it was started with, or
 * the png and jpg files of the screenshot directory in FileSortComparator order.
 */
public class PhotoActivity extends XActivity {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a non-Activity context such as the
     * application context. The given path becomes the only page.
     */
    public static void startByPath(Context context, String path){
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The position indexes the screenshot directory's images as sorted by FileSortComparator, the
     * order the screenshots grid shows them in.
     */
    public static void startByPosition(Context context, int position){
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Intent extra keys. startByPath passes no position, so a path launch reads the default
     * position 0.
     */
    private static final String EXTRA_POSITION = "key_photo_position";

    private static final String EXTRA_PATH = "key_photo_path";

    /**
     * Backing list, shared by reference with the adapter. It is filled once in initPhotoList and
     * only onMessageEvent shrinks it.
     */
    private List<String> photoPaths;

    /**
     * Index of the page on screen. It starts from the intent and is then updated by onPageSelected
     * and the delete handler.
     */
    private int currentPosition;
    @BindView(R.id.photo_viewpager)
    HackyViewPager mPhotoViewpager;

    private PhotoPagerAdapter adapter;

    /**
     * The last bar animation, kept so toggleBars can ignore taps while it runs and onDestroy can
     * cancel it.
     */
    private AnimatorSet animatorSet;

    @BindView(R.id.close)
    ImageView mClose;
    @BindView(R.id.delete)
    ImageView mDelete;
    @BindView(R.id.share)
    ImageView mShare;
    @BindView(R.id.top_menu_view)
    RelativeLayout mTopMenuView;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.edit)
    RippleImageView mEdit;
    @BindView(R.id.buttom_panel)
    RelativeLayout mBottomPanel;

    /**
     * A tap on the zoomable PhotoView of any page shows or hides the bars.
     */
    private MatrixZoomController.OnPhotoTapListener tapListener = new MatrixZoomController.OnPhotoTapListener() {
        @Override
        public void onPhotoTap(View view, float x, float y) {
            toggleBars();
        }
    };

    /**
     * A missing or empty path means browsing the whole screenshot directory. listFiles returns
     * null when the directory is absent or unreadable, which leaves the list empty. Only png and
     * jpg files are listed.
     */
    private void initPhotoList() {
        Intent intent = getIntent();
        // Defaults to the first page when no position was passed.
        currentPosition = intent.getIntExtra(EXTRA_POSITION, 0);
        String defaultPath = intent.getStringExtra(EXTRA_PATH);
        photoPaths = new ArrayList<>();
        if (TextUtils.isEmpty(defaultPath)) {
            String photoDir = RecordPaths.getScreenshotDir();
            File imageDir = new File(photoDir);
            File[] fileArr = imageDir.listFiles();
            if (fileArr != null) {
                List<File> files = Arrays.asList(fileArr);
                // The whole listing is sorted before non-images are filtered out, so the images
                // keep their FileSortComparator order.
                Collections.sort(files, new FileSortComparator());
                for (File file : files) {
                    // The suffix match is case-sensitive, so a name ending in .PNG or .jpeg is
                    // left out.
                    if (file.isFile() && (file.getName().endsWith(".png") || file.getName().endsWith(".jpg"))) {
                        photoPaths.add(file.getAbsolutePath());
                    }
                }
            }
        } else {
            photoPaths.add(defaultPath);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so deletion and edit-done events are received for the whole life of the
        // activity. onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_photo);
        // The views must be bound before setupViews touches mPhotoViewpager and mTitle.
        ButterKnife.bind(this);
        // Must run before setupViews, which passes photoPaths to the adapter and reads
        // currentPosition.
        initPhotoList();
        setupViews();
    }

    private GestureDetector gestureDetector;

    private void setupViews() {
        adapter = new PhotoPagerAdapter(photoPaths, tapListener);
        mPhotoViewpager.setAdapter(adapter);
        mPhotoViewpager.setPageTransformer(true, new PagerTransformer());
        // false jumps straight to the page without scrolling through the pages before it.
        mPhotoViewpager.setCurrentItem(currentPosition, false);
        mPhotoViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps currentPosition in step with swipes. The title is 1-based, so page 0 of 12
                // reads 1/12.
                currentPosition = i;
                mTitle.setText((i + 1) + "/" + photoPaths.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Handed to the pager below. A single tap toggles the bars and is reported as consumed.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                toggleBars();
                return true;
            }
        });

        // Title for the starting page. For example, position 2 with 5 files shows 3/5.
        mTitle.setText((currentPosition+1) + "/" + photoPaths.size());
        mPhotoViewpager.setGestureDetector(gestureDetector);
    }

    /**
     * Builds one PhotoView per page on demand. getCount reads the shared list live, so any change
     * to that list has to be followed by notifyDataSetChanged, or ViewPager throws.
     */
    static class PhotoPagerAdapter extends PagerAdapter {
        private List<String> paths;

        private MatrixZoomController.OnPhotoTapListener tapListener;

        public PhotoPagerAdapter(List<String> paths, MatrixZoomController.OnPhotoTapListener tapListener) {
            this.paths = paths;
            this.tapListener = tapListener;
        }

        @Override
        public int getCount() {
            return paths.size();
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPhotoView(container, position);
        }

        /**
         * Each page gets a new match-parent PhotoView that ImageLoader fills from the path at that
         * index. The view itself is the page key that isViewFromObject compares.
         */
        public View createPhotoView(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setOnPhotoTapListener(tapListener);
            ImageLoader.loadImage(paths.get(position), photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        /**
         * Removes the view that instantiateItem created. Page views are not reused.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * Slides the top bar up by its own height and the bottom panel down by its own height, or back
     * to 0, both together over 300 ms.
     */
    private void toggleBars() {
        // Taps during a running slide are ignored, so a half-finished animation is never restarted
        // from the wrong end.
        if (animatorSet != null && animatorSet.isRunning()) {
            return;
        }
        // A nonzero top translation means the bars are hidden, so isVisible is true when they are
        // about to be shown. For example, a 120 px top bar sitting at -120 animates from -120 to
        // 0.
        boolean isVisible = mTopMenuView.getTranslationY() != 0;
        int top, bottom;
        // Heights are read at tap time, after layout, so each offset matches that bar's current
        // size.
        top = mTopMenuView.getHeight();
        bottom = mBottomPanel.getHeight();
        ObjectAnimator animatorTop, animatorBottom;
        if (isVisible) {
            animatorTop = ObjectAnimator.ofFloat(mTopMenuView, "translationY", -top, 0);
            animatorBottom = ObjectAnimator.ofFloat(mBottomPanel, "translationY", bottom, 0);
        } else {
            animatorTop = ObjectAnimator.ofFloat(mTopMenuView, "translationY", 0, -top);
            animatorBottom = ObjectAnimator.ofFloat(mBottomPanel, "translationY", 0, bottom);
        }

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorTop, animatorBottom);
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Stops a slide that is still running when the activity goes away.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
        super.onDestroy();

    }

    /**
     * Each action first checks size()-1 >= currentPosition, so an index past the end of the list
     * is never read.
     */
    @OnClick({R.id.close, R.id.share, R.id.delete, R.id.edit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.share:
                if (photoPaths != null && photoPaths.size() - 1 >= currentPosition) {
                    ArrayList<String> images = new ArrayList<>();
                    images.add(photoPaths.get(currentPosition));
                    ShareUtils.shareImages(PhotoActivity.this, images);
                }
                break;
            case R.id.delete:
                if (photoPaths != null && photoPaths.size() - 1 >= currentPosition) {
                    // Confirmation runs in DeleteDialogActivity, started from the application
                    // context. The result comes back later as a FileDeletedEvent2 in
                    // onMessageEvent.
                    Context context = AppContext.getAppContext();
                    DeleteDialogActivity.startForScreenshot(context, photoPaths.get(currentPosition));
                }
                break;
            case R.id.edit:
                if (photoPaths != null && photoPaths.size() - 1 >= currentPosition) {
                    // Opens the editor on a file Uri of the current image. When an EditDoneEvent
                    // arrives, onEditDone closes this screen.
                    ImageEditActivity.launch(PhotoActivity.this, Uri.fromFile(new File(photoPaths.get(currentPosition))), 0, 200);
                }
            default:
                break;
        }
    }

    /**
     * Runs on the main thread because it touches the pager. Only confirmed deletions change
     * anything. The matching path is removed, and the screen closes when no paths remain.
     * Otherwise the position steps back by one, never below 0. For example, deleting index 3 of 5
     * leaves 4 paths, shows index 2 and sets the title to 3/4.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FileDeletedEvent2 event) {
        String path = event.getPath();
        if (event.isDeleted()) {
            for (int i = 0; i < photoPaths.size(); i++) {
                if (TextUtils.equals(path, photoPaths.get(i))) {
                    photoPaths.remove(i);
                    if (photoPaths.size() == 0) {
                        finish();
                        return;
                    }
                    currentPosition = currentPosition == 0 ? 0 : currentPosition - 1;
                    adapter.notifyDataSetChanged();
                    // getItemPosition is not overridden, so by default existing pages are kept.
                    // Setting the adapter again forces the pages to be rebuilt from the shortened
                    // list.
                    mPhotoViewpager.setAdapter(adapter);
                    mPhotoViewpager.setCurrentItem(currentPosition, true);
                    mTitle.setText((currentPosition+1) + "/" + photoPaths.size());
                }
            }
        }
    }

    /**
     * On leaving, hides the draw menu and brings back the floating ball. With the brush setting
     * on, the brush ball is shown if it reports showing, and otherwise its views are created.
     */
    @Override
    protected void onStop() {
        super.onStop();
        DrawMenu.getInstance().hide();
        FloatBallManager.getInstance().showBall();
        boolean isOpenBrush = AppSettings.isOpenBrush();
        if (isOpenBrush) {
            if (BallController.isShowing()) {
                BallController.getInstance().show();
            } else {
                BallController.getInstance().createViews();
            }
        }
    }

    /**
     * The reverse of onStop: shows the draw menu and hides the floating ball. With the brush
     * setting on, an open brush menu is destroyed, and otherwise the brush ball is hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DrawMenu.getInstance().show();
        FloatBallManager.getInstance().hideBall();
        boolean isOpenBrush = AppSettings.isOpenBrush();
        if (isOpenBrush) {
            if (BrushMenuController.isShowing()) {
                BrushMenuController.getInstance().destroy();
            } else {
                BallController.getInstance().hide();
            }
        }
    }

    /**
     * Any EditDoneEvent closes this screen, whichever image it concerns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditDone(EditDoneEvent evet){
        finish();
    }
}
