/*
 * Runs a draggable floating brush ball in overlay windows. The ball follows the finger, snaps to
 * the nearest screen edge, and fades and tucks partly off-screen when idle; dragging it into a
 * zone below the bottom centre deletes it. One instance from getInstance() owns the views, and
 * createViews() must run before the touch, animation and positioning code, which all move
 * ballContainer through BallPositioner. Touches go from BallTouchListener to startDrag, snapToEdge
 * or a tap that swaps the ball for BrushMenuController. destroy() removes everything and clears
 * the singleton.
 */
package com.dravelor.recorder.floatmenu.brush

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.RectF
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Vibrator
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
import com.ox.component.utils.thread.ThreadPool
import com.dravelor.recorder.R
import com.dravelor.recorder.RecordApplication
import com.dravelor.recorder.app.AppContext
import com.dravelor.recorder.camera.CameraController
import com.dravelor.recorder.floatmenu.BallPositioner
import com.dravelor.recorder.prefs.AppSettings
import com.dravelor.recorder.utils.DensityUtil
import com.dravelor.recorder.utils.ScreenUtil
import com.dravelor.recorder.utils.ViewWindowHelper
import kotlin.math.abs

class BallController : View.OnLayoutChangeListener, FloatBrushBallView.OnHideListener {
    private val context: Context = RecordApplication.getInstance()
    private lateinit var ballView: FloatBrushBallView
    private lateinit var ballContainer: RelativeLayout
    private lateinit var ballImage: ImageView
    private lateinit var positioner: BallPositioner

    /**
     * Top-left of the ball in screen pixels, as last set by the finger. snapToEdge and startDrag
     * animate away from these values without writing the end point back.
     */
    private var ballX: Int = 0
    private var ballY: Int = 0
    /**
     * Movement past this many pixels on either axis, measured from the down point, turns a touch
     * into a drag.
     */
    private var touchSlop: Float = 0f
    private var edgeInsetPx: Float = 0f
    private var radius: Int = 0
    private var diameter: Int = 0
    /**
     * With a 120 px diameter, hideOffsetLarge and bottomHideOffset are 78 and hideOffsetSmall is
     * 42. updateBallPosition uses them so that 78 px stays visible when the ball is collapsed on
     * the left, right or bottom edge.
     */
    private var hideOffsetLarge: Int = 0
    private var hideOffsetSmall: Int = 0
    private var bottomHideOffset: Int = 0
    private var topPadding: Int = 0
    private var statusBarHeight: Int = 0
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    /**
     * Holds -1 until init reads the real orientation; onLayoutChange compares against it to detect
     * rotation.
     */
    private var orientation: Int = -1
    /**
     * Both equal the radius, so the finger stays at the ball's centre while dragging, and
     * startDrag's target puts that centre on the delete image's centre.
     */
    private var touchOffsetX: Int = 0
    private var touchOffsetY: Int = 0
    private var ballBaseY: Int = 0
    private var deleteZoneSlop: Int = 0
    private var deleteImageRadius: Float = 0f
    /**
     * Edge the ball is docked to: set by snapToEdge, reset to LEFT on rotation, and read by
     * updateBallPosition and animateAlpha.
     */
    private var edgeGravity: Int = Gravity.LEFT

    private var moved: Boolean = false
    private var dragStarted: Boolean = false
    /**
     * True while the ball is pulled into the delete zone; ACTION_UP then destroys the ball instead
     * of snapping it to an edge.
     */
    private var dragToDelete: Boolean = false
    private var downRawX: Float = 0f
    private var downRawY: Float = 0f
    private lateinit var deleteZone: RectF

    /**
     * The idle look is half opacity at 80% scale. animateAlpha compares the current alpha exactly
     * against idleAlpha and 1.0f to skip redundant fades.
     */
    private var idleAlpha: Float = 0.5f
    private var hiddenScale: Float = 0.8f
    private var alphaAnimator: AnimatorSet? = null
    private lateinit var blockView: View

