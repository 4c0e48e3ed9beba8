/*
 * Shows and drives a floating recorder ball drawn as an overlay window, with a companion menu
 * window (FloatScreen) that opens next to it. Touch input on the ball layout flows through
 * BallTouchListener into dragging, edge snapping, the delete target that closes everything, or a
 * tap that moves the ball clear of the screen edge and opens the menu. Recording callbacks switch
 * the ball into a timer display, driven by uiHandler ticks aligned to wall-clock seconds, with a
 * blinking time while paused. Shared state includes the ball coordinates, dockGravity and the
 * idle/active alpha and scale, which fadeBall and placeAtEdge read to tuck the ball partly
 * off-screen or bring it fully into view. show() must run before the recording and positioning
 * calls, because it inflates the views that those calls dereference.
 */
package com.dravelor.recorder.floatmenu

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.graphics.RectF
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Vibrator
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ox.component.utils.thread.ThreadPool
import com.dravelor.recorder.R
import com.dravelor.recorder.RecordApplication
import com.dravelor.recorder.app.AppContext
import com.dravelor.recorder.camera.CameraController
import com.dravelor.recorder.event.FinishToolsEvent
import com.dravelor.recorder.event.GameDetectedEvent
import com.dravelor.recorder.event.TimerTickEvent
import com.dravelor.recorder.floatmenu.brush.BallController
import com.dravelor.recorder.floatmenu.view.FloatMenuManager
import com.dravelor.recorder.floatmenu.view.FloatScreen
import com.dravelor.recorder.foreground.ForegroundAppDetector
import com.dravelor.recorder.frequency.FrequencyManager
import com.dravelor.recorder.notification.RecordNotification
import com.dravelor.recorder.prefs.AppSettings
import com.dravelor.recorder.prefs.SettingsStore
import com.dravelor.recorder.record.RecordIntentSender
import com.dravelor.recorder.scenenotification.SceneNotificationActivity
import com.dravelor.recorder.statistics.StatisticsReporter
import com.dravelor.recorder.utils.DensityUtil
import com.dravelor.recorder.utils.ScreenUtil
import com.dravelor.recorder.utils.ViewWindowHelper
import com.dravelor.recorder.vip.VipChecker
import org.greenrobot.eventbus.EventBus
import java.util.Calendar

/**
 * One shared instance is reached through getInstance(). close() clears it, so the next
 * getInstance() builds a fresh manager with freshly measured geometry.
 */
class FloatBallManager : View.OnLayoutChangeListener, FloatScreen.HideListener {

    private var paddingPx = 0f
    private var touchOffsetY = 0
    /**
     * Pixels of the ball left on screen when it is tucked at the left edge. With ballRadius 60
     * this is 42, and the ball's x becomes -42.
     */
    private var hiddenOffsetLeft = 0
    private var hiddenOffsetRight = 0
    /**
     * Last seen configuration orientation. onLayoutChange compares against it to spot rotation and
     * rebuild the geometry.
     */
    private var orientation = -1
    private var timeText: String? = null
    /**
     * Set once per gesture when a drag or long press first switches the ball to the active style
     * and shows the delete target. This keeps the switch from repeating on every move event.
     */
    private var isMenuOpen = false
    private var calendar: Calendar? = null
    /**
     * Gate for timerTick. When false, the next tick returns without counting or rescheduling,
     * which ends the tick chain.
     */
    private var isTiming = false
    private var elapsedSeconds = 0
    /**
     * Drop target in raw screen coordinates, built in initDimensions. Releasing a drag while
     * inside it closes the ball, but only when not recording.
     */
    private lateinit var deleteZone: RectF
    /**
     * Width reserved at the right edge when the ball is fully visible: the ball diameter plus 10
     * dp.
     */
    private var dockWidth = 0
    private var inDeleteZone = false
    private var overlayLayout: RelativeLayout? = null
    private var deleteImgHalfWidth = 0f
    /**
     * True once a gesture has passed the touch slop. While it is true, fadeBall does nothing, so a
     * drag is never faded mid-gesture.
     */
    private var hasMoved = false
    private lateinit var animImage: ImageView
    private lateinit var ballPositioner: BallPositioner
    private var vipImage: ImageView? = null
    private var recordTimeText: TextView? = null
    private var hiddenOffsetBottom = 0
    /**
     * Last fade animation. It is kept so fadeBall can skip starting a new one while it runs, and
     * so close() can cancel it.
     */
    private var fadeAnimatorSet: AnimatorSet? = null
    private lateinit var ballImage: ImageView
    private var deleteCenterY = 0
    private var navigationBarHeight = 0
    /**
     * Raw position of ACTION_DOWN. Move events measure their distance from it to test the touch
     * slop.
     */
    private var downRawX = 0f
    private var downRawY = 0f
    private lateinit var menuItem1Image: ImageView
    private lateinit var menuItem2Image: ImageView
    private lateinit var menuItem3Image: ImageView
    private lateinit var touchBlocker: View
    private var screenWidth = 0
    /**
     * Edge the ball is docked to. It selects the axis used by placeAtEdge, handleTap, snapToEdge
     * and fadeBall, and it is passed to the menu for placement.
     */
    private var dockGravity = Gravity.RIGHT
    private var deleteMargin = 0
    private var ballLayout: RelativeLayout? = null
    private var touchOffsetX = 0
    private var ballX = 0
    private var screenHeight = 0
    /**
     * Offset added to the ball's starting Y so it sits a fraction of the screen height below the
     * vertical center.
     */
    private var edgeMargin = (DensityUtil.getScreenHeight() * 0.026041666f).toInt()
    private var float_screen: FloatScreen? = null
    /**
     * Alpha and scale of the resting ball. fadeBall animates between these and 1.
     */
    private var idleAlpha = 0.5f
    private var idleScale = 0.8f
    private var bottomOffset = 0
    private var context: Context? = null
    private var ballY = 0
    private var isRecording = false

