/*
 * Shows a two-step rating screen: a star bar first, then, for low ratings, a feedback form whose
 * text is sent by mail. onCreate picks one of two layouts from RateManager's matched index, binds
 * the views, reads the statistics type passed in by launch, and setupViews styles the screen and
 * wires the listeners. Each rating change is reported with that statistics type; a rating above 4
 * opens the app's store page and closes, and anything lower swaps the rating frame for the
 * feedback form. The static isForeground flag follows onResume and onPause.
 */
package com.dravelor.recorder.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.display.AppConfig;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.logging.LogHelper;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.startup.SdkManager;
import com.dravelor.recorder.utils.FeedbackUtils;
import com.dravelor.recorder.utils.LanguageUtil;
import com.dravelor.recorder.utils.RateManager;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.widget.CenteredImageSpan;

public class GameUserRateActivity extends Activity {

    @BindView(R.id.ratingbar_game_user)
    RatingBar mRatingBar;

    /**
     * Container of the rating step; hidden once a rating of 4 or less is given.
     */
    @BindView(R.id.fl_rate_root)
    FrameLayout mFlRating;


    /**
     * Feedback form, made visible in place of mFlRating after a rating of 4 or less.
     */
    @BindView(R.id.ll_submit_game_user)
    LinearLayout mLlSubmit;

    @BindView(R.id.tv_rating_game_user_first_title)
    TextView mTvRatingFirstTitle;

    @BindView(R.id.tv_rating_game_user_sub_title)
    TextView mTvRatingSubTitle;


    @BindView(R.id.tv_feedback_game_user_title)
    TextView mTvFeedbackTitle;

    @BindView(R.id.tv_feedback_game_user_number)
    TextView mTvFeedbackNumber;

    @BindView(R.id.tv_feedback_game_user_later)
    TextView mTvFeedbackLater;

    @BindView(R.id.tv_feedback_game_user_submit)
    TextView mTvFeedbackSubmit;


    @BindView(R.id.et_feedback_game_user)
    EditText mEtFeedback;

    @BindView(R.id.iv_rate_game_user_banner_top)
    ImageView mIvRateBannerTop;

    @BindView(R.id.iv_rate_game_user_bg)
    ImageView mIvRateBannerBg;

    @BindView(R.id.iv_submit_game_user_banner)
    ImageView mIvSubmitBanner;

    /**
     * Static so other code can read it without an instance; set true in onResume and false in
     * onPause.
     */
    public static boolean isForeground = false;
    private Unbinder unbinder;
    /**
     * Source tag carried in the launch intent under STATISTICS_TYPE_KEY and embedded in every
     * rating event name.
     */
    private String  statisticsType;

    @Override
    protected void attachBaseContext(Context newBase) {
        newBase = LanguageUtil.applyLocale(newBase);
        super.attachBaseContext(newBase);
    }

    public static void start(Context context, String statisticstype) {
        launch(context, statisticstype);
    }

