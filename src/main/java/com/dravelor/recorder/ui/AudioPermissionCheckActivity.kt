/*
 * Asks the user to confirm audio permission, then requests screen-capture consent, optionally runs
 * a countdown, and hands the consent data to the recorder. onCreate shows the dialog. Either
 * button dismisses it, and onDismiss reads permissionRequested to choose between opening the
 * capture prompt with request code 101 and finishing. onActivityResult stores the returned Intent
 * in resultIntent, then either starts the countdown or records at once. Each branch ends by
 * finishing the activity; the countdown branch finishes only after its animation ends.
 */
package com.dravelor.recorder.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView

import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.dravelor.recorder.R
import com.dravelor.recorder.RecordApplication
import com.dravelor.recorder.record.RecordIntentSender
import com.dravelor.recorder.record.RecordPaths
import com.dravelor.recorder.utils.DensityUtil
import com.dravelor.recorder.utils.LanguageUtil
import com.dravelor.recorder.utils.ScreenUtil

class AudioPermissionCheckActivity : android.app.Activity(), DialogInterface.OnDismissListener, View.OnClickListener {

    private lateinit var projectionManager: MediaProjectionManager
    private lateinit var dialog: Dialog
    private lateinit var continueButton: TextView
    private lateinit var goToPermissionButton: TextView
    private lateinit var countdownView: TextView
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set by onClick just before the dialog is dismissed, so onDismiss can tell which button
     * closed it; false leads to the screen-capture prompt.
     */
    private var permissionRequested = false

    /**
     * Stays null until onActivityResult gets RESULT_OK, then is passed as-is to
     * RecordIntentSender.
     */
    private var resultIntent: Intent? = null

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with LanguageUtil's locale so this screen's resources resolve in
        // that language.
        super.attachBaseContext(LanguageUtil.applyLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (android.os.Build.VERSION.SDK_INT < 26) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_start_record_transparent)
        countdownView = findViewById<TextView>(R.id.tv_countdown)!!
        projectionManager =
            RecordApplication.getInstance().getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        showAudioCheckDialog()
    }

    private fun showAudioCheckDialog() {
        val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = layoutInflater.inflate(R.layout.audio_permission_check_dialog, null)
        dialog = Dialog(this, R.style.DrawOverlayPermission_dialog)
        dialog.setContentView(dialogView)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnDismissListener(this)
        continueButton = dialogView.findViewById<TextView>(R.id.tv_btn_audio_check_go_on)!!
        goToPermissionButton = dialogView.findViewById<TextView>(R.id.tv_btn_go_to_permission)!!
        continueButton.setOnClickListener(this)
        goToPermissionButton.setOnClickListener(this)
        val attributes = dialog.window!!.attributes
        // The dialog is 80% of the screen width; for example, a 1080 px wide screen gives 864 px.
        attributes.width = ScreenUtil.getScreenWidth(this).times(0.8f).toInt()
        dialog.window!!.attributes = attributes
        // If the activity is already finishing, the dialog is built but not shown.
        if (!this.isFinishing) {
            dialog.show()
            VdsAgent.showDialog(dialog)
        }
    }

    @Instrumented
    override fun onClick(v: View) {
        VdsAgent.onClick(this, v)
        when (v.id) {
            R.id.tv_btn_audio_check_go_on -> {
                if (!this.isFinishing) {
                    permissionRequested = false
                    // Dismissal calls onDismiss, which reads the flag set on the line above, so
                    // the flag must be assigned first.
                    dialog.dismiss()
                }
            }

            R.id.tv_btn_go_to_permission -> {
                if (!this.isFinishing) {
                    permissionRequested = true
                    // Settings are opened before dismissal; with the flag true, onDismiss then
                    // finishes this activity instead of asking for capture.
                    PermissionSettingsLauncher.launch(this)
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Any other dismissal, such as the back key, leaves the flag at its initial false, so it also
     * opens the capture prompt.
     */
    override fun onDismiss(dialog: DialogInterface) {
        if (!permissionRequested) {
            startActivityForResult(projectionManager.createScreenCaptureIntent(), 101)
        } else {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                // Kept for startRecording, which may run later when the countdown animation ends.
                resultIntent = data
                if (RecordPaths.countdownEnabled) {
                    startCountdown()
                    // Returning skips the finish below; the animation's end listener finishes
                    // through startRecording.
                    return
                } else {
                    startRecording()
                }
            }
        }
        // Reached when the user declines capture, for any other request code, and after
        // startRecording.
        finish()
    }

    private fun startCountdown() {
        countdownView.visibility = View.VISIBLE
        val textSize = DensityUtil.dpToPx(35f)
        countdownView.text = "3"
        // The value falls linearly from 4 to 0 over 4 seconds, so its integer part drops by one
        // each second.
        val va = ValueAnimator.ofFloat(4f, 0f)
        va.duration = 4 * 1000
        va.interpolator = LinearInterpolator()

        va.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val animatedValue = animation.animatedValue as Float

                // Truncation picks the digit; for example, 2.6 shows "2", and any value below 1
                // shows the go string.
                val countdownValue = (animatedValue / 1).toInt()
                val smallPercent = animatedValue % 1

                if (countdownValue < 1) {
                    countdownView.setText(R.string.go)
                } else {
                    countdownView.text = countdownValue.toString()
                }
                // The fractional part enlarges the text; at 2.6 the fraction is 0.6, so the size
                // is 1.6 times textSize, shrinking toward textSize as that second passes.
                countdownView.textSize = textSize * smallPercent + textSize
            }
        })
        va.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)

                // The countdown is hidden first, then recording starts, and startRecording closes
                // the activity.
                countdownView.visibility = View.GONE

                startRecording()

            }
        })
        va.start()
    }

    /**
     * Sends the stored consent data with RESULT_OK and closes; resultIntent must already hold the
     * capture result.
     */
    fun startRecording() {
        RecordIntentSender.send(this, resultIntent, Activity.RESULT_OK)
        finish()
    }
   
}
