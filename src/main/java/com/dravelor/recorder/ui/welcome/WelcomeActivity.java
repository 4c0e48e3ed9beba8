/*
 * Shows a full-screen, two-page welcome guide in a ViewPager and closes itself when the user is
 * done. The Next button and the pager's page listener share currentPage: the listener updates it
 * on every page change, and the click handler reads it to choose between advancing from page 0 and
 * finishing on page 1. Skip finishes from either page. The first-guide setting is cleared and
 * statistics events are sent as soon as the activity is created, before the user taps anything.
 */
package com.dravelor.recorder.ui.welcome;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravelor.recorder.R;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.utils.LanguageUtil;
import com.dravelor.recorder.utils.TypefaceHelper;

public class WelcomeActivity extends FragmentActivity {

    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    @BindView(R.id.point_1)
    View mPoint1;
    @BindView(R.id.point_2)
    View mPoint2;
    @BindView(R.id.tv_skip)
    TextView mSkipText;
    @BindView(R.id.btn_next)
    Button mNextBtn;

    /**
     * Index of the page on screen, 0 or 1. onPageSelected keeps it in step with swipes, so Next
     * acts on the page actually shown.
     */
    private int currentPage =0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by LanguageUtil becomes this activity's base context, so resources
        // the activity loads, including the guide's strings, are resolved through it.
        super.attachBaseContext(LanguageUtil.applyLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced only below API 26; on newer versions the requested orientation is
        // left untouched.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        // Binding must follow setContentView, because the generated binding looks up the pager,
        // dots and buttons in the inflated layout and throws if a required one is absent.
        ButterKnife.bind(this);
        mViewPager.setAdapter(new WelcomePagerAdapter(getSupportFragmentManager()));
        mViewPager.addOnPageChangeListener(pageChangeListener);
        AppSettings.setFirstGuide(false);
        TypefaceHelper.applyBold(mNextBtn);
        TypefaceHelper.applyDefault(mSkipText);
        StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "guide_1001");
        StatisticsReporter.reportGrowing("guideshow");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick({R.id.tv_skip,R.id.btn_next})
    void onViewClick(View view) {
        switch (view.getId()){
            case R.id.tv_skip:
                StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "guide_1042");
                finish();
                break;
            case R.id.btn_next:
                if(currentPage == 0){
                    StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "guide_1012");
                    // Pre-increment moves currentPage from 0 to 1 before it is passed, so the
                    // pager shows page 1; onPageSelected then sets the same value again.
                    mViewPager.setCurrentItem(++currentPage);
                } else {
                    StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "guide_1032");
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Although it is declared after onCreate, this field is set during construction, so it is
     * non-null when onCreate registers it.
     */
    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Page 0 gets the white first dot and the Next label. Any other page, which with two
            // pages means page 1, gets the white second dot and the Start label.
            currentPage = i;
            if(currentPage == 0){
                mPoint1.setBackground(getResources().getDrawable(R.drawable.shape_circle_white));
                mPoint2.setBackground(getResources().getDrawable(R.drawable.shape_circle_grey));
                mNextBtn.setText(R.string.next);
            } else {
                mPoint2.setBackground(getResources().getDrawable(R.drawable.shape_circle_white));
                mPoint1.setBackground(getResources().getDrawable(R.drawable.shape_circle_grey));
                mNextBtn.setText(R.string.start);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private class WelcomePagerAdapter extends FragmentPagerAdapter {

        public WelcomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 builds the first guide page. Every other position, which is only 1 here
            // since getCount is 2, builds the second.
            return position == 0 ? WelcomeGuideFirstFragment.newInstance() : WelcomeGuideSecondFragment.newInstance();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
