/*
 * Full-screen, dialog-style activity that asks the user to rate the app in the store, with key
 * words of its title and description drawn in a highlight colour. It can only be left through its
 * two controls, because back is ignored. The main button opens the store page, schedules a
 * rate-animation screen three seconds later and records a timestamp. The close icon only reports
 * its event. Both paths send analytics and finish the activity.
 */
package com.dravelor.recorder.ui.rate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.ui.GpRateAnimActivity;
import com.dravelor.recorder.ui.RateActivity;

public class HighRatingObtainVipDialogActivity extends XActivity
        implements View.OnClickListener {

    private int funPageType;

    /**
     * NEW_TASK lets callers start this from a context that is not an activity, such as the
     * application context.
     */
    public static void start(Context context, int pageType) {
        Intent intent = new Intent(context, HighRatingObtainVipDialogActivity.class);
        intent.putExtra("key_fun_page_type", pageType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps this window out of screenshots and screen recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.dialog_high_rating_obtain_vip);

        // A missing extra leaves funPageType at -1.
        loadFunPageType();

        initViews();

        StatisticsReporter.reportGrowing("luckyPopShow");
    }

    /**
     * Back is swallowed, so the close icon and the main button are the only ways out.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    private void loadFunPageType() {
        funPageType = getIntent().getIntExtra("key_fun_page_type", -1);
    }

    private void initViews() {
        View ivClose = findViewById(R.id.img_dialog_obtain_vip_close);
        TextView tvTitle = (TextView) findViewById(R.id.tv_dialog_obtain_vip_title);
        TextView tvDescribe = (TextView) findViewById(R.id.tv_dialog_obtain_vip_describe);
        View tvButton = findViewById(R.id.tv_dialog_obtain_vip_button);

        highlightTexts(tvTitle, tvDescribe);

        ivClose.setOnClickListener(this);
        tvButton.setOnClickListener(this);
    }

    private void highlightTexts(TextView tvTitle, TextView tvDescribe) {
        String keyTitle = getResources().getString(R.string.title_free);
        // The span start comes from searching the full title for the key word. That word must
        // occur in the title, because indexOf returns -1 otherwise and setSpan rejects a negative
        // start.
        int startIndex = getResources().getString(R.string.rate_obtain_vip_title).indexOf(keyTitle);
        SpannableStringBuilder sb = new SpannableStringBuilder(
                getResources().getString(R.string.rate_obtain_vip_title));
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FFFF5DA9"));
        // EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either edge of
        // the span.
        sb.setSpan(span, startIndex, startIndex + keyTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTitle.setText(sb);

        String text = getResources().getString(R.string.rate_obtain_vip_describe);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        String key1 = getResources().getString(R.string.describe_high_rating);
        // The description uses the same lookup for two key phrases, and each span covers only the
        // first occurrence of its phrase.
        int startIndex1 = text.indexOf(key1);
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#FFFF5DA9"));
        spannableStringBuilder.setSpan(colorSpan1, startIndex1, startIndex1 + key1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String key2 = getResources().getString(R.string.describe_vip);
        int startIndex2 = text.indexOf(key2);
        // Each phrase needs its own span object, because calling setSpan again with the same
        // instance moves it rather than adding a second one.
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#FFFF5DA9"));
        spannableStringBuilder.setSpan(colorSpan2, startIndex2, startIndex2 + key2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvDescribe.setText(spannableStringBuilder);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_dialog_obtain_vip_button:
                RateActivity.openStorePage(AppContext.getPackageName());
                // The rate-animation screen is launched on a 3000 ms delay, so it runs after
                // finish below has already been called.
                ThreadPool.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GpRateAnimActivity.launch(2);
                    }
                }, 3000);
                AppSettings.recordKeyTimestamp();
                StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder",
                        "guide_VIP_102_1");
                StatisticsReporter.reportGrowing("luckyPopYes");
                StatisticsReporter.reportGrowing("luckyPopUnlock");
                finish();
                break;
            // Closing reports its own event and finishes without opening the store or recording
            // the timestamp.
            case R.id.img_dialog_obtain_vip_close:
                StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder",
                        "guide_VIP_101_2");
                StatisticsReporter.reportGrowing("luckyPopClose");
                finish();
                break;

            default:
                break;
        }
    }

}
