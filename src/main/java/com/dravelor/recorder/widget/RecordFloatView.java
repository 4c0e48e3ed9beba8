/*
 * Builds its views in code: a centred column holding the record icon and a hidden time label, plus
 * a VIP badge pinned at the top end. The host calls setRecordTime while recording and reset when
 * idle. The time label's visibility is this view's own record of showing the recording look, and
 * refreshStyle reads it to decide the badge. A click never changes the look; it sends a broadcast
 * chosen from RecordIntentSender's state and leaves the update to whoever calls the setters.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.frequency.FrequencyManager;
import com.dravelor.recorder.record.RecordIntentSender;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.vip.VipChecker;

/**
 * The record button of the video list. Idle it shows the record icon (with the VIP badge while
 * recording is a VIP feature for this user); while recording it shows the elapsed time and a tap
 * stops. Taps go to NotifyClickReceiver like the float ball's, marked as coming from the list.
 */
public class RecordFloatView extends FrameLayout implements View.OnClickListener {
    /** EX_FM value of the video list entrance. */
    private static final int ENTRANCE_LIST = 3;

    private final ImageView recordIcon;
    private final TextView timeText;
    private final TextView vipBadge;

    public RecordFloatView(Context context) {
        this(context, null);
    }

    public RecordFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        // The icon is a 56dp square, and the time label sits under it at wrap size.
        int iconSize = DensityUtil.dpToPx(56f);
        recordIcon = new ImageView(context);
        recordIcon.setImageResource(R.drawable.record);
        content.addView(recordIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
        timeText = new TextView(context);
        timeText.setTextColor(Color.RED);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        timeText.setVisibility(GONE);
        content.addView(timeText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The badge is added after the column, so it draws above it in the top end corner of the
        // frame.
        vipBadge = new TextView(context);
        vipBadge.setText("VIP");
        vipBadge.setTextColor(Color.WHITE);
        vipBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        vipBadge.setBackgroundColor(getResources().getColor(R.color.vip_selected_color));
        int pad = DensityUtil.dpToPx(2f);
        vipBadge.setPadding(pad * 2, pad, pad * 2, pad);
        addView(vipBadge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        // Editor previews skip the typeface helper and the VIP and free-use checks.
        if (!isInEditMode()) {
            TypefaceHelper.applyBold(timeText);
            refreshStyle();
        }
        setOnClickListener(this);
    }

    /** Shows the elapsed recording time, e.g. "01:23". */
    public void setRecordTime(String time) {
        // A null or empty time is treated as the end of recording.
        if (TextUtils.isEmpty(time)) {
            reset();
            return;
        }
        timeText.setText(time);
        timeText.setVisibility(VISIBLE);
        // While recording, the icon changes and the badge is hidden.
        recordIcon.setImageResource(R.drawable.cut_over);
        vipBadge.setVisibility(GONE);
    }

    /** Back to the idle record button. */
    public void reset() {
        // The label must be hidden before refreshStyle runs, because refreshStyle reads that
        // visibility to decide the badge.
        timeText.setText("");
        timeText.setVisibility(GONE);
        recordIcon.setImageResource(R.drawable.record);
        refreshStyle();
    }

    /** Shows the VIP badge unless the user has VIP or a free recording left. */
    public void refreshStyle() {
        boolean recording = timeText.getVisibility() == VISIBLE;
        // The badge is hidden while recording, when VipChecker grants access, or when
        // FrequencyManager allows free use for the id passed here.
        boolean free = VipChecker.hasVipAccess() || FrequencyManager.getInstance().canShowWithFreeUse(111, false);
        vipBadge.setVisibility(recording || free ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Limits the broadcast to this app's package, so only its own receivers get it.
        intent.setPackage(getContext().getPackageName());
        // State 1 from RecordIntentSender selects the start action, and any other state selects
        // stop. The choice comes from the sender, not from what this view is showing.
        if (RecordIntentSender.getState() == 1) {
            intent.setAction("com.recorder.capture.videoeditor.gamelive.START_SCREEN_RECORDING");
        } else {
            intent.setAction("com.recorder.capture.videoeditor.gamelive.ACTION_STOP_SCREEN_RECORDING");
        }
        // Tags the broadcast with this view's entrance value.
        intent.putExtra("EX_FM", ENTRANCE_LIST);
        getContext().sendBroadcast(intent);
    }
}
