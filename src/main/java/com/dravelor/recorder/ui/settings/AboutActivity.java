/*
 * Shows the app's about screen. onCreate builds and wires the views in setupViews, fills the title
 * and version text in bindData, then makes the status bar transparent with dark icons. The
 * activity is itself the click listener for the back, ad and privacy views. The ad and privacy
 * views open web pages, and in debug mode the privacy view also writes a test timing value into
 * SettingsStore. Any other click closes the screen.
 */
package com.dravelor.recorder.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.gyf.barlibrary.ImmersionBar;
import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.startup.SdkManager.TestConfig;
import com.dravelor.recorder.tracker.EventReporter;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.utils.AppUtils;
import com.dravelor.recorder.utils.TypefaceHelper;

public class AboutActivity extends XActivity implements View.OnClickListener {

    /**
     * These are assigned in setupViews. The back button and the title are looked up inside the top
     * bar layout, not the activity root, so the top bar must be found first.
     */
    private RelativeLayout topBar;
    private ImageView backButton;
    private TextView titleText;
    private TextView versionText;
    private TextView adButton;
    private TextView privacyButton;
    private TextView nameText;
    private TextView copyrightText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupViews must run before bindData, since bindData writes to titleText and versionText,
        // which are assigned only in setupViews.
        setupViews(savedInstanceState);
        bindData(savedInstanceState);
        ImmersionBar.with(this).transparentStatusBar()
                .statusBarDarkFont(true).init();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is reported to the GrowingIO agent before the view id is dispatched.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.about_ad:
                AppUtils.openUrl(this, "https://m.facebook.com/ads/audience_network/");
                break;
            case R.id.about_privacy:
                AppUtils.openUrl(this, "http://privacy.example/policy");
                // Debug builds: read a test value in minutes and store it in milliseconds.
                if(TestConfig.isDebugMode()) {
                    String prop = TestConfig.getTestProp("s_r_t");
                    long pro = 0;
                    try {
                        // A missing or non-numeric value makes parseInt throw. The empty catch
                        // then leaves pro at 0, so 0 is stored.
                        pro = Integer.parseInt(prop);
                    } catch (Exception e) {}
                    // For a value of 5 this gives 5 * 60 * 1000 = 300000. The product is computed
                    // as a long because pro is a long.
                    long prop2 = pro * 60 * 1000;
                    SettingsStore.getInstance().put("C_S_R_T", prop2);
                }
                break;
            // Only the back, ad and privacy views get this listener, so the default case handles
            // the back button.
            default:
                finish();
                break;
        }
    }

    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);

        topBar = findViewById(R.id.about_top);
        backButton = topBar.findViewById(R.id.top_bar_back);
        titleText = topBar.findViewById(R.id.top_bar_name);
        versionText = findViewById(R.id.about_version);
        adButton = findViewById(R.id.about_ad);
        privacyButton = findViewById(R.id.about_privacy);
        nameText = findViewById(R.id.about_name);
        copyrightText = findViewById(R.id.tv_copyright);

        topBar.setBackgroundResource(R.color.top_panel_bg);
        backButton.setImageResource(R.drawable.icon_back);
        titleText.setTextColor(getResources().getColor(R.color.title_color));

        backButton.setOnClickListener(this);
        adButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);
        TypefaceHelper.applyDefault(titleText, nameText, versionText, privacyButton, adButton, copyrightText);
    }


    protected void bindData(Bundle savedInstanceState) {
        titleText.setText(getString(R.string.about));
        versionText.setText(EventReporter.getVersionName(this));
    }



}
