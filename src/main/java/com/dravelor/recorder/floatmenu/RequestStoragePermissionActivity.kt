/*
 * Asks the user for storage access through a dialog and then the permission library's settings
 * flow, and reports the outcome. start() launches the activity with a record flag, onCreate reads
 * the flag and shows the dialog, and tapping OK dismisses the dialog and opens the settings flow.
 * When the user comes back, the callback rechecks WRITE_EXTERNAL_STORAGE, may start recording,
 * posts EventBus events and finishes the activity.
 */
package com.dravelor.recorder.floatmenu

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.dravelor.recorder.R
import com.dravelor.recorder.app.AppContext
import com.dravelor.recorder.event.RecordStateEvent
import com.dravelor.recorder.event.StoragePermissionGrantedEvent
import com.dravelor.recorder.ui.record.StartRecordTransparentActivity
import com.dravelor.recorder.utils.LanguageUtil
import com.dravelor.recorder.utils.ScreenUtil
import com.dravelor.recorder.utils.ToastUtils
import com.yanzhenjie.permission.Setting

class RequestStoragePermissionActivity : Activity(), View.OnClickListener {
    private var permissionDialog: Dialog? = null
    /**
     * Copied from the launching intent in onCreate and read only when the settings flow returns;
     * true means a granted result also launches StartRecordTransparentActivity.
     */
    private var recordAfterGrant = false

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context with the locale from LanguageUtil, so the dialog's strings follow
        // the app's chosen language.
        super.attachBaseContext(LanguageUtil.applyLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(1)
        }
        // Defaults to false when the extra is absent, so a plain launch only asks for permission
        // and starts no recording.
        recordAfterGrant = intent.getBooleanExtra(EXTRA_RECORD, false)
        showPermissionDialog()
    }

    private fun showPermissionDialog() {
        val contentView = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.storage_permission_dialog, null)
        val dialog = Dialog(this, R.style.DrawOverlayPermission_dialog)
        permissionDialog = dialog
        dialog.setContentView(contentView)
        // The activity itself handles the OK button; the !! throws if the inflated layout has no
        // dialog_ok view.
        contentView.findViewById<View>(R.id.dialog_ok)!!.setOnClickListener(this)
        val window = dialog.window!!
        val layoutParams = window.attributes
        // Dialog width is 80% of the screen width, truncated to an int; for example, a 1080 px
        // wide screen gives 864 px.
        layoutParams.width = (0.8f * ScreenUtil.getScreenWidth(this)).toInt()
        window.setAttributes(layoutParams)
        // Showing is skipped once the activity is finishing, so in that case the dialog is never
        // displayed or reported to VdsAgent.
        if (!isFinishing) {
            dialog.show()
            VdsAgent.showDialog(dialog)
        }
    }

    @Instrumented
    override fun onClick(view: View?) {
        VdsAgent.onClick(this, view)
        // Clicks are ignored while finishing. The dialog is dismissed before the settings flow
        // opens, and onAction runs through onComeback after the user returns.
        if (!isFinishing) {
            val dialog = permissionDialog
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
            com.yanzhenjie.permission.AndPermission.with(AppContext.getAppContext()).runtime().setting().onComeback(object : Setting.Action {
                override fun onAction() {
                    // Permission is rechecked against the application context. A result of 0 takes
                    // the first branch, which posts the grant event; any other result only shows a
                    // toast.
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(
                            AppContext.getAppContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) == 0
                    ) {
                        if (recordAfterGrant) {
                            val startIntent = Intent(
                                AppContext.getAppContext(),
                                StartRecordTransparentActivity::class.java
                            )
                            // Needed because the activity is started from the application context
                            // rather than from an activity.
                            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            AppContext.getAppContext().startActivity(startIntent)
                        }
                        // Both events are posted after the optional recording start: first the
                        // grant event, then a RecordStateEvent carrying false.
                        org.greenrobot.eventbus.EventBus.getDefault().post(StoragePermissionGrantedEvent())
                        org.greenrobot.eventbus.EventBus.getDefault().post(RecordStateEvent(false))
                    } else {
                        ToastUtils.showToast(AppContext.getAppContext().getString(R.string.no_storage_permission))
                    }
                    // Runs after both branches of the check, so the activity closes whether or not
                    // access was granted.
                    this@RequestStoragePermissionActivity.finish()
                }
            }).start()
        }
    }

    companion object {
        private val EXTRA_RECORD = "RECORD_TAG"

        @JvmStatic
        fun start(context: Context?, recordAfterGrant: Boolean) {
            val intent = Intent(context, RequestStoragePermissionActivity::class.java)
            intent.putExtra(EXTRA_RECORD, recordAfterGrant)
            // The !! makes a null context throw here, after the intent has already been built.
            context!!.startActivity(intent)
        }
    }
}
