/*
 * Full-screen overlay that fans five menu items out around the floating ball, slides a delete
 * image in and out, and turns item taps into recording broadcasts, screenshot capture or the tools
 * and games screens. A caller adds it to the window with hideFromWindow and places it with
 * positionMenu, which computes each item's target offset and starts the expand. It collapses
 * through setShowingMenu(false). Expand and collapse are chains of five 160 ms animators, each
 * started 100 ms after the previous one starts, with the busy flag held while a chain runs. The
 * last animator of each chain calls onMenuStateChanged, which arms a 3 s auto-hide, shows one-time
 * tips or reports the hide.
 */
package com.dravelor.recorder.floatmenu.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.vip.VipChecker;
import com.dravelor.recorder.event.SubscribeSuccessEvent;
import com.dravelor.recorder.floatmenu.FloatBallManager;
import com.dravelor.recorder.floatmenu.gameslauncher.GamesLauncherActivity;
import com.dravelor.recorder.frequency.FrequencyManager;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.record.RecordIntentSender;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.ui.screenShots.ScreenShotRecorder;
import com.dravelor.recorder.utils.DateUtils;
import com.dravelor.recorder.utils.GeometryUtils;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.utils.ViewWindowHelper;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 浮标菜单
 */
public class FloatScreen extends FrameLayout implements View.OnClickListener {

    /**
     * Window parameters built once in the constructor and passed to ViewWindowHelper.addView by
     * hideFromWindow; they make the overlay cover the whole screen.
     */
    private WindowManager.LayoutParams windowParams;

    /**
     * Tip bubble inflated lazily by onMenuStateChanged and reused afterwards; it is removed from
     * this layout when a chain starts and again when the menu closes.
     */
    private View tipsView;
    /**
     * Dimming backdrop; its alpha follows the first animator of each chain, from 0 up to 0.4 on
     * expand and back down on collapse.
     */
    private View backgroundView;

    /**
     * Ball centre in this view's coordinates, stored by positionMenu and reused by
     * onMenuStateChanged to place the tip bubbles.
     */
    private int centerX, centerY;

    /**
     * Container of the five items; positionMenu sets its margins so that it is centred on the
     * ball.
     */
    private View expandedMenu;
    private View menuItemLayout1, menuItemLayout2, menuItemLayout3, menuItemLayout4, menuItemLayout5;
    private ImageView menuItem1;
    /**
     * One of Gravity.TOP, BOTTOM, LEFT or RIGHT as passed to positionMenu; it chooses the angle
     * set and the two flags given to GeometryUtils.computePoint.
     */
    private int direction;
    /**
     * Absolute item positions from GeometryUtils.computePoint; computeVerticalSpan also overwrites
     * item1Position and item4Position with origin-based points.
     */
    private Point item1Position, item2Position, item3Position, item4Position, item5Position;
    /**
     * Item position minus centre; the animators multiply these by a 0..1 fraction, so each item
     * travels from its layout spot (fraction 0) to the full offset (fraction 1).
     */
    private int item1OffsetY, item2OffsetY, item3OffsetY, item4OffsetY, item5OffsetY;
    private int item1OffsetX, item2OffsetX, item3OffsetX, item4OffsetX, item5OffsetX;
    /**
     * Current chain of animators. buildExpandAnimations and buildCollapseAnimations replace all
     * five, so only the most recent chain can be cancelled.
     */
    private ValueAnimator item1Animator, item2Animator, item3Animator, item4Animator, item5Animator;

    /**
     * Main-looper handler that holds both the delayed starts that link the chain and the 3 s
     * auto-hide runnable; setShowingMenu(false) clears all of them in one call.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Gap in ms between the start of one item animator and the start of the next. With 160 ms per
     * item the fifth item starts at 400 ms and finishes at 560 ms.
     */
    private long animStartDelay = 100;

    /**
     * Public so other classes can read it; cacheScreenX records its on-screen x into screenX.
     */
    public View deleteImage;
    /**
     * The running slide of the delete image. It is kept so that a new call can cancel it before
     * its end listener hides the whole view.
     */
    private ObjectAnimator deleteImageAnimator;
    /**
     * Last translationY written by the delete animator, so a hide starts from wherever a show
     * stopped, even one that was interrupted.
     */
    private float deleteImageTranslation;
    public int screenX;

    /**
     * True from the start of a chain (removeTipsView) until onMenuStateChanged finishes. While it
     * is set, setShowingMenu only records the requested state and starts nothing.
     */
    private boolean busy;

