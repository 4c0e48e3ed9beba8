/*
 * Builds the settings screen and keeps its SettingsItem rows in step with choices made in their
 * dialogs. onCreateView registers the fragment on EventBus and inflates the layout. initViews
 * gives every row in the three setting containers a reference to this fragment and installs a
 * scroll listener that posts ScrollDirectionEvent once the user has scrolled past the touch slop.
 * TimedMessageEvent posts from the radio rows name a setting type and the chosen text, and
 * updateDialogSurface writes that text to the matching row and dismisses or refreshes its dialog.
 * tabVisible is shared by the scroll listener and the TabStateEvent subscriber.
 */
package com.dravelor.recorder.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.RecordApplication;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.event.CloseSettingEvent;
import com.dravelor.recorder.event.ScrollDirectionEvent;
import com.dravelor.recorder.event.TabStateEvent;
import com.dravelor.recorder.notification.RecordNotification;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.vip.SubscribeNavigator;
import com.dravelor.recorder.ui.main.VideoFolderLoader;
import com.dravelor.recorder.utils.LanguageUtil;
import com.dravelor.recorder.utils.TypefaceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Instrumented
public class SettingsFragment extends Fragment {
    private LinearLayout rootView;
    private LinearLayout videoSettingsContainer;
    private LinearLayout controlSettingsContainer;
    private LinearLayout otherSettingsContainer;
    private TextView videoTitle;
    private TextView controlTitle;
    private TextView otherTitle;
    private int scrollDelta;
    private boolean tabVisible = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The isRegistered check avoids a second registration when the view is created again while
        // the fragment still exists, since unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        rootView = (LinearLayout) inflater.inflate(R.layout.layout_settings, container, false);
        initViews();
        StatisticsReporter.reportGrowing("settingshow");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeSettingDialog(CloseSettingEvent event) {
        // While the fragment is attached, the resolution dialog is dismissed before the pending
        // promo for 104 is shown. A CloseSettingEvent arriving after detach is ignored.
        if (getActivity() != null) {
            ((SettingsItem) videoSettingsContainer.findViewById(R.id.item_video_resolution)).dismissSettingsDialog();
            SubscribeNavigator.showPendingPromo(getActivity(), 104);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDialogSurface(TimedMessageEvent event) {
        // The event's duration field carries the setting type and its message carries the chosen
        // text, as SettingDlgRadioItem builds it.
        int type = event.getDuration();
        String value = event.getMessage();

        switch (type) {
            case 1:
                ((SettingsItem) videoSettingsContainer.findViewById(R.id.item_video_quality)).setValue(value);
                ((SettingsItem) videoSettingsContainer.findViewById(R.id.item_video_quality)).dismissSettingsDialog();
                break;
            case 2:
                ((SettingsItem) videoSettingsContainer.findViewById(R.id.item_video_fps)).setValue(value);
                ((SettingsItem) videoSettingsContainer.findViewById(R.id.item_video_fps)).dismissSettingsDialog();
                break;
            case 0:
                ((SettingsItem) videoSettingsContainer.findViewById(R.id.item_video_resolution)).setValue(value);
                ((SettingsItem) videoSettingsContainer.findViewById(R.id.item_video_resolution)).refreshSettingsDialog();
                break;
            case 3:
                ((SettingsItem) videoSettingsContainer.findViewById(R.id.item_video_orientation)).setValue(value);
                ((SettingsItem) videoSettingsContainer.findViewById(R.id.item_video_orientation)).dismissSettingsDialog();
                break;

            case 4:
                ((SettingsItem) controlSettingsContainer.findViewById(R.id.item_count_down)).setValue(value);
                ((SettingsItem) controlSettingsContainer.findViewById(R.id.item_count_down)).dismissSettingsDialog();
                break;

            case 5:
                ((SettingsItem) controlSettingsContainer.findViewById(R.id.item_stop_recording)).setValue
                        (value);
                break;

            case 6:
                // A language change shows the name as the row's description rather than its value.
                // It then reloads the video folder and stores the language, applying it to both
                // the app context and the application. Finally it cancels and shows the recording
                // notification again and finishes the hosting activity.
                SettingsItem item = (SettingsItem) otherSettingsContainer.findViewById(R.id.item_language);
                item.setDesc(value);
                item.dismissSettingsDialog();
                VideoFolderLoader.reload();
                LanguageUtil.setLanguage(value);
                LanguageUtil.applyLanguage(AppContext.getAppContext());
                LanguageUtil.applyLanguage(RecordApplication.getInstance());
                RecordNotification.getInstance().cancel();
                RecordNotification.getInstance().show();
                FragmentActivity at = getActivity();
                if (at != null) {
                    at.finish();
                }
                LanguageUtil.postLanguageEvent(getActivity());
                break;

        }
    }

    private void initViews() {
        NestedScrollView scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollView_setting);
        videoSettingsContainer = (LinearLayout) rootView.findViewById(R.id.video_settings_items);
        controlSettingsContainer = (LinearLayout) rootView.findViewById(R.id.control_settings_items);
        otherSettingsContainer = (LinearLayout) rootView.findViewById(R.id.other_settings_items);

        videoTitle = (TextView) rootView.findViewById(R.id.tv_title_video_setting);
        controlTitle = (TextView) rootView.findViewById(R.id.tv_title_control_setting);
        otherTitle = (TextView) rootView.findViewById(R.id.tv_title_other_setting);
        TypefaceHelper.applyBold(videoTitle, controlTitle, otherTitle);

        bindFragmentContext(videoSettingsContainer);
        bindFragmentContext(controlSettingsContainer);
        bindFragmentContext(otherSettingsContainer);
        // ViewConfiguration needs the activity, so initViews must run while the fragment is
        // attached, as it does when called from onCreateView.
        final ViewConfiguration config = ViewConfiguration.get(getActivity());
        // Accumulate scroll distance and post a show/hide event once it passes the touch slop.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The checks run before this callback's dy is added, so the event fires on the
                // callback after the total passes the slop. With a slop of 8 and the tab visible,
                // scrolling down 5 and then 5 makes scrollDelta 10. The next callback then posts a
                // hide event (false), resets scrollDelta to 0 and sets tabVisible false.
                int dy = scrollY - oldScrollY;
                if (scrollDelta < -config.getScaledTouchSlop() && !tabVisible) {
                    EventBus.getDefault().post(new ScrollDirectionEvent(true));
                    scrollDelta = 0;
                    tabVisible = true;

                } else if (scrollDelta > config.getScaledTouchSlop() && tabVisible) {
                    EventBus.getDefault().post(new ScrollDirectionEvent(false));
                    scrollDelta = 0;
                    tabVisible = false;

                }
                // Only movement toward a change is counted: down while the tab is visible, up
                // while it is hidden. Movement the other way is ignored rather than subtracted, so
                // a reversal does not reset scrollDelta.
                if ((dy > 0 && tabVisible) || (dy < 0 && !tabVisible)) {
                    scrollDelta += dy;
                }

            }
        });

    }

    private void bindFragmentContext(LinearLayout layout) {
        // Every child of the container must be a SettingsItem, since each one is cast before it is
        // given this fragment.
        if (layout.getChildCount() == 0)
            return;
        for (int i = 0; i < layout.getChildCount(); i++) {
            final SettingsItem item = (SettingsItem) layout.getChildAt(i);
            item.setFragmentContext(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabStateEvent(TabStateEvent event) {
        // Keeps the scroll listener in step with tab visibility changed elsewhere. scrollDelta
        // keeps its current total.
        tabVisible = event.isVisible();
    }

    /**
     * This and the following lifecycle overrides call super and then report the same event to the
     * GrowingIO agent.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

}
