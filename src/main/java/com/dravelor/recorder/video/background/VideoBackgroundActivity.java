/*
 * Lets the user pick a background tile for the video being edited, and either commits or discards
 * that choice in the shared edit info held by EditInfoHolder. readIntent takes two snapshots of
 * that info: tile clicks write into one, and the other is kept for backing out. A tile click draws
 * the tile's drawable into a bitmap on the working snapshot. Save stores that snapshot, lays out
 * the player, posts EditDoneEvent2 and closes, while back restores the entry snapshot instead. The
 * tiles are shown in a horizontal RecyclerView built in setupTitleBar.
 */
package com.dravelor.recorder.video.background;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.adapter2.BackgroundVideoAdapter;
import com.dravelor.recorder.bean.DefaultBitmapBean;
import com.dravelor.recorder.bean.OnDeviceBean;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.editstate.EditInfoHolder;
import com.dravelor.recorder.editstate.VideoEditPlayerInfo;
import com.dravelor.recorder.event.EditDoneEvent2;
import com.dravelor.recorder.event.PreviewSaveEvent;
import com.dravelor.recorder.base.AdapterListeners;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.video.VideoEditWithPlayerActivity;
import com.dravelor.recorder.widget.LeftSpaceDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoBackgroundActivity extends VideoEditWithPlayerActivity implements View.OnClickListener, AdapterListeners.OnItemClickListener2 {
    /**
     * Builds the launch intent with the video path under the "extra_video_path" key; any Context
     * works, since only startActivity is called on it.
     */
    public static void start(Context cx, String mVideoPath) {
        Intent intent = new Intent(cx, VideoBackgroundActivity.class);
        intent.putExtra("extra_video_path", mVideoPath);
        cx.startActivity(intent);
    }

    RecyclerView bgList;
    TextView tvPreview;

    private BackgroundVideoAdapter adapter;
    /**
     * Working copy that tile clicks change; it reaches EditInfoHolder only in onSaveClicked.
     */
    private VideoEditPlayerInfo backgroundSession;
    /**
     * Snapshot taken at entry and handed back to EditInfoHolder on back; nothing in this class
     * writes to it.
     */
    private VideoEditPlayerInfo entrySession;

    @Override
    protected void readIntent() {
        super.readIntent();
        backgroundSession = EditInfoHolder.copyEditInfo();
        entrySession = EditInfoHolder.copyEditInfo();
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // The tool layout is set before the lookups below, which search for the preview label and
        // the tile list inside it.
        setToolLayout(R.layout.activity_background_video);
        tvPreview = findViewById(R.id.tv_preview);
        bgList = findViewById(R.id.iv_bg_list);
        tvPreview.setOnClickListener(this);
        mVideoEditPlayer.setClick2Start(true);
        TypefaceHelper.applyBold(tvPreview);

        LinearLayoutManager listManager = new LinearLayoutManager(this);
        listManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bgList.setLayoutManager(listManager);
        // Spaces the tiles with a decoration given 16 dp converted to pixels.
        LeftSpaceDecoration mItemDecoration = new LeftSpaceDecoration(DensityUtil.dpToPx(16));
        bgList.addItemDecoration(mItemDecoration);

        // Position 0 holds an OnDeviceBean, and positions 1 to 4 hold DefaultBitmapBean tiles that
        // all use the same drawable. Only the tiles pass the instanceof check in onItemClick, so
        // tapping position 0 changes nothing here.
        List<com.chad.library.adapter.base.entity.MultiItemEntity> list = new ArrayList<>();
        list.add(new OnDeviceBean());
        list.add(new DefaultBitmapBean(R.drawable.store_more));
        list.add(new DefaultBitmapBean(R.drawable.store_more));
        list.add(new DefaultBitmapBean(R.drawable.store_more));
        list.add(new DefaultBitmapBean(R.drawable.store_more));
        adapter = new BackgroundVideoAdapter(list);
        bgList.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    protected int getTitleRes() {
        return R.string.background_image;
    }

    @Override
    protected void onSaveClicked() {
        // The session, with any background picked, is stored before the hub's handler reads it,
        // and the player is laid out on it, which sets the canvas output size the hub's save uses.
        EditInfoHolder.setEditInfo(backgroundSession);
        mVideoEditPlayer.updateVideoSize();
        org.greenrobot.eventbus.EventBus.getDefault().post(EditDoneEvent2.create());
        finish();
    }

    @Override
    protected boolean isAdEnabled() {
        // Ads are enabled exactly when the inherited needSaveHere flag is set.
        return needSaveHere;
    }

    @Override
    public void onItemClick(AdapterListeners adapter, View view, int position) {
        // A tile's drawable, drawn at its own size, becomes the session's background.
        if (adapter.getItem(position) instanceof DefaultBitmapBean) {
            Drawable tile = getResources().getDrawable(((DefaultBitmapBean) adapter.getItem(position)).getResId());
            // The bitmap matches the drawable's intrinsic size, so a 96x96 drawable gives a 96x96
            // ARGB_8888 bitmap of 36,864 bytes. createBitmap throws if either size is zero or
            // negative, as it is for drawables with no intrinsic size.
            Bitmap bitmap = Bitmap.createBitmap(tile.getIntrinsicWidth(), tile.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            // Bounds are set to the bitmap's full area before draw, since draw paints only inside
            // the drawable's bounds.
            tile.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            tile.draw(new Canvas(bitmap));
            // Each tap replaces the previous bitmap, so the last tile tapped is what save commits.
            backgroundSession.canvasInfo.bitmap = bitmap;
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Reports the click to the growingio analytics SDK before handling it.
        VdsAgent.onClick(this, view);
        ToastUtils.showToast("保存------");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The untouched entry snapshot becomes the shared edit info again, so the earlier
        // background is kept. Any background picked here is dropped.
        EditInfoHolder.setEditInfo(entrySession);
    }

    /**
     * Subscribed on the posting thread, so it would run on whichever thread posts
     * PreviewSaveEvent; its body is empty.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPreviewSaveEvent(PreviewSaveEvent event) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