    private ImageView vipIcon;

    /**
     * Read once in onFinishInflate from AppSettings.isNewUser(); when false, onMenuStateChanged
     * never shows tips.
     */
    private boolean tipsEnabled = false;
    //各菜单项的角度
    private float menuAngles[] = {10, 50, 90, 50, 10};
    /**
     * Distance the delete image slides along Y when it is shown, read from a dimension resource.
     */
    private final float deleteAnimOffset;
    /**
     * Half the expanded-menu size; subtracting it from the ball centre gives the container's
     * top-left margin.
     */
    private final float menuHalfSize;
    /**
     * Radius, in pixels, from the ball centre to each item, passed to computePoint as an int, so
     * any fraction is truncated.
     */
    private final float ballItemOffset;
    /**
     * Item width added once in computeVerticalSpan so that the span covers the full extent of the
     * outer items, not just their centres.
     */
    private final float menuItemWidth;


    /**
     * Inflation constructor. The final dimensions are read before initLayoutParams, and the view
     * is its own click listener, so a tap on the bare backdrop reaches onClick, matches no item
     * and only collapses the menu.
     */
    public FloatScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        deleteAnimOffset = getContext().getResources().getDimension(R.dimen.float_delete_img_anim_offset);
        menuHalfSize = getContext().getResources().getDimension(R.dimen.float_menu_size) / 2;
        ballItemOffset = getContext().getResources().getDimension(R.dimen.float_menu_item_offset_ball);
        menuItemWidth = getContext().getResources().getDimension(R.dimen.float_menu_item_width);

        initLayoutParams();
        setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The view lookups need the inflated children, so they happen here and not in the
        // constructor. Every method that touches these fields assumes inflation has finished.
        deleteImage = findViewById(R.id.delete_img);
        expandedMenu = findViewById(R.id.expanded_menu);
        menuItemLayout1 = findViewById(R.id.menu_item_layout1);
        menuItemLayout2 = findViewById(R.id.menu_item_layout2);
        menuItemLayout3 = findViewById(R.id.menu_item_layout3);
        menuItemLayout4 = findViewById(R.id.menu_item_layout4);
        menuItemLayout5 = findViewById(R.id.menu_item_layout5);
        menuItem1 = findViewById(R.id.menu_item1);
        vipIcon = findViewById(R.id.iv_vip);
        backgroundView = findViewById(R.id.view_bg);
        menuItemLayout1.setOnClickListener(this);
        menuItemLayout2.setOnClickListener(this);
        menuItemLayout3.setOnClickListener(this);
        menuItemLayout4.setOnClickListener(this);
        menuItemLayout5.setOnClickListener(this);

        // Sets the VIP badge once at inflate time. Later changes arrive through
        // onSubscribeSuccessEvent.
        updateVipVisibility();