    init {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop.toFloat()
        radius = (context.resources.getDimension(R.dimen.float_ball_width) / 2.0f).toInt()
        diameter = radius * 2
        hideOffsetLarge = (diameter * 0.65).toInt()
        hideOffsetSmall = (diameter * 0.35).toInt()
        bottomHideOffset = (diameter * 0.65).toInt()
        touchOffsetX = radius
        touchOffsetY = radius
        edgeInsetPx = DensityUtil.dpToPx(5.0f).toFloat()
        orientation = context.resources.configuration.orientation
        // Screen size, status bar height and the delete-zone geometry come from
        // refreshLayoutMetrics, which runs again after every detected rotation.
        refreshLayoutMetrics()
    }

    /**
     * Recomputes screen-dependent values. ballBaseY is the delete image's centre, placed below the
     * screen bottom by the animation offset plus the image radius. deleteZone is a square around
     * that point at the horizontal centre, widened by 30 dp on every side; for example, width
     * 1080, image radius 60 and slop 90 give x from 390 to 690. topPadding is set to 0 here, so
     * formulas that use it change nothing.
     */
    fun refreshLayoutMetrics() {
        screenWidth = ScreenUtil.getScreenWidth(context)
        screenHeight = ScreenUtil.getScreenHeight(context)
        statusBarHeight = ScreenUtil.getStatusBarHeight(context)
        topPadding = 0
        deleteImageRadius = context.resources.getDimension(R.dimen.float_delete_img_width) / 2.0f
        ballBaseY = (
            screenHeight + context.resources.getDimension(R.dimen.float_delete_img_anim_offset) + deleteImageRadius
        ).toInt() + topPadding
        deleteZoneSlop = DensityUtil.dpToPx(30.0f)
        deleteZone = RectF(
            screenWidth / 2 - deleteImageRadius - deleteZoneSlop,
            ballBaseY - deleteImageRadius - deleteZoneSlop,
            screenWidth / 2 + deleteImageRadius + deleteZoneSlop,
            ballBaseY + deleteImageRadius + deleteZoneSlop,
        )
    }

    /**
     * Returns at once if the views already exist, so repeat calls add no second window. The
     * container gets its listeners and idle style first, then the positioner is built and the ball
     * view is added. Finally the container is attached at the left edge, vertically centred, with
     * 42 px of a 120 px ball off-screen.
     */
    fun createViews() {
        if (::ballView.isInitialized) {
            return
        }
        ballView = LayoutInflater.from(context).inflate(R.layout.float_brush_ball_view, null) as FloatBrushBallView
        ballContainer = LayoutInflater.from(context).inflate(R.layout.brush_ball, null) as RelativeLayout
        ballContainer.addOnLayoutChangeListener(this)
        ballImage = ballContainer.findViewById<View>(R.id.float_ball) as ImageView
        ballContainer.setOnTouchListener(BallTouchListener())
        ballContainer.setOnLongClickListener(BallLongClickListener())
        applyIdleStyle()
        // Constructed with x = -diameter; the attach call below then supplies the container's
        // start position, -hideOffsetSmall.
        positioner = BallPositioner(-diameter, screenHeight / 2 - radius, false)
        ballView.hideListener = this
        ballView.addToWindow()
        positioner.attach(ballContainer, -hideOffsetSmall, screenHeight / 2 - radius)
        createBlockView()
        animateAlpha(false)
        sShowing = true
    }

    /**
     * Queues message 45 for three seconds later. ACTION_DOWN and rotation remove it, so only a
     * ball left untouched fades back.
     */
    fun scheduleAutoHide() {
        hideHandler.sendEmptyMessageDelayed(45, 3000L)
    }