    /**
     * Runs on the main looper. HIDE_BALL fades the ball to idle, and BALL_REC toggles the time
     * text and re-posts itself every blinkIntervalMs, so the time blinks at 500 ms until the
     * message is removed on resume or stop.
     */
    private val uiHandler =  object : Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what) {
                HIDE_BALL -> fadeBall(false)
                BALL_REC -> {
                    if(recordTimeText!!.visibility == View.GONE)
                        recordTimeText!!.visibility = View.VISIBLE
                    else
                        recordTimeText!!.visibility = View.GONE
                    this.sendEmptyMessageDelayed(BALL_REC, blinkIntervalMs)
                }
            }
        }
    }
    private val gamePackages = AppContext.getAppContext().resources.getStringArray(R.array.game_packages_of_guide);
    private var blinkIntervalMs = 500L
    /**
     * Counts one recorded second per run. It reschedules for the remainder of the current
     * wall-clock second, so the ticks stay aligned to second boundaries: if the clock reads x.250
     * s, the next run comes 750 ms later. Each run posts a TimerTickEvent with the new text and
     * flag 0.
     */
    private val timerTick = object : Runnable {
        override fun run() {
            if (!isTiming) return
            elapsedSeconds++
            timeText = formatElapsed(elapsedSeconds)
            recordTimeText!!.setText(timeText)
            calendar!!.timeInMillis = System.currentTimeMillis()
            msOfSecond = calendar!![Calendar.MILLISECOND].toLong()
            uiHandler.postDelayed(this, 1000L - msOfSecond)
            EventBus.getDefault().post(TimerTickEvent(timeText, 0))
        }
    }

    private var msOfSecond: Long = 0

    /**
     * Posted-runnable form of fading the ball to idle.
     */
    private val hideTask :Runnable = object : Runnable {
        override fun run() {
            fadeBall(false)
        }
    }

    /**
     * Invalidates the 1×1 touchBlocker window. It then calls invalidateFrame only while that
     * window is still attached and a recording is active.
     */
    private val invalidateTask = object : Runnable {
        override fun run() {
            touchBlocker.invalidate()
            if (ViewWindowHelper.hasView(touchBlocker) && isRecording) {
                this@FloatBallManager.invalidateFrame()
            }
        }
    }

    /**
     * Polls the foreground package every 10 s on the ThreadPool handler. On the first match
     * against the game_packages_of_guide array it posts GameDetectedEvent, opens the scene
     * notification, marks it shown and reports the package. Rescheduling continues only while
     * hasSceneNotifyBeenShown() is false.
     */
    private val gamePackageChecker = object :Runnable{
        override fun run() {
            val topActName = ForegroundAppDetector.getForegroundPackage(AppContext.getAppContext())
            if (!TextUtils.isEmpty(topActName)) {
                for (gamePkg in gamePackages) {
                    if (TextUtils.equals(gamePkg, topActName)) {
                        EventBus.getDefault().post(GameDetectedEvent())
                        SceneNotificationActivity.start(context)
                        AppSettings.markSceneNotifyShown()
                        // Drops any copy of this runnable that is already queued, so a match ends
                        // the pending schedule before the shown flag is checked below.
                        ThreadPool.getHandler().removeCallbacks(this)
                        StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder","107_$topActName")
                        break
                    }
                }
            }
            if (!AppSettings.hasSceneNotifyBeenShown()) {
                ThreadPool.getHandler().postDelayed(this, 10000)
            }
        }

    }


    /**
     * True when there is no instance, or when the instance's menu view is no longer attached
     * according to ViewWindowHelper. In either case a caller has to create and show the ball
     * again.
     */
    fun needsRebuild(): Boolean {
        return (instance == null
                || !ViewWindowHelper.hasView(instance!!.float_screen))
    }
    private var touchSlop = 0f
    private var ballRadius = 0
    companion object{
        // Handler message: fade the ball to its idle state
        private const val HIDE_BALL = 45
        // Handler message: blink the record time while paused
        private const val BALL_REC = 46

        @JvmField
        var sFlags: Int = 0
        @JvmField
        var sLastX: Int = 0
        @JvmField
        var sLastY: Int = 0

        @JvmField
        var sNormalizedRect: RectF = RectF(0f, 0f, 1f, 1f)

        @JvmField
        var instance: FloatBallManager? = null
        private var sShowing = false
        @JvmField
        var sDragging = false;
        @JvmStatic
        fun getInstance(): FloatBallManager {
            if (instance == null) {
                instance = FloatBallManager()
            }
            return instance!!
        }
        @JvmStatic
        val isShowing: Boolean get() = sShowing

        /** The float functions are off while the record countdown is on screen. */
        @JvmStatic
        fun isDisabled(): Boolean = FloatMenuManager.disabled
    }
    /**
     * Derives all ball geometry from the float_ball_width dimension. For example, a 120 px ball
     * gives ballRadius 60, hiddenOffsetRight and hiddenOffsetBottom 78, and hiddenOffsetLeft 42,
     * so 78 px of the ball stays visible when it is tucked at either side.
     */
    init{
        if (context == null) {
            context = RecordApplication.getInstance()
        }
        // Minimum finger travel, in pixels, before a touch counts as a drag.
        touchSlop = ViewConfiguration.get(context!!).getScaledTouchSlop().toFloat()
        ballRadius = (context!!.getResources().getDimension(R.dimen.float_ball_width) / 2).toInt()

        dockWidth = ballRadius * 2 + DensityUtil.dpToPx(10f)
        hiddenOffsetRight = (ballRadius * 2 * 0.65).toInt()
        hiddenOffsetLeft = (ballRadius * 2 * 0.35).toInt()
        hiddenOffsetBottom = (ballRadius * 2 * 0.65).toInt()
        touchOffsetX = ballRadius
        touchOffsetY = ballRadius
        this.paddingPx = DensityUtil.dpToPx(5f).toFloat()

        orientation = context!!.resources.configuration.orientation
        initDimensions()
    }

    /**
     * Recomputes screen-size-dependent values. It runs from init and again after rotation.
     */
    private fun initDimensions() {
        if(context == null) context = RecordApplication.getInstance()
        screenWidth = ScreenUtil.getScreenWidth(context)
        screenHeight = ScreenUtil.getScreenHeight(context)
        navigationBarHeight = ScreenUtil.getStatusBarHeight(context)
        bottomOffset = 0
        deleteImgHalfWidth = (this.context!!.getResources().getDimension(R.dimen.float_delete_img_width) / 2)

        // Vertical center of the delete image: screen height plus the animation offset plus half
        // the image width.
        deleteCenterY = (screenHeight + context!!.resources.getDimension(R.dimen.float_delete_img_anim_offset) + deleteImgHalfWidth).toInt() + bottomOffset

        deleteMargin = DensityUtil.dpToPx(30f)

        // Square around the delete image center, horizontally centered, extending half the image
        // width plus 30 dp on every side. With a screen 1080 wide, a 40 px half width and a 90 px
        // margin, x runs from 410 to 670.
        deleteZone = RectF((screenWidth / 2 - deleteImgHalfWidth - deleteMargin), deleteCenterY - deleteImgHalfWidth - deleteMargin, (screenWidth / 2 + deleteImgHalfWidth + deleteMargin), deleteCenterY + deleteImgHalfWidth + deleteMargin)
    }

    /**
     * Builds the overlay and menu only on the first call. Later calls, while float_screen is set,
     * only repeat the first-float reporting.
     */
    fun show() {
        if (!SettingsStore.isFirstFloat()) {
            StatisticsReporter.reportGrowing("drawshow", "isfirstoppenapp", "firstin")
        } else {
            StatisticsReporter.reportGrowing("drawshow", "isfirstoppenapp", "nofirstin")
        }
        SettingsStore.markFirstFloat()
        if (this.float_screen == null) {
            this.float_screen = LayoutInflater.from(context).inflate(R.layout.float_screen, null) as FloatScreen
            this.overlayLayout = LayoutInflater.from(context).inflate(R.layout.draw_view_layout, null) as RelativeLayout
            // Rotation is detected through layout changes of this overlay, in onLayoutChange.
            overlayLayout!!.addOnLayoutChangeListener(this)


            ballLayout = overlayLayout!!.findViewById(R.id.float_ball_layout)
            ballImage = overlayLayout!!.findViewById<ImageView>(R.id.float_ball)!!
            recordTimeText = overlayLayout!!.findViewById(R.id.record_time)

            menuItem1Image = float_screen!!.findViewById<ImageView>(R.id.menu_item1)!!
            vipImage = float_screen!!.findViewById(R.id.iv_vip)
            menuItem2Image = float_screen!!.findViewById<ImageView>(R.id.menu_item2)!!
            menuItem3Image = float_screen!!.findViewById<ImageView>(R.id.menu_item3)!!
            animImage = float_screen!!.findViewById<ImageView>(R.id.img_anim)!!


            this.overlayLayout!!.setOnTouchListener(BallTouchListener())

            this.overlayLayout!!.setOnLongClickListener(BallLongClickListener())

            // The ball starts at idle alpha and scale, so fadeBall(true) below sees an alpha other
            // than 1 and animates it to full, which opens the menu when the animation ends.
            applyIdleStyle()

            // The positioner is created at the visible right-edge position. The place call below
            // then puts the ball at the tucked position on the same edge.
            this.ballPositioner = BallPositioner(screenWidth - dockWidth, screenHeight / 2 - ballRadius + edgeMargin, false)

            float_screen!!.setHideListener(this)
            float_screen!!.hideFromWindow()

            // The blocker window is added after the menu window is hidden and before the ball is
            // placed.
            createTouchBlocker()

            ballPositioner.place(overlayLayout!!, screenWidth - hiddenOffsetRight, screenHeight / 2 - ballRadius + edgeMargin)
            fadeBall(true)
            sShowing = true
            if (AppSettings.isScreenShotStatus()) {
                DrawMenu.getInstance().show()
            }

            if (AppSettings.isOpenBrush()) {
                BallController.getInstance().createViews()
            }

            // Starts the 10 s game-detection polling until the scene notification has been shown.
            if (!AppSettings.hasSceneNotifyBeenShown()) {
                ThreadPool.getHandler().postDelayed(gamePackageChecker, 10000)
            }

            StatisticsReporter.reportFun("float_windows_btn", "show")
        }
    }

    /**
     * FloatScreen callback when the menu hides. The ball fades to idle after 3 s, unless a new
     * touch removes HIDE_BALL first.
     */
    override fun onHide() {
        uiHandler.sendEmptyMessageDelayed(HIDE_BALL, 3000)
    }
    /**
     * Acts only when the orientation actually changed. It remeasures, moves the ball to the right
     * edge at mid-height, restores idle style, tucks it in, cancels any pending fade, and restarts
     * the camera preview if it is showing.
     */
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        var newOrientation = context!!.resources.configuration.orientation
        if (newOrientation != orientation) {
            orientation = newOrientation
            initDimensions()
            ballPositioner.move(overlayLayout!!, screenWidth - hiddenOffsetRight, screenHeight / 2 - ballRadius)
            dockGravity = Gravity.RIGHT
            applyIdleStyle()
            placeAtEdge(false)
            uiHandler.removeMessages(HIDE_BALL)
            if (CameraController.getState() == CameraController.STATE_SHOWN)
                CameraController.getInstance().restart()
        }
    }

    /**
     * Tears down everything show() built: camera, notification crop, ball and menu windows, touch
     * blocker, fade animation, handler messages, the shared instance, the notification, the
     * drawing menu, the brush ball and the game polling.
     */
    private fun close() {
        CameraController.getInstance().stop()
        RecordNotification.getInstance().clearCrop()
        ballPositioner.remove(this.overlayLayout!!)
        float_screen!!.detachFromWindow()
        ViewWindowHelper.removeView(touchBlocker)
        if (this.fadeAnimatorSet != null) {
            // Listeners are removed before cancel, because cancelling an AnimatorSet also delivers
            // onAnimationEnd, which would otherwise run showMenu or placeAtEdge on views that were
            // just removed.
            fadeAnimatorSet!!.removeAllListeners()
            fadeAnimatorSet!!.cancel()
            this.fadeAnimatorSet = null
        }
        sShowing = false
        // A null token removes every pending timer tick, blink and hide message, so no callback
        // runs after teardown.
        uiHandler.removeCallbacksAndMessages(null)

        // Clearing the singleton makes getInstance() and needsRebuild() treat the ball as gone.
        instance = null
        RecordIntentSender.sendAction(context!!, "com.recorder.capture.videoeditor.gamelive.ACTION_CLOSE_NOTIFICATION")
        RecordNotification.getInstance().cancel()
        RecordApplication.backToLauncher()

        ThreadPool.runOnUiThread(invalidateTask)
        if (DrawMenu.getInstance().isShowing()) {
            DrawMenu.getInstance().setShowing(false)
        }

        if (BallController.getInstance().isBallVisible()) {
            BallController.getInstance().destroy(false)
        }
        StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder","float_windows_main_1021")

        ThreadPool.getHandler().removeCallbacks(gamePackageChecker)
    }

    /**
     * Moves the ball along its docked edge when the opened menu would run off-screen, then opens
     * the menu through onDockFinished. For a side dock with screenHeight 2000, menuSpan 300,
     * ballRadius 50 and posY 100: 100 - 300 + 50 is below 0, so the ball animates over 300 ms to Y
     * 250.
     */
    private fun handleTap() {
        val menuSpan = float_screen!!.computeVerticalSpan()
        val posX = ballPositioner.getX().toFloat()
        val posY = ballPositioner.getY().toFloat()
        StatisticsReporter.reportGrowing("drawclick")
        when (dockGravity) {
            Gravity.LEFT, Gravity.RIGHT -> {
                // The menu spans menuSpan on each side of the ball center, posY + ballRadius.
                // These flags test whether that span leaves the top or the bottom of the screen.
                val aboveTop = posY - menuSpan + ballRadius < 0f
                val belowBot = posY + menuSpan + ballRadius > screenHeight

                if (!aboveTop && !belowBot) {
                    onDockFinished();
                    return
                }
                val newY = if (aboveTop) menuSpan - ballRadius else screenHeight - menuSpan - ballRadius
                    val positionAnimator=ValueAnimator.ofFloat(posY, newY)
                    positionAnimator.duration = 300L
                    positionAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                        override fun onAnimationUpdate(animation: ValueAnimator) {
                            val value = animation.animatedValue as Float
                            ballPositioner.move(overlayLayout!!, ballPositioner.getX(), value.toInt())
                        }
                    })
                    positionAnimator.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            this@FloatBallManager.onDockFinished()
                        }
                    })
                positionAnimator.start()

            }
            Gravity.TOP, Gravity.BOTTOM -> {
                // Same test as the side-dock case, along the X axis for a top or bottom dock.
                val aboveLeft = posX - menuSpan + ballRadius < 0f
                val aboveRight = posX + menuSpan + ballRadius > screenWidth
                if (!aboveLeft && !aboveRight) {
                    onDockFinished();
                    return
                }
                val toX = if (aboveLeft) menuSpan - ballRadius else screenWidth - menuSpan - ballRadius
                    val toXAnimator=ValueAnimator.ofFloat(posX, toX);
                    toXAnimator.duration = 300L
                    toXAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                        override fun onAnimationUpdate(animation: ValueAnimator) {
                            val value = animation.animatedValue as Float
                            ballPositioner.move(overlayLayout!!, value.toInt(), ballPositioner.getY())
                        }
                    })
                    toXAnimator.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            onDockFinished()
                        }
                    })
                    toXAnimator.start()
            }
        }
    }

    /**
     * An alpha of 1 means the ball is already active, so the menu opens straight away after
     * FinishToolsEvent. Otherwise fadeBall(true) animates to full, and its end listener opens the
     * menu.
     */
    private fun onDockFinished() {
        if (overlayLayout!!.alpha == 1.0f) {
            EventBus.getDefault().post(FinishToolsEvent())
            showMenu()
        } else {
            fadeBall(true)
        }
    }

    /**
     * Enters the delete state on the first move into deleteZone. It vibrates for 50 ms and
     * animates the ball over 100 ms from its last drag position to the delete image, interpolating
     * both axes by the animation fraction. With ballX 400 and a target of 480, deltaX is -80, so
     * at fraction 0.5 the ball is at x 440.
     */
    private fun startDeleteDrag() {
        this.inDeleteZone = true
        val vibrator = context!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        vibrator?.vibrate(50)
        // Recomputed from the current screen height, without bottomOffset, so the target matches
        // the screen as it is now.
        this.deleteCenterY = (ScreenUtil.getScreenHeight(this.context) + context!!.getResources().getDimension(R.dimen.float_delete_img_anim_offset) + this.deleteImgHalfWidth).toInt()
        val cx: Int
        // In portrait the target X is the screen center. In landscape it follows the cached
        // screenX of the menu's delete image. Both subtract touchOffsetX, because the positioner
        // places the ball by its top-left corner.
        if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
            cx = (this.screenWidth / 2 - this.touchOffsetX)
        } else {
            float_screen!!.cacheScreenX()
            cx = (float_screen!!.screenX + this.deleteImgHalfWidth - this.touchOffsetX).toInt()
        }
        val cy = this.deleteCenterY - this.touchOffsetY
        val deltaX = this.ballX - cx
        val deltaY = ballY - cy
        val positionAnimator = ValueAnimator.ofFloat(*floatArrayOf(0f, 1f))
        positionAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                ballPositioner.move(overlayLayout!!, (ballX.toFloat() - (deltaX.toFloat() * (animation.animatedValue as Float))).toInt(),
                        (ballY.toFloat() - ((animation.animatedValue as Float) * deltaY.toFloat())).toInt())
            }
        })
        positionAnimator.duration = 100
        positionAnimator.interpolator = AccelerateDecelerateInterpolator()
        positionAnimator.start()
    }

    /**
     * Chooses the nearest screen edge from the release point and animates the ball onto it over
     * 350 ms with overshoot. With a 1080×2340 screen and a release at (900, 600): the distance to
     * the nearest side is 180 and to the nearest top or bottom is 600, so the ball docks RIGHT and
     * slides to x = 1080 - dockWidth.
     */
    private fun snapToEdge(event: MotionEvent) {
        val x = event.rawX.toInt()
        val y = event.rawY.toInt()
        // Distance from the release point to the nearer left/right edge, and on the next line to
        // the nearer top/bottom edge. A tie goes to top or bottom.
        val adjustedX = if (x > screenWidth / 2) screenWidth - x else x
        val adjustedY = if (y > screenHeight / 2) screenHeight - y else y
        if (adjustedX < adjustedY) {
            dockGravity = if (x >= screenWidth / 2) Gravity.RIGHT else Gravity.LEFT
        } else {
            dockGravity = if (y >= screenHeight / 2) Gravity.BOTTOM else Gravity.TOP
        }
        var animator: ValueAnimator? = null
        when (dockGravity) {
            Gravity.LEFT -> animator = ValueAnimator.ofInt(*intArrayOf(ballX, 0))
            Gravity.RIGHT -> animator = ValueAnimator.ofInt(*intArrayOf(ballX, screenWidth - dockWidth))
            Gravity.TOP -> animator = ValueAnimator.ofInt(*intArrayOf(ballY, 0))
            // The bottom target leaves the whole diameter on screen, above bottomOffset.
            Gravity.BOTTOM -> animator = ValueAnimator.ofInt(*intArrayOf(ballY, screenHeight - bottomOffset - ballRadius * 2))
        }
        animator!!.duration = 350L
        animator!!.interpolator = OvershootInterpolator()
        animator!!.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = (animation.animatedValue as Int)
                if (dockGravity == Gravity.LEFT || dockGravity == Gravity.RIGHT){
                    // Only the axis across the chosen edge is animated. The other coordinate stays
                    // at the last drag position.
                    ballPositioner.move(overlayLayout!!, value,  ballY)
                }else{
                    ballPositioner.move(overlayLayout!!, ballX, value)
                }
            }
        })
        animator!!.start()
    }

    /**
     * Only toggles visibility. The overlay window and the timer keep running.
     */
    fun hideBall() {
        if (this.overlayLayout != null) {
            this.overlayLayout!!.visibility = View.GONE
        }
    }

    /** Hides the ball, as hideBall does. */
    fun hide() {
        hideBall()
    }

    fun showBall() {
        if (this.overlayLayout != null) {
            this.overlayLayout!!.visibility = View.VISIBLE
        }
    }

    /**
     * False before show() has built the overlay.
     */
    val isBallVisible: Boolean
        get() = this.overlayLayout != null && this.overlayLayout!!.visibility == View.VISIBLE

    /**
     * Switches the ball to recording mode: full style, fully visible at its edge, time text in
     * place of the ball image, and stop/over icons on the menu. It does nothing before show(),
     * because recordTimeText is still null then.
     */
    fun onRecordStart() {
        isRecording = true
        if (this.recordTimeText != null) {
            applyActiveStyle()
            placeAtEdge(true)
            this.recordTimeText!!.visibility = View.VISIBLE
            this.ballImage.visibility = View.GONE
            this.animImage.visibility = View.GONE
            this.menuItem2Image.visibility = View.VISIBLE
            // startTimer also applies the hide-floating-window setting, so the ball may be hidden
            // immediately after this.
            startTimer()
            menuItem1Image.setImageResource(R.drawable.cut_over)
            vipImage!!.visibility = View.GONE
            menuItem2Image.setImageResource(R.drawable.cut_stop)
            invalidateFrame()
        }
    }

    /**
     * Stops counting and starts the BALL_REC blink cycle. isRecording stays true, so
     * drag-to-delete and the long-press style change stay disabled while paused.
     */
    fun onRecordPause() {
        isRecording = true
        if (this.recordTimeText != null) {
            this.menuItem2Image.setImageResource(R.drawable.cut_resume)
            pauseTimer()
            uiHandler.sendEmptyMessageDelayed(BALL_REC, blinkIntervalMs)
            ThreadPool.runOnUiThread(invalidateTask)
        }
    }

    /**
     * Removing BALL_REC ends the blink, and forcing the text visible undoes a blink that stopped
     * on the hidden phase.
     */
    fun onRecordResume() {
        isRecording = true
        if (this.recordTimeText != null) {
            this.menuItem2Image.setImageResource(R.drawable.cut_stop)
            uiHandler.removeMessages(BALL_REC)
            this.recordTimeText!!.visibility = View.VISIBLE
            resumeTimer()
            invalidateFrame()
        }
    }

    /**
     * Returns the ball to its idle look, restores the start/list icons, refreshes the VIP marker,
     * and clears the timer. It then posts a TimerTickEvent with flag 1 carrying the cleared text.
     */
    fun onRecordStop() {
        isRecording = false
        if (this.recordTimeText != null) {
            ThreadPool.runOnUiThread(invalidateTask)
            uiHandler.removeMessages(BALL_REC)
            this.recordTimeText!!.visibility = View.GONE
            this.ballImage.visibility = View.VISIBLE
            this.animImage.visibility = View.VISIBLE
            this.menuItem2Image.visibility = View.GONE
            AppSettings.setKeyFlag(false)
            updateVipIcon()
            menuItem1Image.setImageResource(R.drawable.cut_start)
            menuItem2Image.setImageResource(R.drawable.cut_list)
            resetTimer()
            // The ball may have been hidden by the hide-floating-window setting when recording
            // started, so it is shown again here.
            if (!isBallVisible) {
                showBall()
            }
            EventBus.getDefault().post(TimerTickEvent(timeText, 1))
        }
    }

    /** Refreshes the ball's VIP marker, as updateVipIcon does. */
    fun refresh() {
        updateVipIcon()
    }

    /**
     * Hides the marker when the user has VIP access or FrequencyManager allows free use for 111.
     * Otherwise it shows the marker.
     */
    fun updateVipIcon() {
        if (vipImage != null) {
            vipImage!!.visibility = if ((VipChecker.hasVipAccess()
                            || FrequencyManager.getInstance().canShowWithFreeUse(111, false))) View.GONE else View.VISIBLE
        }
    }

    @SuppressLint("DefaultLocale")
    fun updateTimeText(elapsedMs: Long) {
        // The input is divided by 1,000,000 to get whole seconds. An input of 125,000,000 gives
        // 125 s and shows "02:05".
        val totalSeconds = elapsedMs / 1000000
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
            this.recordTimeText!!.setText(String.format("%02d:%02d", minutes, seconds))
    }

    /**
     * Animates alpha, and scale unless docked TOP, between idle and full over 100 ms. On showing
     * it then opens the menu, and on hiding it tucks the ball into its edge. It is skipped when
     * the ball is already at the target alpha, during a drag, or while another fade runs.
     */
    fun fadeBall(show: Boolean) {
        if (this.overlayLayout != null
                && ((!show || this.overlayLayout!!.alpha != 1.0f ) && (show || this.overlayLayout!!.alpha != idleAlpha))
                && !this.hasMoved
                && (this.fadeAnimatorSet == null || !this.fadeAnimatorSet!!.isRunning)) {

            this.fadeAnimatorSet = AnimatorSet()
            // The animation always starts from the opposite end value rather than the current
            // alpha, so a ball at an intermediate alpha jumps before it fades.
            val alphaAnimator = ObjectAnimator.ofFloat(overlayLayout, "alpha", *floatArrayOf(if (show) idleAlpha else 1f, if (show) 1f else idleAlpha))
            if (this.dockGravity == Gravity.TOP) {
                this.fadeAnimatorSet!!.playTogether(alphaAnimator)
            } else {
                val scaleXAnimator = ObjectAnimator.ofFloat(overlayLayout, "scaleX", *floatArrayOf(if (show) idleScale else 1f, if (show) 1f else idleScale))
                val scaleYAnimator = ObjectAnimator.ofFloat(overlayLayout, "scaleY", *floatArrayOf(if (show) idleScale else 1f, if (show) 1f else idleScale))
                this.fadeAnimatorSet!!.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator)
            }
            this.fadeAnimatorSet!!.duration = 100L
            this.fadeAnimatorSet!!.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (show) {
                        showMenu()
                    } else {
                        placeAtEdge(false)
                    }
                }
            })
            this.fadeAnimatorSet!!.start()
        }
    }

    /**
     * Brings the ball fully into view, then anchors the menu at the ball center: the positioner's
     * top-left corner plus ballRadius on each axis.
     */
    fun showMenu() {
        placeAtEdge(true)
        val position = ballPositioner.getPosition()
        position.x += ballRadius
        position.y += ballRadius
        float_screen!!.positionMenu(position, dockGravity)
        float_screen!!.toggleExpandedMenu(true)
    }

    /**
     * With snapToVisible true, the whole ball is placed on screen at the docked edge. With false,
     * the ball is pushed partly off-screen: left to -hiddenOffsetLeft, right to screenWidth -
     * hiddenOffsetRight, bottom to screenHeight - hiddenOffsetBottom. TOP uses y 0 in both cases.
     */
    private fun placeAtEdge(snapToVisible: Boolean) {
        when (dockGravity) {
            Gravity.LEFT -> ballPositioner.move(overlayLayout!!, if (!snapToVisible) -hiddenOffsetLeft else 0, ballPositioner.getY())
            Gravity.RIGHT -> ballPositioner.move(overlayLayout!!, screenWidth - (if (snapToVisible) dockWidth else hiddenOffsetRight), ballPositioner.getY())
            Gravity.TOP -> ballPositioner.move(overlayLayout!!, ballPositioner.getX(), 0)
            Gravity.BOTTOM -> ballPositioner.move(overlayLayout!!, ballPositioner.getX(), if (snapToVisible) screenHeight - bottomOffset - ballRadius * 2 else screenHeight - bottomOffset - hiddenOffsetBottom)
        }
    }

    fun applyIdleStyle() {
        overlayLayout!!.alpha = idleAlpha
        overlayLayout!!.scaleX = idleScale
        overlayLayout!!.scaleY = idleScale
    }

    fun applyActiveStyle() {
        overlayLayout!!.alpha = 1f
        overlayLayout!!.scaleX = 1f
        overlayLayout!!.scaleY = 1f
    }

    /**
     * Formats seconds as zero-padded minutes and seconds: 5 gives "00:05", 65 gives "01:05", and
     * 6000 gives "100:00", since minutes are not capped.
     */
    private fun formatElapsed(totalSeconds: Int): String {
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        var minuteStr = if (minutes in 0 until 10) "0$minutes" else minutes.toString()
        val secondStr = if (seconds in 0 until 10) "0" + seconds.toString() else seconds.toString()
       return if (minutes != 0) minuteStr + ":" + secondStr
        else if (minutes == 0) "00:" + "$secondStr"
        else if (minutes == 0 && seconds == 0) "00:00"
        else ""
    }

    /**
     * Starts counting from 0 and schedules the first tick at the next wall-clock second boundary.
     * If the hide-floating-window setting is on, the ball is hidden. Otherwise it is shown, and
     * onHide schedules its fade to idle after 3 s.
     */
    private fun startTimer() {
        isTiming = true
        calendar = Calendar.getInstance()
        calendar!!.setTimeInMillis(System.currentTimeMillis())
        elapsedSeconds = 0
        timeText = formatElapsed(elapsedSeconds)
        recordTimeText!!.setText(timeText)
        msOfSecond = calendar!![Calendar.MILLISECOND].toLong()
        uiHandler.postDelayed(timerTick, 1000L - msOfSecond)
        if (SettingsStore.isHideFloatingWindow()) {
            hideBall()
            StatisticsReporter.reportVideoEdit("settings", "record","record_hide_fw")
        } else {
            showBall()
            onHide()
        }
    }

    /**
     * Clearing isTiming is what stops counting. A tick that is still queued returns without
     * rescheduling.
     */
    private fun pauseTimer() {
        isTiming = false
        uiHandler.removeMessages(0)
    }

    /**
     * Continues from the stored elapsedSeconds and realigns the next tick to the coming second
     * boundary. It does nothing if startTimer never ran, because calendar is still null then.
     */
    private fun resumeTimer() {
        isTiming = true
        if (calendar != null) {
            calendar!!.setTimeInMillis(System.currentTimeMillis())
            timeText = formatElapsed(elapsedSeconds)
            recordTimeText!!.setText(timeText)
            msOfSecond = calendar!![Calendar.MILLISECOND].toLong()
            uiHandler.postDelayed(timerTick, 1000L - msOfSecond)
        }
    }

    /**
     * timeText becomes empty, and onRecordStop sends this empty text in its final TimerTickEvent.
     */
    private fun resetTimer() {
        isTiming = false
        uiHandler.removeMessages(0)
        elapsedSeconds = 0
        timeText = ""
    }


    fun isRecording(): Boolean {
        return isRecording
    }

    /** Leaving the app closes it only when neither the ball nor a recording keeps it in use. */
    fun isExitAllowed(): Boolean {
        return !sShowing && !isRecording
    }


    /**
     * Adds a transparent, non-focusable, non-touch-modal overlay window of 1×1 px at the top-left.
     * The window type depends on the API level: application overlay from O, phone above N and
     * below O, toast from KitKat through N, and phone below KitKat. close() removes it, and
     * invalidateTask invalidates it while recording.
     */
    private fun createTouchBlocker() {
        touchBlocker = View(AppContext.getAppContext())
        val params = FrameLayout.LayoutParams(-1, -1)
        touchBlocker!!.layoutParams = params
        touchBlocker!!.setBackgroundColor(AppContext.getAppContext().resources.getColor(R.color.transparent))
        touchBlocker!!.isFocusable = false
        touchBlocker!!.isClickable = false

        touchBlocker!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                return false
            }
        })

        val layoutParams = WindowManager.LayoutParams()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        layoutParams.format = PixelFormat.RGBA_8888
        layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        layoutParams.gravity = Gravity.START or Gravity.TOP
        layoutParams.x = 0
        layoutParams.y = 0
        layoutParams.width = 1
        layoutParams.height = 1
        ViewWindowHelper.addView(touchBlocker, layoutParams)
    }

    private fun invalidateFrame() {
    }

    /**
     * Every path returns false, so the view's own touch handling still runs, and the long-click
     * listener keeps working alongside the drag logic.
     */
    private inner class BallTouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            val rawX = event.rawX
            val rawY = event.rawY
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    hasMoved = false
                    isMenuOpen = false
                    inDeleteZone = false
                    // A new touch cancels any pending fade to idle.
                    uiHandler.removeMessages(HIDE_BALL)
                    downRawX = rawX
                    downRawY = rawY
                    StatisticsReporter.reportFun("float_windows_btn", "click")
                }

                MotionEvent.ACTION_MOVE -> {
                    val deltaX = rawX - downRawX
                    val deltaY = rawY - downRawY
                    // Movements within the touch slop on both axes are ignored, so a small jitter
                    // still ends as a tap.
                    if (!(Math.abs(deltaX) > touchSlop) && !(Math.abs(deltaY) > touchSlop)) {
                        return false
                    }
                    hasMoved = true
                    if (float_screen!!.getMenuIsVisible()) {
                        float_screen!!.setShowingMenu(false)
                    }
                    // The delete target can be entered only when not recording. While inside it,
                    // the ball keeps the position set by startDeleteDrag instead of following the
                    // finger.
                    if (deleteZone.contains(rawX, rawY) && !isRecording) {
                        if (!inDeleteZone) {
                            startDeleteDrag()
                        }
                    } else {
                        inDeleteZone = false
                        // The ball is centered under the finger by subtracting ballRadius, because
                        // the positioner uses the top-left corner.
                        ballX = rawX.toInt() - touchOffsetX
                        ballY = rawY.toInt() - touchOffsetY
                        ballPositioner.move(overlayLayout!!, ballX, ballY)
                    }
                    if (!isMenuOpen && !isRecording) {
                        isMenuOpen = true
                        applyActiveStyle()
                        float_screen!!.toggleExpandedMenu(false)
                        float_screen!!.animateDeleteImage(true)
                    }
                }

                // A drag ends in the delete zone, which closes everything, or in an edge snap
                // followed by a delayed fade. A still touch collapses an open menu, or otherwise
                // goes through handleTap to open the menu.
                MotionEvent.ACTION_UP -> {
                    if (hasMoved) {
                        if (inDeleteZone) {
                            close()
                        } else {
                            onHide()
                            snapToEdge(event)
                            float_screen!!.animateDeleteImage(false)
                        }
                    } else if (float_screen!!.getMenuIsVisible()) {
                        float_screen!!.setShowingMenu(false)
                        StatisticsReporter.reportGrowing("drawclick")
                    } else {
                        handleTap()
                    }
                    hasMoved = false
                }
            }
            return false
        }
    }

    /**
     * A long press enters the same active state as the first drag move, showing the delete target,
     * unless a recording is running. Returning false leaves the press unconsumed.
     */
    private inner class BallLongClickListener : View.OnLongClickListener {
        override fun onLongClick(v: View?): Boolean {
            if (!isMenuOpen && !isRecording) {
                isMenuOpen = true
                applyActiveStyle()
                float_screen!!.toggleExpandedMenu(false)
                float_screen!!.animateDeleteImage(true)
            }
            return false
        }
    }
}
