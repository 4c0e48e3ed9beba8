/*
 * Shows the floating brush menu as an overlay and swaps it back to the floating ball when the menu
 * reports it has hidden. One instance from getInstance() owns the menu view and a 1x1 block view:
 * show() adds both, and destroy() removes them and clears the singleton. A tap on BallController's
 * ball calls show() here, and onMenuHide() reverses the swap by destroying this controller and
 * calling BallController.createViews().
 */
package com.dravelor.recorder.floatmenu.brush

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.ox.component.utils.thread.ThreadPool
import com.dravelor.recorder.R
import com.dravelor.recorder.RecordApplication
import com.dravelor.recorder.app.AppContext
import com.dravelor.recorder.utils.ViewWindowHelper

class BrushMenuController : FloatBrushMenuView.OnMenuHideListener {
    private val context: Context = RecordApplication.getInstance()
    private var menuView: FloatBrushMenuView? = null
    private var blockView: View? = null

    /**
     * Returns at once while a menu view exists, so repeat calls add no second window.
     */
    fun show() {
        if (menuView != null) {
            return
        }
        menuView = LayoutInflater.from(context)
            .inflate(R.layout.float_brush_menu_view, null) as FloatBrushMenuView
        menuView!!.menuHideListener = this
        menuView!!.addToWindow()
        createBlockView()
        menuShowing = true
    }

    /**
     * Destroys through getInstance(), which is this controller while it is the live instance, then
     * rebuilds the ball. The menu's window is therefore removed before the ball's windows are
     * added.
     */
    override fun onMenuHide() {
        getInstance().destroy()
        BallController.getInstance().createViews()
    }

    /**
     * INVISIBLE hides menuLayout but keeps its space, whereas hide() sets the whole menu view to
     * GONE.
     */
    fun hideMenuLayout() {
        menuView?.menuLayout?.visibility = View.INVISIBLE
    }

    fun showMenuLayout() {
        menuView?.menuLayout?.visibility = View.VISIBLE
    }

    fun hide() {
        menuView?.visibility = View.GONE
    }

    fun showView() {
        menuView?.visibility = View.VISIBLE
    }

    /**
     * menuView itself is not nulled, but instance is, so a later getInstance().show() runs on a
     * fresh controller and inflates a new menu.
     */
    fun destroy() {
        menuView?.removeFromWindow()
        ViewWindowHelper.removeView(blockView)
        menuShowing = false
        instance = null
        ThreadPool.removeCallbacks(refreshTask)
    }

    /**
     * Invalidates blockView and reposts itself every 50 ms on the UI thread while ViewWindowHelper
     * still holds the view; destroy removes any pending run.
     */
    private val refreshTask = object : Runnable {
        override fun run() {
            blockView!!.invalidate()
            if (ViewWindowHelper.hasView(blockView)) {
                scheduleRefresh()
            }
        }
    }

    // Adds a transparent 1x1 overlay window that does not take focus or touches.
    private fun createBlockView() {
        blockView = View(AppContext.getAppContext())
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        )
        blockView!!.setLayoutParams(params)
        blockView!!.setBackgroundColor(AppContext.getAppContext().resources.getColor(R.color.transparent))
        blockView!!.isFocusable = false
        blockView!!.isClickable = false
        blockView!!.setOnTouchListener(object : View.OnTouchListener {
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

    private fun scheduleRefresh() {
        ThreadPool.runOnUiThread(refreshTask, 50L)
    }

    companion object {
        @JvmField
        var instance: BrushMenuController? = null
        private var menuShowing: Boolean = false

        @JvmStatic
        fun getInstance(): BrushMenuController {
            if (instance == null) {
                instance = BrushMenuController()
            }
            return instance!!
        }

        @JvmStatic
        fun isShowing(): Boolean {
            return menuShowing
        }
    }
}