    // Message 45 fades the ball back to its idle look.
    private val hideHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                45 -> animateAlpha(false)
                else -> {}
            }
        }
    }

    private val hideRunnable = Runnable { animateAlpha(false) }

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        // Layout changes are used to detect rotation, and changes with an unchanged orientation do
        // nothing. On a new orientation the ball returns to the left edge, vertically centred, in
        // idle style, and any pending auto-hide is dropped.
        val newOrientation = context.resources.configuration.orientation
        if (newOrientation != orientation) {
            orientation = newOrientation
            refreshLayoutMetrics()
            positioner.move(ballContainer, -hideOffsetSmall, screenHeight / 2 - radius)
            edgeGravity = Gravity.LEFT
            applyIdleStyle()
            updateBallPosition(false)
            hideHandler.removeMessages(45)
            // The camera overlay is refreshed only when CameraController reports it as shown.
            if (CameraController.getState() == CameraController.STATE_SHOWN) {
                CameraController.getInstance().refresh()
            }
        }
    }

    /**
     * Each removal is guarded by an initialized check, so destroy works even before createViews.
     * Clearing instance makes the next getInstance() build a new controller. Drag-to-delete passes
     * saveState true, which also stores setOpenBrush(false); the tap that opens the menu passes
     * false.
     */
    fun destroy(saveState: Boolean) {
        if (::positioner.isInitialized) {
            positioner.detach(ballContainer)
        }
        if (::ballView.isInitialized) {
            ballView.removeFromWindow()
        }
        if (::blockView.isInitialized) {
            ViewWindowHelper.removeView(blockView)
        }
        alphaAnimator?.apply {
            // Listeners are removed before cancel because cancelling an AnimatorSet also fires
            // onAnimationEnd, which would otherwise reposition the ball.
            removeAllListeners()
            cancel()
        }
        alphaAnimator = null
        sShowing = false
        hideHandler.removeCallbacksAndMessages(null)
        instance = null
        if (saveState) {
            AppSettings.setOpenBrush(false)
        }
        ThreadPool.removeCallbacks(refreshTask)
    }

    /**
     * Pulls the ball onto the delete image: it marks dragToDelete, vibrates for 50 ms and animates
     * the ball from (ballX, ballY) to a target where its centre sits on the image centre. In
     * portrait the target x centres the ball on the screen; in landscape it uses ballView.screenX
     * plus the image radius.
     */
    private fun startDrag() {
        dragToDelete = true
        (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(50L)
        // Recomputed from the live screen height, without adding topPadding.
        ballBaseY = (
            ScreenUtil.getScreenHeight(context) +
                context.resources.getDimension(R.dimen.float_delete_img_anim_offset) +
                deleteImageRadius
        ).toInt()
        val targetX: Int
        targetX = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth / 2 - touchOffsetX
        } else {
            ballView.updateScreenX()
            (ballView.screenX + deleteImageRadius - touchOffsetX).toInt()
        }
        val targetY = ballBaseY - touchOffsetY
        // The animator runs from 0 to 1 over 100 ms, and each frame places the ball at start minus
        // delta times progress. For example, with ballY 1500 and target 1900, dy is -400, so at
        // progress 0.5 y is 1700.
        val dx = ballX - targetX
        val dy = ballY - targetY
        val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
        animator.addUpdateListener { animation ->
            val progress = animation.animatedValue as Float
            val x = (ballX - dx * progress).toInt()
            val y = (ballY - dy * progress).toInt()
            positioner.move(ballContainer, x, y)
        }
        animator.duration = 100L
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.start()
    }

    /**
     * Picks the edge nearest the release point. Horizontal distance is to the nearer side and
     * vertical distance to the nearer of top or bottom; if the horizontal distance is smaller the
     * ball docks LEFT or RIGHT by screen half, otherwise (ties included) TOP or BOTTOM. Example:
     * on a 1080x1920 screen, a release at (900, 700) gives 180 < 700 and x ≥ 540, so the ball
     * docks RIGHT and ballX animates to 1080 - diameter.
     */
    private fun snapToEdge(event: MotionEvent) {
        val x = event.rawX.toInt()
        val y = event.rawY.toInt()
        val left = if (x > screenWidth / 2) screenWidth - x else x
        val top = if (y > screenHeight / 2) screenHeight - y else y
        if (left < top) {
            edgeGravity = if (x >= screenWidth / 2) Gravity.RIGHT else Gravity.LEFT
        } else if (y >= screenHeight / 2) {
            edgeGravity = Gravity.BOTTOM
        } else {
            edgeGravity = Gravity.TOP
        }
        val animator: android.animation.ValueAnimator? = when (edgeGravity) {
            Gravity.LEFT -> ValueAnimator.ofInt(ballX, 0)
            Gravity.TOP -> ValueAnimator.ofInt(ballY, 0)
            Gravity.RIGHT -> ValueAnimator.ofInt(ballX, screenWidth - diameter)
            Gravity.BOTTOM -> ValueAnimator.ofInt(ballY, screenHeight - topPadding - radius * 2)
            else -> null
        }
        // OvershootInterpolator over 350 ms carries the ball briefly past the edge before it
        // settles. Only the axis toward the edge moves; the other stays at ballX or ballY.
        animator?.duration = 350L
        animator?.interpolator = OvershootInterpolator()
        animator?.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            if (edgeGravity == Gravity.LEFT || edgeGravity == Gravity.RIGHT) {
                positioner.move(ballContainer, value, ballY)
            } else {
                positioner.move(ballContainer, ballX, value)
            }
        }
        animator?.start()
    }

    /**
     * hide and show switch the container between GONE and VISIBLE, and do nothing before
     * createViews.
     */
    fun hide() {
        if (::ballContainer.isInitialized) {
            ballContainer.visibility = View.GONE
        }
    }

    fun show() {
        if (::ballContainer.isInitialized) {
            ballContainer.visibility = View.VISIBLE
        }
    }

    fun isBallVisible(): Boolean {
        return ::ballContainer.isInitialized && ballContainer.visibility == View.VISIBLE
    }

    /**
     * Fades between the idle and full looks over 100 ms. It returns without animating before
     * createViews, when alpha already equals the target, during a drag (moved) or while a previous
     * set is running, so such calls are dropped rather than queued. When docked at TOP only alpha
     * changes; on other edges the ball also scales between hiddenScale and 1.
     */
    fun animateAlpha(toVisible: Boolean) {
        if (!::ballContainer.isInitialized) {
            return
        }
        if (toVisible && ballContainer.alpha == 1.0f) {
            return
        }
        if (!toVisible && ballContainer.alpha == idleAlpha) {
            return
        }
        if (moved) {
            return
        }
        if (alphaAnimator?.isRunning == true) {
            return
        }
        val animatorSet = AnimatorSet()
        // The field holds the whole set; the local of the same name below shadows it and holds
        // only the alpha animator.
        alphaAnimator = animatorSet
        val alphaAnimator = ObjectAnimator.ofFloat(
            ballContainer,
            "alpha",
            if (toVisible) idleAlpha else 1.0f,
            if (toVisible) 1.0f else idleAlpha,
        )
        if (edgeGravity == Gravity.TOP) {
            animatorSet.playTogether(alphaAnimator)
        } else {
            val scaleXAnimator = ObjectAnimator.ofFloat(
                ballContainer,
                "scaleX",
                if (toVisible) hiddenScale else 1.0f,
                if (toVisible) 1.0f else hiddenScale,
            )
            val scaleYAnimator = ObjectAnimator.ofFloat(
                ballContainer,
                "scaleY",
                if (toVisible) hiddenScale else 1.0f,
                if (toVisible) 1.0f else hiddenScale,
            )
            animatorSet.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator)
        }
        animatorSet.duration = 100L
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Only a fade to idle tucks the ball partly off its edge afterwards.
                if (!toVisible) {
                    updateBallPosition(false)
                }
            }
        })
        animatorSet.start()
    }

    /**
     * Moves the ball to its docked spot on the current edge and keeps the other axis. Expanded
     * means fully on screen, while collapsed leaves 78 px of a 120 px ball visible on LEFT, RIGHT
     * and BOTTOM. TOP always uses y 0, so expand has no effect there.
     */
    private fun updateBallPosition(expand: Boolean) {
        when (edgeGravity) {
            Gravity.LEFT -> positioner.move(
                ballContainer,
                if (!expand) -hideOffsetSmall else 0,
                positioner.getCurrentY(),
            )
            Gravity.RIGHT -> positioner.move(
                ballContainer,
                screenWidth - if (expand) diameter else hideOffsetLarge,
                positioner.getCurrentY(),
            )
            Gravity.TOP -> positioner.move(
                ballContainer,
                positioner.getCurrentX(),
                0,
            )
            Gravity.BOTTOM -> positioner.move(
                ballContainer,
                positioner.getCurrentX(),
                if (expand) {
                    screenHeight - topPadding - radius * 2
                } else {
                    screenHeight - topPadding - bottomHideOffset
                },
            )
            else -> {}
        }
    }

    /**
     * Returns false for every event, so the container's own handling, including the long-click
     * listener, still runs.
     */
    private inner class BallTouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val x = event.rawX
            val y = event.rawY
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    moved = false
                    dragStarted = false
                    dragToDelete = false
                    // A new touch cancels any pending fade to idle.
                    hideHandler.removeMessages(45)
                    downRawX = x
                    downRawY = y
                }
                MotionEvent.ACTION_MOVE -> {
                    val deltaX = x - downRawX
                    val deltaY = y - downRawY
                    if (abs(deltaX) > touchSlop || abs(deltaY) > touchSlop) {
                        moved = true
                        // Entering the zone calls startDrag once per entry. Leaving it clears
                        // dragToDelete, and the ball again follows the finger, centred under it.
                        if (deleteZone.contains(x, y)) {
                            if (!dragToDelete) {
                                startDrag()
                            }
                        } else {
                            dragToDelete = false
                            ballX = x.toInt() - touchOffsetX
                            ballY = y.toInt() - touchOffsetY
                            positioner.move(ballContainer, ballX, ballY)
                        }
                        // The first real move switches to the active look once per gesture; the
                        // long-click listener uses the same dragStarted guard.
                        if (!dragStarted) {
                            dragStarted = true
                            applyActiveStyle()
                            ballView.updateDeleteImageVisibility(false)
                            ballView.animateSlide(true)
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (moved) {
                        if (dragToDelete) {
                            destroy(true)
                        } else {
                            // A normal drop restarts the three-second auto-hide and docks the ball
                            // to the nearest edge.
                            scheduleAutoHide()
                            snapToEdge(event)
                            ballView.animateSlide(false)
                        }
                    } else {
                        // A touch without movement swaps the ball for the brush menu;
                        // destroy(false) leaves the open-brush setting unchanged.
                        BrushMenuController.getInstance().show()
                        BallController.getInstance().destroy(false)
                    }
                    moved = false
                }
            }
            return false
        }
    }

    private inner class BallLongClickListener : View.OnLongClickListener {
        /**
         * A press and hold shows the active look before any movement; returning false leaves the
         * event unconsumed.
         */
        override fun onLongClick(v: View): Boolean {
            if (!dragStarted) {
                dragStarted = true
                applyActiveStyle()
                ballView.updateDeleteImageVisibility(false)
                ballView.animateSlide(true)
            }
            return false
        }
    }

    /**
     * These set the two looks directly, without animation; animateAlpha animates between the same
     * two looks.
     */
    fun applyIdleStyle() {
        ballContainer.alpha = idleAlpha
        ballContainer.scaleX = hiddenScale
        ballContainer.scaleY = hiddenScale
    }

    fun applyActiveStyle() {
        ballContainer.alpha = 1.0f
        ballContainer.scaleX = 1.0f
        ballContainer.scaleY = 1.0f
    }

    // Adds a transparent 1x1 overlay window that does not take focus or touches.
    private fun createBlockView() {
        blockView = View(AppContext.getAppContext())
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        )
        blockView.setLayoutParams(params)
        blockView.setBackgroundColor(AppContext.getAppContext().resources.getColor(R.color.transparent))
        blockView.isFocusable = false
        blockView.isClickable = false
        blockView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                return false
            }
        })
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.type = when {
            Build.VERSION.SDK_INT >= 19 -> when {
                Build.VERSION.SDK_INT > 24 -> when {
                    Build.VERSION.SDK_INT >= 26 -> 2038
                    else -> 2002
                }
                else -> 2005
            }
            else -> 2002
        }
        layoutParams.format = 1
        layoutParams.flags = 67110440
        layoutParams.gravity = Gravity.START or Gravity.TOP
        layoutParams.x = 0
        layoutParams.y = 0
        layoutParams.width = 1
        layoutParams.height = 1
        ViewWindowHelper.addView(blockView, layoutParams)
    }

    /**
     * Invalidates blockView and reposts itself every 50 ms on the UI thread while ViewWindowHelper
     * still holds the view; destroy removes any pending run.
     */
    private val refreshTask = object : Runnable {
        override fun run() {
            blockView.invalidate()
            if (ViewWindowHelper.hasView(blockView)) {
                scheduleRefresh()
            }
        }
    }

    private fun scheduleRefresh() {
        ThreadPool.runOnUiThread(refreshTask, 50L)
    }

    companion object {
        @JvmField
        var instance: BallController? = null
        /**
         * Set true at the end of createViews and false in destroy.
         */
        private var sShowing: Boolean = false

        @JvmStatic
        fun getInstance(): BallController {
            if (instance == null) {
                instance = BallController()
            }
            return instance!!
        }

        @JvmStatic
        fun isShowing(): Boolean {
            return sShowing
        }
    }
}
