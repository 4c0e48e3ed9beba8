/*
 * Drives a video list made of five view types: video, tutorial, time label, VIP, and storage
 * permission layouts. addTimeLabels turns the raw entities into the list with date label rows
 * inserted, and removeItemAt deletes a video along with any label it leaves empty. Video rows show
 * the name without its extension, the size and duration, a rounded cover, an edited badge and a
 * new-video marker. They also open an action menu or a share dialog. newVideoPaths holds the
 * thumbnail paths whose marker is hidden: it is loaded from AppSettings, grown by toggleNewVideo
 * and saved back, and each change triggers notifyDataSetChanged.
 */
package com.dravelor.recorder.adapter2;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.base.BaseAdapter2;
import com.dravelor.recorder.base.BaseViewHolder;
import com.dravelor.recorder.bean.TimeLabelBean;
import com.dravelor.recorder.bean.TutorialBean;
import com.dravelor.recorder.bean.VideoInfo;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.ui.WebActivity;
import com.dravelor.recorder.ui.main.video.VideoActionListener;
import com.dravelor.recorder.ui.record.ShareDialog;
import com.dravelor.recorder.utils.TimeUtils;
import com.dravelor.recorder.utils.TypefaceHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseAdapter2<MultiItemEntity, BaseViewHolder> {

    private Context mContext;
    /**
     * Receives the action-menu requests from each video row's settings icon.
     */
    private VideoActionListener callback;
    /**
     * Shared Glide options that round both the video covers and the tutorial image by 12 dp.
     */
    private RequestOptions requestOptions;
    /**
     * Thumbnail paths whose new-video label stays hidden, kept in step with AppSettings.
     */
    private List<String> newVideoPaths;
    /**
     * The number of time label rows; addTimeLabels resets and recounts it, and removeItemAt
     * decrements it when it drops a label.
     */
    private int timeLabelCount;

    public VideoListAdapter(Context context, VideoActionListener callback) {
        super(new ArrayList<>());
        this.mContext = context;
        this.callback = callback;
        addItemType(0, R.layout.item_video);
        addItemType(2, R.layout.item_tutorial);
        addItemType(3, R.layout.item_time_label);
        addItemType(4, R.layout.item_vip);
        addItemType(5, R.layout.item_storage_permission);
        requestOptions = new RequestOptions().transform(new RoundedCornerTransform(context, 12));
        newVideoPaths = AppSettings.getAddNewVideos();
    }

    @Override
    protected void convert(final BaseViewHolder helper, MultiItemEntity multiItemEntity) {
        int redVisibility = View.GONE;
        final int itemType = helper.getItemViewType();
        List<MultiItemEntity> data = getData();
        switch (itemType) {
            case 0:
                final VideoInfo videoInfo = (VideoInfo) multiItemEntity;
                GatedLogger.debug("VideoListAdapter", videoInfo.getFilePath() + "");
                // The index is found by equality in the data at bind time, and this value is what
                // the action menu callback receives.
                int position = data.indexOf(videoInfo);
                TextView names = (TextView) helper.getView(R.id.tv_video_name);
                final String name = videoInfo.getFileName();
                // A row whose file name is empty gets no text, listeners or cover.
                if (!TextUtils.isEmpty(name)) {
                    // Everything from the last dot onward is cut, so "clip.final.mp4" shows as
                    // "clip.final", and a name without a dot shows in full.
                    names.setText(name.lastIndexOf(".") >= 0 ? name.substring(0, name.lastIndexOf(".")) : name);
                    final TextView size = (TextView) helper.getView(R.id.tv_video_size);
                    // The file time is cast to int before it is formatted, which drops any
                    // fractional part.
                    String fileTime = TimeUtils.formatMinuteSecond((int) videoInfo.getFileTime());
                    size.setText(videoInfo.getFileSize() + "M / " + fileTime);
                    // A video counts as edited if it is flagged or its name contains "edited";
                    // edited videos show the edit label and never the new-video label.
                    boolean isEdited = videoInfo.isEditVideo() || name.contains("edited");
                    final String thumbPath = videoInfo.getFileThumb().toString();
                    boolean isNewVideo = isEdited || newVideoPaths.contains(thumbPath);
                    helper.getView(R.id.iv_edit_video_label).setVisibility(isEdited ? View.VISIBLE : View.GONE);
                    // redVisibility is GONE, so the new-video label hides for edited videos and
                    // for recorded thumbnail paths, and shows for every other video.
                    helper.getView(R.id.iv_new_video_label).setVisibility(isNewVideo ? redVisibility : View.VISIBLE);
                    AppSettings.getOldUserRedHot();
                    AppSettings.shouldShowRedDot();
                    TypefaceHelper.applyDefault(size, names);
                    final ImageView settingsImg = (ImageView) helper.getView(R.id.img_setting);
                    settingsImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // Tapping the settings or share icon records the thumbnail path, and
                            // the refresh this triggers hides that row's new-video label.
                            toggleNewVideo(thumbPath);
                            int[] location = new int[2];
                            // The icon's on-screen coordinates are passed to the callback together
                            // with the file details and the row index.
                            settingsImg.getLocationOnScreen(location);
                            callback.showActionMenu(location, videoInfo.getFilePath(), videoInfo.getFileName(), position, videoInfo);
                            StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "page_videolist_105_2");
                            StatisticsReporter.reportGrowing("mainmoreclick");
                        }
                    });
                    helper.getView(R.id.img_share).setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            toggleNewVideo(thumbPath);
                            ShareDialog dialog = new ShareDialog(mContext, videoInfo.getFilePath());
                            dialog.setResultTarget(0);
                            dialog.show();
                            // The window is set to full width with a transparent background after
                            // show() has been called.
                            Window window = dialog.getWindow();
                            WindowManager.LayoutParams lp = window.getAttributes();
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            window.setAttributes(lp);
                            window.setBackgroundDrawableResource(android.R.color.transparent);
                            StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "page_videolist_1012");
                            StatisticsReporter.reportGrowing("mainshareclick");
                        }
                    });
                    ImageView coverImg = (ImageView) helper.getView(R.id.iv_cover);
                    Glide.with(mContext).load(videoInfo.getFileThumb().toString()).apply(requestOptions).into(coverImg);
                }
                break;
            case 2:
                // The instanceof check means a type-2 row holding another class is left unbound
                // instead of failing on the cast.
                if (multiItemEntity instanceof TutorialBean) {
                    ImageView tutorial = (ImageView) helper.getView(R.id.iv_tutorial);
                    Glide.with(mContext)
                            .load(R.drawable.ic_tutorial).apply(requestOptions).into(tutorial);

                    final TutorialBean tutorialBean = (TutorialBean) multiItemEntity;
                    helper.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            WebActivity.openUrl(AppContext.getAppContext(), tutorialBean.getTutorialUrl());
                        }
                    });
                }
                break;
            case 3:
                TextView time = (TextView) helper.getView(R.id.tv_time_label);
                ViewGroup.LayoutParams lp = time.getLayoutParams();
                // The label in the first row is made taller (75 dp) than labels further down (31
                // dp).
                if (helper.getItemPosition() == 0) {
                    lp.height = DensityUtil.dpToPx(75.0F);
                } else {
                    lp.height = DensityUtil.dpToPx(31.0F);
                }
                time.setLayoutParams(lp);
                time.setText(((TimeLabelBean) multiItemEntity).getFormatFileModifiedTime());
                TypefaceHelper.applyBold(time);
                break;
            case 4:
                TypefaceHelper.applyBold((TextView) helper.getView(R.id.tv_vip_countdown));
                break;
            case 5:
                TextView content_2 = helper.getView(R.id.empty_content_2);
                content_2.setPaintFlags(content_2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); //< 添加文字下划线
                break;
        }
    }

    public int getTimeLabelCount() {
        return timeLabelCount;
    }

    /**
     * Removes the row at postion and, if that leaves its time label without a video, removes the
     * label too. postion must be at least 1, because the row before it is read. In [label A, video
     * 1, label B, video 2], removing 1 drops video 1 and label A, since both of its neighbours are
     * labels. Removing 3 drops video 2 and label B, since it is the last row and its predecessor
     * is a label.
     */
    public void removeItemAt(int postion) {
        List<MultiItemEntity> data = getData();
        int size = data.size();
        MultiItemEntity item = data.get(postion - 1);
        if (postion == size - 1) {//移除的为最后一个item
            if (item instanceof TimeLabelBean) {//并且前一个item为时间
                // The higher index is removed first, so postion - 1 still points at the label when
                // it is removed.
                getData().remove(postion);
                getData().remove(postion - 1);
                timeLabelCount--;
                notifyDataSetChanged();
            } else {
                getData().remove(postion);
                notifyDataSetChanged();
            }
        } else {
            MultiItemEntity nextItem = data.get(postion + 1);
            // If the row before or the row after is a video, the label above still heads a video
            // after the removal, so only this row is removed.
            if (item instanceof VideoInfo || nextItem instanceof VideoInfo) {
                getData().remove(postion);
                notifyDataSetChanged();
            } else {
                getData().remove(postion);
                getData().remove(postion - 1);
                timeLabelCount--;
                notifyDataSetChanged();
            }
        }
    }

    // Puts a time label before the first video and before each video whose date differs from the previous one
    public List<MultiItemEntity> addTimeLabels(List<MultiItemEntity> videoInfos) {
        List<MultiItemEntity> videoFiles = new ArrayList<>();
        String preTempTime = "";
        boolean isFirst = true;
        // The count is reset here, so getTimeLabelCount reflects only the labels produced by this
        // call.
        timeLabelCount = 0;
        for (MultiItemEntity multiItemEntity : videoInfos) {
            String currentTempTime;
            if (multiItemEntity instanceof VideoInfo) {
                VideoInfo videoInfo = (VideoInfo) multiItemEntity;
                currentTempTime = videoInfo.getFormatFileModifiedTime();
                // The first video always gets a label, even when its date string is empty.
                if (isFirst) {
                    TimeLabelBean timeLabelBean = new TimeLabelBean(currentTempTime);
                    videoFiles.add(timeLabelBean);
                    timeLabelCount++;
                    isFirst = false;
                } else {
                    // A later video with an empty date gets no label and sets preTempTime to
                    // empty, so the next dated video gets a new label; dates [Mon, "", Mon]
                    // produce labels before the first and third videos.
                    if (!TextUtils.isEmpty(currentTempTime) && !TextUtils.equals(currentTempTime, preTempTime)) {
                        TimeLabelBean timeLabelBean = new TimeLabelBean(currentTempTime);
                        videoFiles.add(timeLabelBean);
                        timeLabelCount++;
                    }
                }
            } else {
                // Non-video entities carry the previous date forward, so [Mon video, tutorial, Mon
                // video] gets only one label.
                currentTempTime = preTempTime;
            }
            videoFiles.add(multiItemEntity);
            preTempTime = currentTempTime;
        }
        return videoFiles;
    }

    public void setSelectedThumb(String pic) {
        toggleNewVideo(pic);
    }

    /**
     * This delegates to addTimeLabels, so it also resets and recounts timeLabelCount.
     */
    public List<MultiItemEntity> prepareItems(List<MultiItemEntity> videoInfos) {
        return addTimeLabels(videoInfos);
    }

    public void refreshItems() {
        reloadNewVideos();
    }

    /**
     * This method never removes a path. A path not yet recorded is added and saved, and the stored
     * old-user value is cleared if it equals that path. A path already recorded only clears a
     * non-empty stored old-user value. The list redraws only when one of these changes happens.
     */
    public void toggleNewVideo(String pic) {
        if (!newVideoPaths.contains(pic)) {
            newVideoPaths.add(pic);
            // The whole updated list is written back through AppSettings.
            AppSettings.setAddNewVideos(newVideoPaths);
            if (TextUtils.equals(pic, AppSettings.getOldUserRedHot())) {
                AppSettings.setOldUserRedHot("");
            }
            notifyDataSetChanged();
        } else {
            if (!TextUtils.isEmpty(AppSettings.getOldUserRedHot())) {
                AppSettings.setOldUserRedHot("");
                notifyDataSetChanged();
            }
        }
    }

    /**
     * The existing list is refilled in place instead of being replaced, and then every row is
     * redrawn so the new-video labels match the saved paths.
     */
    public void reloadNewVideos() {
        if (newVideoPaths == null) {
            newVideoPaths = AppSettings.getAddNewVideos();
        }else{
            // Clearing first removes paths that are no longer saved, so after addAll the list
            // mirrors the saved one exactly.
            newVideoPaths.clear();
            newVideoPaths.addAll(AppSettings.getAddNewVideos());
        }
        notifyDataSetChanged();
    }

}
