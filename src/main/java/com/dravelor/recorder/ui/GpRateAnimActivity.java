/*
 * Shows a full-window store-rating animation that closes itself. launch starts it from the
 * application context with an origin code, initViews picks the title from that code and plays a
 * Lottie animation, and the screen finishes when the animation ends or when the root, the title or
 * the animation is tapped. Both ways out go through closeActivity.
 */
package com.dravelor.recorder.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.utils.DensityUtil;

public class GpRateAnimActivity extends XActivity implements View.OnClickListener {

    private static final String KEY_FROM = "KEY_FROM";

    public static void launch(int from) {
        Context context = AppContext.getAppContext();
        Intent intent = new Intent(context, GpRateAnimActivity.class);
        // NEW_TASK is needed because the application context is not an Activity; REORDER_TO_FRONT
        // brings an existing instance forward instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(KEY_FROM, from);
        AppContext.getAppContext().startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window's content out of screenshots and screen recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_gp_rate_dialog);
        initViews();
    }

    private void initViews() {
        View rootView = findViewById(R.id.rl_gp_page);
        TextView gp = (TextView) findViewById(R.id.tv_gp_rate);
        View gpAnimBg = findViewById(R.id.rl_gp_dialog_bg);
        LottieAnimationView lottieAnimationView = (LottieAnimationView) findViewById(R.id.lottie_gp);
        // A missing extra falls back to 1; values other than 1 and 2 keep the layout's own title
        // text.
        int from = getIntent().getIntExtra(KEY_FROM, 1);
        switch (from) {
            case 1:
                gp.setText(R.string.gp_rate_normal_title);
                break;
            case 2:
                gp.setText(R.string.gp_rate_obtain_vip_title);
                break;
        }
        // Ending the animation closes the screen, so the animation's length sets how long the page
        // stays up.
        lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                closeActivity();
            }
        });
        lottieAnimationView.playAnimation();
        // The background box is fixed at 360 by 238 dp, converted to pixels for the device's
        // density.
        ViewGroup.LayoutParams layoutParams = gpAnimBg.getLayoutParams();
        layoutParams.height = DensityUtil.dpToPx(238.0F);
        layoutParams.width = DensityUtil.dpToPx(360.0F);
        gpAnimBg.setLayoutParams(layoutParams);

        rootView.setOnClickListener(this);
        gp.setOnClickListener(this);
        lottieAnimationView.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        closeActivity();
    }

    private void closeActivity() {
        finish();
    }
}
