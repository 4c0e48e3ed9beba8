/*
 * Shows a fixed grid of eight editing tools, each with an icon and a localized title, and handles
 * taps on them. The constructor fills the list and registers the adapter itself as the click
 * listener. convert draws each row, shows a VIP badge on some tools depending on VIP access and
 * free-use checks, and reports a "showed" event. onItemClick launches the tool for the tapped
 * position and reports a "clicked" event. Binding identifies each tool by its title, while clicks
 * identify it by its position.
 */
package com.dravelor.recorder.adapter2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.base.AdapterListeners;
import com.dravelor.recorder.base.BaseViewHolder;
import com.dravelor.recorder.bean.ToolAdapterItemInfo;
import com.dravelor.recorder.frequency.FrequencyManager;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.ui.gallery.GalleryActivity;
import com.dravelor.recorder.vip.VipChecker;
import com.dravelor.recorder.webShare.WebShareActivity;

import java.util.ArrayList;
import java.util.List;

public class ToolAdapter extends AdapterListeners<ToolAdapterItemInfo, BaseViewHolder> implements AdapterListeners.OnItemClickListener2 {
    /**
     * The activity used to launch screens; taps are ignored while it is null or finishing.
     */
    private Activity mActivity;

    public ToolAdapter(Activity activity) {
        // Every tool uses this single row layout, so there is only one view type.
        super(R.layout.item_tool_layout);
        this.mActivity = activity;
        // The data is filled during construction, so all eight tools are present as soon as the
        // adapter is attached.
        buildToolItems();
        // The adapter registers itself, so onItemClick below receives the taps for every row.
        setOnItemClickListener(this);
    }

    /**
     * Order matters: onItemClick switches on positions 0 to 7, so inserting or reordering an entry
     * here moves every later tile onto another tool's action. Titles come from string resources,
     * and convert and trackToolShown match rows against the same resources.
     */
    private void buildToolItems() {
        List<ToolAdapterItemInfo> itemList = new ArrayList<>();
        itemList.add(
                new ToolAdapterItemInfo(
                        R.drawable.tool_video_editor,
                        AppContext.getAppContext().getString(R.string.tools_video_editor)
                )
        );
        itemList.add(
                new ToolAdapterItemInfo(
                        R.drawable.tool_trim_video,
                        AppContext.getAppContext().getString(R.string.tools_trim_video)
                )
        );
        itemList.add(
                new ToolAdapterItemInfo(
                        R.drawable.tool_merge_video,
                        AppContext.getAppContext().getString(R.string.tools_merge_video)
                )
        );
        itemList.add(
                new ToolAdapterItemInfo(
                        R.drawable.tool_add_music,
                        AppContext.getAppContext().getString(R.string.tools_add_music)
                )
        );
        itemList.add(
                new ToolAdapterItemInfo(
                        R.drawable.tool_remove_middle,
                        AppContext.getAppContext().getString(R.string.tools_remove_middle)
                )
        );
        itemList.add(
                new ToolAdapterItemInfo(
                        R.drawable.tool_magic_effects,
                        AppContext.getAppContext().getString(R.string.tools_magic_effects)
                )
        );
        itemList.add(
                new ToolAdapterItemInfo(
                        R.drawable.tool_photo_editor,
                        AppContext.getAppContext().getString(R.string.tools_photo_editor)
                )
        );
        itemList.add(
                new ToolAdapterItemInfo(
                        R.drawable.tool_wifi_transfer,
                        AppContext.getAppContext().getString(R.string.tools_wifi_transfer)
                )
        );
        // Replaces the adapter's data with these eight entries.
        setNewData(itemList);
    }

    @Override
    protected void convert(BaseViewHolder helper, ToolAdapterItemInfo item) {
        helper.setImageResource(R.id.image, item.getImage());
        TextView textView = helper.getView(R.id.text);
        // Rows are matched by this title against string resources below, so it must be the same
        // localized text that buildToolItems set.
        String title = item.getTitle();
        textView.setText(title);
        View vipFlag = helper.getView(R.id.iv_vip_icon);
        // The badge shows in three cases: trim video, when the user lacks VIP access and free-use
        // check 103 returns false; magic effects, under the same VIP condition with check 107; add
        // music, whenever check 114 returns false, since that branch sits outside the VIP check.
        // Every other tool hides the badge.
        if (
                !VipChecker.hasVipAccess() && (
                        (
                                TextUtils.equals(title, context.getString(R.string.tools_trim_video)) &&
                                        !FrequencyManager.getInstance().canShowWithFreeUse(103, false)
                        ) ||
                                (
                                        TextUtils.equals(title, context.getString(R.string.tools_magic_effects)) &&
                                                !FrequencyManager.getInstance().canShowWithFreeUse(107, false)
                                )
                ) ||
                        (
                                TextUtils.equals(title, context.getString(R.string.tools_add_music)) &&
                                        !FrequencyManager.getInstance().canShowWithFreeUse(114, false)
                        )
        ) {
            vipFlag.setVisibility(View.VISIBLE);
        } else {
            vipFlag.setVisibility(View.GONE);
        }
        // This runs each time a row is bound, so a row that is bound again reports its "showed"
        // event again.
        trackToolShown(title);
    }