        tipsEnabled = AppSettings.isNewUser();

    }

    /**
     * Picks the window type by SDK level. Below KitKat and on 25 it is TYPE_PHONE, on 19 to 24 it
     * is TYPE_TOAST, and from O on it is TYPE_APPLICATION_OVERLAY. For example, SDK 23 takes the
     * TYPE_TOAST branch.
     */
    private void initLayoutParams() {
        windowParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 7.1及之上，需要使用新的type
            if (Build.VERSION.SDK_INT > 24) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
            } else {
                windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {
            windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        windowParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL keep key focus with the app below, and
        // LAYOUT_NO_LIMITS with FULLSCREEN lets the overlay span the status bar area so that view
        // coordinates line up with screen coordinates.
        windowParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        windowParams.gravity = Gravity.TOP | Gravity.START;
        windowParams.x = 0;
        windowParams.y = 0;
        // 设置悬浮窗口长宽数据
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Delivered on the main thread by EventBus while the view is attached (registration happens in
     * onAttachedToWindow), so the badge can be changed directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeSuccessEvent(SubscribeSuccessEvent event) {
        updateVipVisibility();
    }

    private void updateVipVisibility() {

        // The badge is only changed when the recording status is 1. In any other status, and
        // before inflation when vipIcon is still null, it keeps its current visibility.
        if (RecordIntentSender.getRecordStatus() == 1 && vipIcon != null) {
            // The badge is hidden when the user has VIP access or the frequency check for id 111
            // allows free use; otherwise it is shown.
            vipIcon.setVisibility(VipChecker.hasVipAccess() || FrequencyManager.getInstance().canShowWithFreeUse(111, false) ? View.GONE : View.VISIBLE);
        }

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Forwards the click to the analytics agent before any menu logic runs.
        VdsAgent.onClick(this, v);
        // Each action intent is limited to this app's package and carries EX_FM=1. Cases that only
        // launch screens build it but never send it.
        Intent intent = new Intent();
        intent.setPackage(getContext().getPackageName());
        intent.putExtra("EX_FM", 1);
        // Read once, so a status change during the click cannot split the decision between two
        // branches.
        int recordStatus = RecordIntentSender.getRecordStatus();
        switch (v.getId()) {
            case R.id.menu_item_layout1:
                // Status 1 sends the start action and counts the float-menu start in AppSettings;
                // any other status sends the stop action.
                if (recordStatus == 1) {
                    AppSettings.setRecordFloatTimes(AppSettings.getRecordFloatTimes() + 1);
                    intent.setAction("com.recorder.capture.videoeditor.gamelive.START_SCREEN_RECORDING");
                    intent.putExtra("EX_FM", 1);
                    StatisticsReporter.reportVideoEdit("float_windows_btn", "click", "start_button");
                    StatisticsReporter.reportGrowing("recbtnclick", "entrance", "recordfloat");
                } else {
                    intent.setAction("com.recorder.capture.videoeditor.gamelive.ACTION_STOP_SCREEN_RECORDING");
                    StatisticsReporter.reportVideoEdit("float_windows_btn", "click", "stop_button");
                }

                getContext().sendBroadcast(intent);
                break;
            case R.id.menu_item_layout2:
                // Status 1 opens the video list and records that a float menu item was used.
                // Status 2 sends pause, and every other status sends resume.
                if (recordStatus == 1) {
                    intent.setAction("com.recorder.capture.videoeditor.gamelive.ACTION_OPEN_VIDEO_LST");
                    intent.putExtra("EX_FM", 1);
                    AppSettings.setClickFloatScreenItemMenu(true);
                    StatisticsReporter.reportVideoEdit("float_windows_btn", "click", "home_button");
                } else if (recordStatus == 2) {
                    intent.setAction("com.recorder.capture.videoeditor.gamelive.ACTION_PAUSE_SCREEN_RECORDING");
                    StatisticsReporter.reportVideoEdit("float_windows_btn", "click", "pause_button");
                    StatisticsReporter.reportGrowing("pauseclick", "entrance", "recordfloat");
                } else {
                    intent.setAction("com.recorder.capture.videoeditor.gamelive.ACTION_RESUME_SCREEN_RECORDING");
                    StatisticsReporter.reportVideoEdit("float_windows_btn", "click", "resume_button");
                }
                getContext().sendBroadcast(intent);
                break;
            // Starts a screenshot directly; no broadcast is sent.
            case R.id.menu_item_layout3:
                ScreenShotRecorder.getInstance().startCapture();
                StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "screenshot_1001");
                StatisticsReporter.reportGrowing("screenshotclick");
                break;
            case R.id.menu_item_layout4:
                FloatToolsActivity.launch(getContext());
                StatisticsReporter.reportVideoEdit("float_windows_btn", "click", "tools_button");
                StatisticsReporter.reportGrowing("toolclick");
                break;
            case R.id.menu_item_layout5:
                GamesLauncherActivity.start(getContext());
                StatisticsReporter.reportVideoEdit("float_windows_btn", "click", "games_launcher_button");
                break;
        }
        // Every click, including a tap on the backdrop, collapses the menu. If a chain is running
        // (busy), only the requested state is stored.
        setShowingMenu(false);
    }

    /**
     * 切换删除图标和扩展菜单的可见性
     *
     * @param flag true时切换扩展菜单，false时显示删除图标
     */

    public void toggleExpandedMenu(boolean flag) {
        // The whole overlay is made visible first, because hideFromWindow and the end of a
        // delete-image hide leave it GONE.
        setVisibility(VISIBLE);
        if (flag) {
            //隐藏删除图标，切换扩展菜单
            deleteImage.setVisibility(GONE);
            // With flag true, repeated calls flip the menu between shown and hidden, and the
            // delete image is always hidden.
            if (expandedMenu.getVisibility() == GONE) {
                expandedMenu.setVisibility(VISIBLE);
            } else {
                expandedMenu.setVisibility(GONE);
            }
        } else {
            // With flag false, the menu is hidden and the delete image is shown; its slide in is
            // started separately by animateDeleteImage.
            expandedMenu.setVisibility(GONE);
            deleteImage.setVisibility(VISIBLE);
        }
    }

    /**
     * Centres the menu on point, derives the five item offsets for the given side and starts the
     * expand. The direction must be one of the four Gravity values handled below; any other value
     * reuses the positions from the previous call.
     */
    public void positionMenu(Point point, int direction) {
        centerX = point.x;
        centerY = point.y;
        this.direction = direction;
        FrameLayout.LayoutParams menuLayoutParams = (FrameLayout.LayoutParams) expandedMenu.getLayoutParams();
        // Example: centre (540, 960) with menuHalfSize 150 gives left and top margins of 390 and
        // 810.
        int expandedMenuLeft = (int) (centerX - menuHalfSize);
        int expandedMenuTop = (int) (centerY - menuHalfSize);
        menuLayoutParams.setMargins(expandedMenuLeft, expandedMenuTop, 0, 0);


        // The angles are symmetric (10, 50, 90, 50, 10). For TOP and BOTTOM, 90 minus each angle
        // is used, giving 80, 40, 0, 40, 80. For LEFT and RIGHT, the raw angles are used. The two
        // boolean flags differ per side and per item.
        switch (this.direction) {
            case Gravity.TOP:
                item1Position = GeometryUtils.computePoint((int) ballItemOffset, 90 - menuAngles[0], centerX, centerY, true, false);
                item2Position = GeometryUtils.computePoint((int) ballItemOffset, 90 - menuAngles[1], centerX, centerY, true, false);
                item3Position = GeometryUtils.computePoint((int) ballItemOffset, 90 - menuAngles[2], centerX, centerY, false, false);
                item4Position = GeometryUtils.computePoint((int) ballItemOffset, 90 - menuAngles[3], centerX, centerY, false, false);
                item5Position = GeometryUtils.computePoint((int) ballItemOffset, 90 - menuAngles[4], centerX, centerY, false, false);
                break;
            case Gravity.BOTTOM:
                item1Position = GeometryUtils.computePoint((int) ballItemOffset, 90 - menuAngles[0], centerX, centerY, true, true);
                item2Position = GeometryUtils.computePoint((int) ballItemOffset, 90 - menuAngles[1], centerX, centerY, true, true);
                item3Position = GeometryUtils.computePoint((int) ballItemOffset, 90 - menuAngles[2], centerX, centerY, false, true);
                item4Position = GeometryUtils.computePoint((int) ballItemOffset, 90 - menuAngles[3], centerX, centerY, false, true);
                item5Position = GeometryUtils.computePoint((int) ballItemOffset, 90 - menuAngles[4], centerX, centerY, false, true);
                break;
            case Gravity.RIGHT:
                item1Position = GeometryUtils.computePoint((int) ballItemOffset, menuAngles[0], centerX, centerY, true, true);
                item2Position = GeometryUtils.computePoint((int) ballItemOffset, menuAngles[1], centerX, centerY, true, true);
                item3Position = GeometryUtils.computePoint((int) ballItemOffset, menuAngles[2], centerX, centerY, true, false);
                item4Position = GeometryUtils.computePoint((int) ballItemOffset, menuAngles[3], centerX, centerY, true, false);
                item5Position = GeometryUtils.computePoint((int) ballItemOffset, menuAngles[4], centerX, centerY, true, false);
                break;
            case Gravity.LEFT:
                item1Position = GeometryUtils.computePoint((int) ballItemOffset, menuAngles[0], centerX, centerY, false, true);
                item2Position = GeometryUtils.computePoint((int) ballItemOffset, menuAngles[1], centerX, centerY, false, true);
                item3Position = GeometryUtils.computePoint((int) ballItemOffset, menuAngles[2], centerX, centerY, false, false);
                item4Position = GeometryUtils.computePoint((int) ballItemOffset, menuAngles[3], centerX, centerY, false, false);
                item5Position = GeometryUtils.computePoint((int) ballItemOffset, menuAngles[4], centerX, centerY, false, false);
                break;
        }
        // Offsets are taken relative to the centre, so a translation of zero leaves an item at the
        // centre of its container and the full offset puts it at its computed point.
        item1OffsetY = item1Position.y - centerY;
        item2OffsetY = item2Position.y - centerY;
        item3OffsetY = item3Position.y - centerY;
        item4OffsetY = item4Position.y - centerY;
        item5OffsetY = item5Position.y - centerY;

        item1OffsetX = item1Position.x - centerX;
        item2OffsetX = item2Position.x - centerX;
        item3OffsetX = item3Position.x - centerX;
        item4OffsetX = item4Position.x - centerX;
        item5OffsetX = item5Position.x - centerX;

        // Starts the expand chain unless busy, in which case only the state is stored.
        setShowingMenu(true);
    }

    /**
     * 将此view添加到窗口，初始为隐藏
     */
    public void hideFromWindow() {
        // Attaching triggers onAttachedToWindow and thus the EventBus registration. The view then
        // stays in the window but hidden until toggleExpandedMenu makes it visible.
        ViewWindowHelper.addView(this, windowParams);
        setVisibility(GONE);
    }

    /**
     * Removal runs onDetachedFromWindow, which unregisters from EventBus, stops the animations and
     * resets busy.
     */
    public void detachFromWindow() {
        ViewWindowHelper.removeView(this);
    }

    /**
     * Slides the delete image on Y over 200 ms. When showing, it goes from 0 to deleteAnimOffset.
     * When hiding, it goes from the last animated value back to 0, and then the whole overlay is
     * hidden.
     */
    public void animateDeleteImage(final boolean visible) {
        // Listeners are removed before cancelling, because cancel still fires onAnimationEnd; a
        // stale hide listener would otherwise set the view GONE during a new show.
        if (deleteImageAnimator != null) {
            deleteImageAnimator.removeAllListeners();
            deleteImageAnimator.cancel();
        }
        deleteImageAnimator = ObjectAnimator.ofFloat(deleteImage, "translationY", visible ? 0 : deleteImageTranslation, visible ? deleteAnimOffset : 0);
        deleteImageAnimator.setDuration(200);
        deleteImageAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        deleteImageAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Records progress so that an interrupted show, e.g. stopped at 20 of 60 px, is
                // hidden by sliding from 20 px and not from the full offset.
                deleteImageTranslation = (float) animation.getAnimatedValue();

            }
        });
        deleteImageAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only a hide ends by hiding the overlay; a show leaves it visible.
                if (!visible) {
                    setVisibility(GONE);
                }
            }
        });
        deleteImageAnimator.start();

    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Matches the unregister in onDetachedFromWindow, so events arrive only while the view is
        // in the window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        // The delete animator is dropped after cancelling, so the next animateDeleteImage starts
        // fresh.
        if (deleteImageAnimator != null) {
            deleteImageAnimator.removeAllListeners();
            deleteImageAnimator.cancel();
            deleteImageAnimator = null;
        }
        // busy is reset after the animators stop, because their end listeners (which would call
        // onMenuStateChanged and clear busy) were removed.
        cancelAnimators();
        busy = false;
    }

    /**
     * Only running animators are stopped. Their listeners are removed first, so the chain's end
     * callback does not run after a cancel.
     */
    private void cancelAnimators() {
        if (item1Animator != null && item1Animator.isRunning()) {
            item1Animator.removeAllListeners();
            item1Animator.cancel();
        }
        if (item2Animator != null && item2Animator.isRunning()) {
            item2Animator.removeAllListeners();
            item2Animator.cancel();
        }
        if (item3Animator != null && item3Animator.isRunning()) {
            item3Animator.removeAllListeners();
            item3Animator.cancel();
        }
        if (item4Animator != null && item4Animator.isRunning()) {
            item4Animator.removeAllListeners();
            item4Animator.cancel();
        }
        if (item5Animator != null && item5Animator.isRunning()) {
            item5Animator.removeAllListeners();
            item5Animator.cancel();
        }
    }

    //获取垃圾桶的偏移量
    public float getDeleteAnimOffset() {
        // Distance the delete image slides when shown, for callers that need it.
        return deleteAnimOffset;
    }

    /**
     * 计算扩展菜单纵向跨度的一半（以原点为中心）
     */
    public float computeVerticalSpan() {
        // Points are computed around the origin with the LEFT-side flags. This overwrites
        // item1Position and item4Position until the next positionMenu.
        item1Position = GeometryUtils.computePoint((int) ballItemOffset, menuAngles[0], 0, 0, false, true);
        item4Position = GeometryUtils.computePoint((int) ballItemOffset, menuAngles[3], 0, 0, false, false);
        // Half the gap between the two item centres, plus one item width. Example: item4 200 px
        // below item1 with an 60 px item gives (200 + 60) / 2 = 130.
        float span = ((this.item4Position.y - this.item1Position.y) + menuItemWidth) / 2;
        return span;
    }

    /**
     * The last requested state, even when a running chain prevented it from starting.
     */
    private boolean showingMenu;

    /**
     * Records the wanted state and, unless a chain is busy, starts the matching chain. A collapse
     * first clears every pending handler task, including queued chain starts and the auto-hide.
     */
    public void setShowingMenu(boolean showingMenu) {
        this.showingMenu = showingMenu;
        //动画进行中时只记录状态
        if (busy) {
            return;
        }
        // Without clearing, a queued auto-hide or expand step could fire after the collapse chain
        // has begun.
        if (!showingMenu) {
            //清除尚未执行的延迟动画
            handler.removeCallbacksAndMessages(null);
        }

        if (showingMenu) {
            buildExpandAnimations();
            StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder",
                    "float_windows_main_1012");
        } else {
            buildCollapseAnimations();
        }
    }

    /**
     * Called from the start of each chain's first animator. Marking busy here is what makes
     * setShowingMenu only record state while items move.
     */
    public void removeTipsView() {
        busy = true;
        if (tipsView != null) {
            removeView(tipsView);
        }
    }

    /**
     * Called at the end of each chain. It clears busy on every path, so a later setShowingMenu can
     * animate again.
     */
    public void onMenuStateChanged(boolean open) {
        //菜单收起：若删除图标未显示则隐藏整个视图
        if (!open) {

            // The overlay is hidden only if the delete image is not also on screen.
            if (deleteImage.getVisibility() == GONE) {
                setVisibility(GONE);
            }
            // A close caused by the 3 s timeout fades the ball and skips the listener. Any other
            // close notifies hideListener, if one is set.
            if (autoHideFired) {
                autoHideFired = false;
                FloatBallManager.getInstance().fadeBall(false);

            } else if (hideListener != null) {
                hideListener.onHide();
            }
            if (tipsView != null) {
                removeView(tipsView);
            }
            busy = false;
            return;
        }
        //菜单被扩展，则设置3s后自动隐藏
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Marks this close as timed, so onMenuStateChanged(false) fades the ball instead
                // of calling the listener. Runs hideDelayMs (3000) after the expand ends unless a
                // collapse cleared it first.
                autoHideFired = true;
                setShowingMenu(false);
            }
        }, hideDelayMs);

        // Non-new users get no tips, and busy is cleared here.
        if (!tipsEnabled) {
            busy = false;
            return;
        }
        // At most one tip per expansion: the record tip first, then, on a later expansion, the
        // tools tip.
        if (!AppSettings.hasShownRecordTips()) {
            // The bubble's top sits 102 dp above item 1: centerY + item1OffsetY is item1's
            // absolute y.
            int rectDeviation = DensityUtil.dpToPx(102);
            // Right margin with right gravity. If item1OffsetX is -150 px and 17 dp is 51 px, the
            // margin is 201 px.
            int xDeviation = -item1OffsetX + DensityUtil.dpToPx(17);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.setMargins(0, centerY + item1OffsetY - rectDeviation, xDeviation, 0);
            // The bubble is inflated once and reused, and it is added again on each show because
            // it is removed on every close and chain start.
            if (tipsView == null) {
                tipsView = View.inflate(getContext(), R.layout.layout_float_screen_tips, null);
            }
            addView(tipsView, layoutParams);
            TextView textView = tipsView.findViewById(R.id.tv_tips);
            textView.setText(getResources().getText(R.string.float_tips_record));
            TypefaceHelper.applyBold(textView);
            View container = tipsView.findViewById(R.id.container);
            container.setBackgroundResource(R.drawable.bg_tips_down);
            tipsView.setLayoutParams(layoutParams);
            // Stored in AppSettings, so the record tip is never shown again.
            AppSettings.markRecordTipsShown();
        } else if (!AppSettings.hasShownToolsTips()) {
            Date lastDate = new Date(System.currentTimeMillis());
            Date firstStartDate = new Date(AppSettings.getFirstStartTime());
            // The tools tip waits until at least one day has passed since the first start; before
            // that it returns, clearing busy, without any tip.
            if (DateUtils.daysBetween(firstStartDate, lastDate) < 1) {
                busy = false;
                return;
            }

            int rectDeviation = DensityUtil.dpToPx(30);
            // Same placement logic as the record tip, but aimed at item 4, 30 dp above it and with
            // a 60 dp right inset.
            int xDeviation = -item4OffsetX + DensityUtil.dpToPx(60);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.setMargins(0, centerY + item4OffsetY - rectDeviation, xDeviation, 0);
            if (tipsView == null) {
                tipsView = View.inflate(getContext(), R.layout.layout_float_screen_tips, null);
            }
            addView(tipsView, layoutParams);
            TextView textView = tipsView.findViewById(R.id.tv_tips);
            textView.setText(getResources().getText(R.string.float_tips_tools));
            TypefaceHelper.applyBold(textView);
            View container = tipsView.findViewById(R.id.container);
            container.setBackgroundResource(R.drawable.bg_tips_right);
            tipsView.setLayoutParams(layoutParams);
            AppSettings.markToolsTipsShown();
        }
        // Clears busy on the tip paths so that the next setShowingMenu call can start a chain.
        busy = false;

    }

    /**
     * Builds the 0→1 chain item1→item5. Only item1 is started here; each item's start listener
     * posts the next start 100 ms later, and item5's end opens the menu state.
     */
    private void buildExpandAnimations() {
        item1Animator = ValueAnimator.ofFloat(0, 1);
        item2Animator = ValueAnimator.ofFloat(0, 1);
        item3Animator = ValueAnimator.ofFloat(0, 1);
        item4Animator = ValueAnimator.ofFloat(0, 1);
        item5Animator = ValueAnimator.ofFloat(0, 1);

        item1Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                menuItemLayout1.setTranslationX(item1OffsetX * value);
                menuItemLayout1.setTranslationY(item1OffsetY * value);
                menuItemLayout1.setAlpha(value);
                menuItemLayout1.setScaleX(value);
                menuItemLayout1.setScaleY(value);
                // Only the first item drives the backdrop, fading it to 0.4 alpha over the first
                // 160 ms.
                backgroundView.setAlpha(value * 0.4f);
            }
        });
        item1Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Sets busy and drops any tip as soon as the chain begins.
                removeTipsView();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        item2Animator.start();
                    }
                }, animStartDelay);
            }
        });
        item1Animator.setDuration(160);
        item1Animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Started before the other animators have update listeners attached; this works because
        // the next start is delayed 100 ms via the handler.
        item1Animator.start();

        item2Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                menuItemLayout2.setTranslationX(item2OffsetX * value);
                menuItemLayout2.setTranslationY(item2OffsetY * value);
                menuItemLayout2.setAlpha(value);
                menuItemLayout2.setScaleX(value);
                menuItemLayout2.setScaleY(value);
            }
        });
        item2Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        item3Animator.start();
                    }
                }, animStartDelay);
            }
        });
        item2Animator.setDuration(160);
        item2Animator.setInterpolator(new AccelerateDecelerateInterpolator());

        item3Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                menuItemLayout3.setTranslationX(item3OffsetX * value);
                menuItemLayout3.setTranslationY(item3OffsetY * value);
                menuItemLayout3.setAlpha(value);
                menuItemLayout3.setScaleX(value);
                menuItemLayout3.setScaleY(value);
            }
        });
        item3Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        item4Animator.start();
                    }
                }, animStartDelay);
            }
        });
        item3Animator.setDuration(160);
        item3Animator.setInterpolator(new AccelerateDecelerateInterpolator());

        item4Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                menuItemLayout4.setTranslationX(item4OffsetX * value);
                menuItemLayout4.setTranslationY(item4OffsetY * value);
                menuItemLayout4.setAlpha(value);
                menuItemLayout4.setScaleX(value);
                menuItemLayout4.setScaleY(value);
            }
        });
        item4Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        item5Animator.start();
                    }
                }, animStartDelay);
            }
        });
        item4Animator.setDuration(160);
        item4Animator.setInterpolator(new AccelerateDecelerateInterpolator());

        item5Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                menuItemLayout5.setTranslationX(item5OffsetX * value);
                menuItemLayout5.setTranslationY(item5OffsetY * value);
                menuItemLayout5.setAlpha(value);
                menuItemLayout5.setScaleX(value);
                menuItemLayout5.setScaleY(value);
            }
        });
        item5Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The whole expand has ended at about 560 ms: arms the auto-hide and may show a
                // tip.
                onMenuStateChanged(true);
            }

        });
        item5Animator.setDuration(160);
        item5Animator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Mirror of the expand: fractions run 1→0 and the order is reversed, from item5 to item1, with
     * item5 driving the backdrop and item1's end closing the menu.
     */
    private void buildCollapseAnimations() {

        item1Animator = ValueAnimator.ofFloat(1, 0);
        item2Animator = ValueAnimator.ofFloat(1, 0);
        item3Animator = ValueAnimator.ofFloat(1, 0);
        item4Animator = ValueAnimator.ofFloat(1, 0);
        item5Animator = ValueAnimator.ofFloat(1, 0);

        item5Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                menuItemLayout5.setTranslationX(item5OffsetX * value);
                menuItemLayout5.setTranslationY(item5OffsetY * value);
                menuItemLayout5.setAlpha(value);
                menuItemLayout5.setScaleX(value);
                menuItemLayout5.setScaleY(value);
                // Fades the backdrop from 0.4 to 0 while the last item pulls in.
                backgroundView.setAlpha(value * 0.4f);
            }
        });
        item5Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Sets busy for the collapse and drops any tip.
                removeTipsView();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        item4Animator.start();
                    }
                }, animStartDelay);
            }
        });
        item5Animator.setDuration(160);
        item5Animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Started first. Its start listener queues item4 100 ms later, by which time item4's
        // listeners are attached.
        item5Animator.start();


        item4Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                menuItemLayout4.setTranslationX(item4OffsetX * value);
                menuItemLayout4.setTranslationY(item4OffsetY * value);
                menuItemLayout4.setAlpha(value);
                menuItemLayout4.setScaleX(value);
                menuItemLayout4.setScaleY(value);
            }
        });
        item4Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        item3Animator.start();
                    }
                }, animStartDelay);
            }
        });
        item4Animator.setDuration(160);
        item4Animator.setInterpolator(new AccelerateDecelerateInterpolator());


        item3Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                menuItemLayout3.setTranslationX(item3OffsetX * value);
                menuItemLayout3.setTranslationY(item3OffsetY * value);
                menuItemLayout3.setAlpha(value);
                menuItemLayout3.setScaleX(value);
                menuItemLayout3.setScaleY(value);
            }
        });
        item3Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        item2Animator.start();
                    }
                }, animStartDelay);
            }
        });
        item3Animator.setDuration(160);
        item3Animator.setInterpolator(new AccelerateDecelerateInterpolator());


        item2Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                menuItemLayout2.setTranslationX(item2OffsetX * value);
                menuItemLayout2.setTranslationY(item2OffsetY * value);
                menuItemLayout2.setAlpha(value);
                menuItemLayout2.setScaleX(value);
                menuItemLayout2.setScaleY(value);
            }
        });
        item2Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        item1Animator.start();
                    }
                }, animStartDelay);
            }
        });
        item2Animator.setDuration(160);
        item2Animator.setInterpolator(new AccelerateDecelerateInterpolator());

        item1Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                menuItemLayout1.setTranslationX(item1OffsetX * value);
                menuItemLayout1.setTranslationY(item1OffsetY * value);
                menuItemLayout1.setAlpha(value);
                menuItemLayout1.setScaleX(value);
                menuItemLayout1.setScaleY(value);
            }
        });
        item1Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The container is hidden only after the last item has returned to the centre.
                expandedMenu.setVisibility(View.GONE);
                // Reports the close: hides the overlay if possible, notifies the hide listener or
                // fades the ball, and clears busy.
                onMenuStateChanged(false);
            }
        });
        item1Animator.setDuration(160);
        item1Animator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Set only by the timed auto-hide and consumed, then reset, by the next close.
     */
    private boolean autoHideFired = false;
    /**
     * Time in ms from the end of the expand to the automatic collapse.
     */
    private long hideDelayMs = 3000;
    /**
     * Notified on every close not caused by the timeout; null is allowed and skips the call.
     */
    private HideListener hideListener;

    public void setHideListener(HideListener listener) {
        hideListener = listener;
    }

    public interface HideListener {
        void onHide();
    }

    /**
     * Returns the requested state, which can differ from what is on screen while a chain is busy.
     */
    public boolean getShowingMenu() {
        return showingMenu;
    }

    /**
     * Reflects what is on screen now, read from the container's visibility.
     */
    public boolean getMenuIsVisible() {
        return expandedMenu.getVisibility() == VISIBLE;
    }

    /**
     * Stores the delete image's current on-screen x in the public screenX field. This is only
     * meaningful once the view is laid out.
     */
    public void cacheScreenX() {
        int[] screenBtnLocation = new int[2];
        deleteImage.getLocationOnScreen(screenBtnLocation);
        screenX = screenBtnLocation[0];
    }
}