    public static void launch(Context context, String statisticstype) {
        Intent intent = new Intent(context, GameUserRateActivity.class);
        intent.putExtra("STATISTICS_TYPE_KEY", statisticstype);
        // NEW_TASK lets a non-Activity context, such as the application context, start this
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Only an Activity can override its pending transition, so other contexts open the screen
        // with the default animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.rate_pop_enter, R.anim.rate_pop_exit);
        }
    }

    /**
     * Index from RateManager.findMatchedGameIndex(); 0 and 1 get their own colours and images in
     * setupViews, while other values keep the layout's own look.
     */
    private int rateStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before setContentView, since it chooses the layout, and before setupViews,
        // which reads it again.
        rateStyle = RateManager.findMatchedGameIndex();
        if (rateStyle == 0) {
            setContentView(R.layout.activity_rate_game_user_fornite);
        } else {
            setContentView(R.layout.activity_rate_game_user_new);
        }
        // Binding has to follow setContentView so the annotated fields find their views; the
        // returned Unbinder is released in onDestroy.
        unbinder = ButterKnife.bind(this);
        statisticsType = getIntent().getStringExtra("STATISTICS_TYPE_KEY");
        setupViews();
    }


    @Override
    public void finish() {
        super.finish();
        // Applying the transition after finish gives the exit the same pop animation that launch
        // uses on entry.
        overridePendingTransition(R.anim.rate_pop_enter, R.anim.rate_pop_exit);
    }


    private void setupViews() {
        mEtFeedback.setTypeface(TypefaceHelper.defaultTypeface);

        TypefaceHelper.applyBold(mTvRatingFirstTitle, mTvFeedbackTitle, mTvFeedbackSubmit);
        TypefaceHelper.applyDefault(mTvRatingSubTitle, mTvFeedbackNumber, mTvFeedbackLater);

        if (rateStyle == 0) {
            mTvRatingFirstTitle.setTextColor(Color.WHITE);
            mTvRatingSubTitle.setTextColor(Color.WHITE);
            mIvRateBannerTop.setImageResource(R.drawable.rate_fornite_bg_top);
            mIvRateBannerBg.setImageResource(R.drawable.rate_fornite_bg);
            mIvSubmitBanner.setImageResource(R.drawable.banner_feedback_fornite);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIvRateBannerTop.getLayoutParams();
            // Style 0 lifts the top banner 234 dp above the bottom edge of its FrameLayout.
            params.setMargins(0, 0, 0, DensityUtil.dpToPx(234.0F));
            mIvRateBannerTop.setLayoutParams(params);
        } else if (rateStyle == 1) {
            mTvRatingFirstTitle.setTextColor(getResources().getColor(R.color.color_ff1c1c1c));
            mTvRatingSubTitle.setTextColor(getResources().getColor(R.color.color_ff1c1c1c));
            mIvRateBannerTop.setImageResource(R.drawable.rate_pubg_bg_top);
            mIvRateBannerBg.setImageResource(R.drawable.rate_pubg_bg);
            mIvSubmitBanner.setImageResource(R.drawable.banner_feedback_pubg);
        } else if (rateStyle != 2 && rateStyle == 3) {
            //nothing
        }


        // The subtitle is the two strings joined, with the star drawable drawn over the first
        // character of the second string.
        String sub_title_one = AppContext.getAppContext().getString(R.string.rate_game_user_sub_title_one);
        String sub_title_two = AppContext.getAppContext().getString(R.string.rate_game_user_sub_title_two);
        SpannableString spannableString;
        try {
            spannableString = new SpannableString(sub_title_one + sub_title_two);
            // Example: if sub_title_one is 12 characters long, the span covers index 12 to 13, so
            // the image replaces that single character.
            Drawable d = AppContext.getAppContext().getResources().getDrawable(R.drawable.rate_pubg_bg_content_stars);
            // A span draws its drawable within the drawable's bounds, so they are set to the
            // drawable's minimum size.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            //这里垂直对齐的字符串索引包含起来就行了
            spannableString.setSpan(new CenteredImageSpan(d), sub_title_one.length(), sub_title_one.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            // If loading the drawable or building the span throws, the plain text " stars" is
            // placed between the two parts instead.
            spannableString = new SpannableString(sub_title_one + " stars" + sub_title_two);
        }
        mTvRatingSubTitle.setText(spannableString);

        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            @Instrumented
            public void onRatingChanged(
                    RatingBar ratingBar, float rating,
                    boolean fromUser
            ) {
                VdsAgent.onRatingChanged(this, ratingBar, rating, fromUser);
                // The event name joins the statistics type, a literal 2 and the whole-star rating;
                // for example type "home" with rating 3.0 gives "guide_rate_es_home2_3".
                StatisticsReporter.reportVideoEdit(
                        "screenrecorder",
                        "screenrecorder",
                        "guide_rate_es_" + statisticsType + "2" + "_" + (int) rating
                );
                // Only ratings above 4.0, such as 5, go to the store; 4.0 and below switch to the
                // feedback form and keep the screen open.
                if (rating > 4.0f) {
                    //前往应用商店
                    AppSettings.markRetadShown();
                    openStorePage(AppContext.getAppPackageName());

                    finish();
                } else {
                    mFlRating.setVisibility(View.GONE);
                    mLlSubmit.setVisibility(View.VISIBLE);
                }
            }
        });
        mEtFeedback.addTextChangedListener(feedbackWatcher);

    }

    /**
     * Only afterTextChanged does work: it refreshes the character counter from the full current
     * text.
     */
    TextWatcher feedbackWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(
                CharSequence s, int start, int count,
                int after
        ) {

        }

        @Override
        public void onTextChanged(
                CharSequence s, int start, int before,
                int count
        ) {
        }


        @Override
        public void afterTextChanged(final Editable s) {
            int currentcharLength = s.toString().length();
            // For example 37 typed characters show "37/1000".
            mTvFeedbackNumber.setText(currentcharLength + "/" + "1000");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The listener is removed before unbind, because unbind sets mEtFeedback to null.
        if (mEtFeedback != null) {
            mEtFeedback.removeTextChangedListener(feedbackWatcher);
            mEtFeedback.clearFocus();
        }
        // The binding throws IllegalStateException if unbind is called a second time.
        unbinder.unbind();
    }


    @OnClick({R.id.tv_feedback_game_user_later, R.id.tv_feedback_game_user_submit})
    public void onViewClicked(View view) {
        // Both footer buttons share this handler and are told apart by view id.
        switch (view.getId()) {
            case R.id.tv_feedback_game_user_later:
                finish();
                break;
            case R.id.tv_feedback_game_user_submit:
                sendFeedbackEmail();
                // The screen closes whether or not a mail app was found, since sendFeedbackEmail
                // catches its own errors.
                finish();
                break;
        }
    }


    private void sendFeedbackEmail() {
        // The subject is the feedback_for_app string; the body is the typed text, six line breaks,
        // then device info from FeedbackUtils, and an empty text is sent as is.
        String appname = AppContext.getAppContext().getString(R.string.feedback_for_app);
        String text = mEtFeedback.getText().toString() + "\n\n\n\n\n\n" + FeedbackUtils.getDeviceInfo(AppContext.getAppContext());
        String uriText = "mailto:"
                + FeedbackUtils.FEEDBACK_EMAIL;
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, appname);
        Uri uri = Uri.parse(uriText);

        // The intent that is started is ACTION_SENDTO with a mailto: URI addressed to
        // FeedbackUtils.FEEDBACK_EMAIL, so it goes to apps that handle mailto links.
        emailIntent.setAction(Intent.ACTION_SENDTO);
        emailIntent.setData(uri);

        try {
            // Started from the application context, which is why NEW_TASK was added above.
            AppContext.getAppContext().startActivity(emailIntent);
        } catch (Exception e) {
            // A failure to start, such as no matching app, is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Tries the store app first through a market URI, then the store's web page in any app that
     * can view it, and shows a toast if neither opens. It is static and starts from the
     * application context, so each intent carries NEW_TASK.
     */
    public static void openStorePage(String packageName) {
        Intent intent = new Intent();
        try {
            intent.setAction(Intent.ACTION_VIEW);
            String url = "market://details?id=" + packageName;
            intent.setData(Uri.parse(url));
            // Pinning the package sends the market URI only to that store app; if it is absent or
            // refuses, the catch below takes over.
            intent.setPackage("com.android.vending");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getAppContext().startActivity(intent);
            if (AppConfig.isDebugEnabled() || SdkManager.TestConfig.isDebugMode()) {
                LogHelper.debug("RATE", "go to gp: " + url);
            }
        } catch (ActivityNotFoundException | SecurityException e) {
            // A fresh intent drops the package restriction and the market URI before trying the
            // web address.
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            String url = "https://play.google.com/store/apps/details?id=" + packageName;
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                AppContext.getAppContext().startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException e1) {
                Toast toast = Toast.makeText(AppContext.getAppContext(), "sorry,your mobile can't be supported", Toast.LENGTH_LONG);
                toast.show();
                VdsAgent.showToast(toast);
            }
            // Logged whether or not the web page actually opened.
            if (AppConfig.isDebugEnabled() || SdkManager.TestConfig.isDebugMode()) {
                LogHelper.debug("RATE", "go to gp: " + url);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
    }
}