    /**
     * Maps a title to its "showed" event under the tool_entrance category by comparing it with
     * each tool's string resource in turn; a title that matches none reports nothing.
     */
    private void trackToolShown(String itemTitle) {
        if (TextUtils.equals(itemTitle, context.getString(R.string.tools_video_editor))) {
            StatisticsReporter.reportFun("tool_entrance", "video_editor_showed");
        } else if (TextUtils.equals(itemTitle, context.getString(R.string.tools_merge_video))) {
            StatisticsReporter.reportFun("tool_entrance", "merge_video_showed");
        } else if (TextUtils.equals(itemTitle, context.getString(R.string.tools_trim_video))) {
            StatisticsReporter.reportFun("tool_entrance", "trim_video_showed");
        } else if (TextUtils.equals(itemTitle, context.getString(R.string.tools_add_music))) {
            StatisticsReporter.reportFun("tool_entrance", "add_music_showed");
        } else if (TextUtils.equals(itemTitle, context.getString(R.string.tools_magic_effects))) {
            StatisticsReporter.reportFun("tool_entrance", "magic_effects_showed");
        } else if (TextUtils.equals(itemTitle, context.getString(R.string.tools_remove_middle))) {
            StatisticsReporter.reportFun("tool_entrance", "remove_middle_showed");
        } else if (TextUtils.equals(itemTitle, context.getString(R.string.tools_photo_editor))) {
            StatisticsReporter.reportFun("tool_entrance", "photo_editor_showed");
        } else if (TextUtils.equals(itemTitle, context.getString(R.string.tools_wifi_transfer))) {
            StatisticsReporter.reportFun("tool_entrance", "wifi_transfer_showed");
        }
    }

    /**
     * Positions 0 to 7 follow the order built in buildToolItems. Any other position does nothing.
     */
    @Override
    public void onItemClick(AdapterListeners adapterListeners, View view, int position) {
        // Taps are dropped when the activity is null or finishing, so no screen is started from a
        // dead activity.
        if (mActivity != null && !mActivity.isFinishing()) {
            ToolAdapterItemInfo item = getItem(position);
            switch (position) {
                case 0:
                    // The video editor opens the gallery without a number, while the other video
                    // tools pass their own: trim 2, merge 6, add music 3, remove middle 5, magic
                    // effects 4.
                    GalleryActivity.openGallery(mActivity);
                    // The edit count goes up as soon as the gallery opens, for positions 0 to 5
                    // only; the photo editor and Wi-Fi transfer do not count.
                    AppSettings.incrementSuccessVideoEditCount();
                    StatisticsReporter.reportFun("tool_entrance", "video_editor_clicked");
                    break;
                case 1:
                    GalleryActivity.openGallery(mActivity, 2);
                    AppSettings.incrementSuccessVideoEditCount();
                    StatisticsReporter.reportFun("tool_entrance", "trim_video_clicked");
                    break;
                case 2:
                    GalleryActivity.openGallery(mActivity, 6);
                    AppSettings.incrementSuccessVideoEditCount();
                    // The click event name is merge_videos_clicked, while the matching bind event
                    // in trackToolShown is merge_video_showed.
                    StatisticsReporter.reportFun("tool_entrance", "merge_videos_clicked");
                    break;
                case 3:
                    GalleryActivity.openGallery(mActivity, 3);
                    AppSettings.incrementSuccessVideoEditCount();
                    StatisticsReporter.reportFun("tool_entrance", "add_music_clicked");
                    break;
                case 4:
                    GalleryActivity.openGallery(mActivity, 5);
                    AppSettings.incrementSuccessVideoEditCount();
                    StatisticsReporter.reportFun("tool_entrance", "remove_middle_clicked");
                    break;
                case 5:
                    GalleryActivity.openGallery(mActivity, 4);
                    AppSettings.incrementSuccessVideoEditCount();
                    StatisticsReporter.reportFun("tool_entrance", "magic_effects_clicked");
                    break;
                case 6:
                    GalleryActivity.openPhotoEditor(mActivity);
                    StatisticsReporter.reportFun("tool_entrance", "photo_editor_clicked");
                    break;
                case 7:
                    // Wi-Fi transfer starts WebShareActivity directly instead of going through the
                    // gallery.
                    mActivity.startActivity(new Intent(mActivity, WebShareActivity.class));
                    StatisticsReporter.reportFun("tool_entrance", "wifi_transfer_clicked");
                    break;
                default:
                    break;
            }
        }
    }

}
