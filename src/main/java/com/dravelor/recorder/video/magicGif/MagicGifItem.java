/*
 * List item view that shows a pack's animated preview, a lock mark and its download state.
 * bindData fills it from a StoreOnlineBean: it sets the mark, then shows the cached preview.gif or
 * fetches it with Sketch and caches it. onAttachedToWindow registers a per-package DownloadManager
 * listener and shows the current download state, and onDetachedFromWindow cancels the fetch and
 * unregisters. setDownloadProgress turns a progress value into visibility for the progress view
 * and the download icon.
 */
package com.dravelor.recorder.video.magicGif;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.R;
import com.dravelor.recorder.vip.VipChecker;
import com.dravelor.recorder.frequency.FrequencyManager;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.utils.FileUtils;
import com.dravelor.recorder.image.ImageLoader;
import com.dravelor.recorder.loader.decode.DecodedImage;
import com.dravelor.recorder.download.DownloadManager;
import com.dravelor.recorder.download.DownloadListener;
import com.dravelor.recorder.store.module.StoreOnlineBean;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import me.xiaopan.sketch.Sketch;
import me.xiaopan.sketch.request.CancelCause;
import me.xiaopan.sketch.request.ErrorCause;
import me.xiaopan.sketch.request.DownloadRequest;
import me.xiaopan.sketch.request.DownloadResult;
import me.xiaopan.sketch.request.ImageFrom;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MagicGifItem extends RelativeLayout {

    /**
     * These views are found by id in onFinishInflate, so they are null until the layout has been
     * inflated.
     */
    public GifImageView            iconView;
    public View                    selectEffect;
    public GifProgressView         progressView;
    public ImageView               downloadIcon;
    public ImageView               markIcon;
    /**
     * Set by bindData; onAttachedToWindow and createDownloadListener read its id and package name.
     */
    public StoreOnlineBean         storeBean;
    private DownloadListener       downloadListener;
    /**
     * Pending Sketch preview fetch, cancelled when the view is rebound or detached.
     */
    private DownloadRequest loadRequest;

    public MagicGifItem(Context context) {
        super(context);
    }

    public MagicGifItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        this.iconView = (GifImageView) this.findViewById(R.id.iv_icon);
        this.progressView = (GifProgressView) this.findViewById(R.id.progress_view);
        this.selectEffect = this.findViewById(R.id.sel_effect);
        this.downloadIcon = (ImageView) this.findViewById(R.id.iv_download_icon);
        this.markIcon = (ImageView) this.findViewById(R.id.iv_icon_mark);
    }

    public void bindData(StoreOnlineBean bean, boolean showEffect, int position) {
        this.storeBean = bean;
        if (showEffect) {
            this.selectEffect.setVisibility(View.VISIBLE);
        } else {
            this.selectEffect.setVisibility(View.GONE);
        }

        // The mark starts visible. It is hidden for a non-VIP five-star user when the pack is
        // lock-main or at position 0, or for anyone with VIP access or a free use granted by
        // canShowWithFreeUse(107, false).
        markIcon.setVisibility(VISIBLE);
        if (!VipChecker.hasVipAccess() && SettingsStore.isFiveStarUser()
                && storeBean != null && (storeBean.isLockMain() || position == 0)) {
            markIcon.setVisibility(GONE);
        } else if (VipChecker.hasVipAccess() ||
                FrequencyManager.getInstance().canShowWithFreeUse(107, false)) {
            markIcon.setVisibility(GONE);
        }

        // Each pack's preview is cached as preview.gif in a folder named by the bean id under the
        // "magic" directory.
        String savePath = FileUtils.getDirectoryPath(
                AppContext.getAppContext(), "magic", true) + File.separator + bean.getId();
        String filePath = savePath + File.separator + "preview.gif";
        final File previewFile = new File(filePath);
        // A fetch started for an earlier binding is cancelled first, so its result cannot replace
        // this binding's preview.
        if (loadRequest != null) {
            loadRequest.cancel(CancelCause.ON_DETACHED_FROM_WINDOW);
            loadRequest = null;
        }
        if (previewFile.exists()) {
            loadGif(filePath);
        } else {
            // With no cached file, Sketch downloads the preview. The static image shows when the
            // download starts and is replaced by the gif once the file is saved.
            loadRequest = Sketch.with(getContext()).download(bean.getPreview(), new me.xiaopan.sketch.request.DownloadListener() {
                @Override
                public void onStarted() {
                    // Show the static preview while the gif is loading
                    ImageLoader.loadImage(storeBean.getPreview(), R.drawable.default_image, iconView);
                }

                @Override
                public void onCompleted(DownloadResult result) {
                    final DecodedImage decodedImage = result.getDecodedImage();
                    if (decodedImage != null) {
                        // Only a network result is written to the cache and shown as a gif.
                        boolean fromNet = result.getImageFrom() == ImageFrom.NETWORK;
                        if (fromNet) {
                            // The pack folder may not exist yet, so it is created before writing.
                            File parent = previewFile.getParentFile();
                            if (!parent.exists()) {
                                parent.mkdirs();
                            }
                            boolean saved = FileUtils.writeToFile(
                                    decodedImage.getData(), previewFile);
                            if (saved) {
                                loadGif(filePath);
                            }
                        }
                    }
                }

                @Override
                public void onCanceled(CancelCause cause) {
                }

                @Override
                public void onError(ErrorCause cause) {
                }
            }).commit();
        }
    }

    /**
     * Decodes the file as an animated GifDrawable; an IOException is only logged and the current
     * image stays.
     */
    private void loadGif(String previewFile) {
        try {
            GifDrawable gifDrawable = new GifDrawable(previewFile);
            iconView.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setDownloadProgress(int progress) {
        // Zero is raised to 1 so it falls in the 1 to 99 branch. Negative values set progress -1
        // and show both the progress view and the download icon. Values from 1 to 99 show progress
        // without the icon, and 100 or more hides both.
        if (progress == 0) {
            progress = 1;
        }
        if (progress < 0) {
            progressView.setProgress(-1);
            progressView.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.VISIBLE);
        } else if (progress >= 0 && progress < 100) {
            progressView.setProgress(progress);
            progressView.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
        } else if (progress >= 100) {
            progressView.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A listed id is what AnimStyleStore.isDownloaded checks, so such a pack goes straight to
        // the branch that hides progress and icon.
        if (!AnimStyleStore.containsAnimStyle(storeBean.getId())) {
            progressView.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.VISIBLE);
            if (storeBean != null) {
                String pkgName = storeBean.getPkgName();
                // Any earlier listener is unregistered before a new one is made, so re-attaching
                // leaves no older listener registered.
                if (downloadListener == null) {
                    downloadListener = createDownloadListener();
                } else {
                    DownloadManager.getInstance().removeListener(downloadListener);
                    downloadListener = createDownloadListener();
                }
                DownloadManager.getInstance().addListener(downloadListener);
                if (AnimStyleStore.containsAnimStyle(storeBean.getId())) {
                    setDownloadProgress(100);
                } else {
                    // Status 1 is shown as -1, the same display onFailed sets; other statuses show
                    // the manager's stored progress.
                    int status = DownloadManager.getInstance().getStatus(pkgName);
                    if (status == 1) {
                        setDownloadProgress(-1);
                    } else {
                        setDownloadProgress(DownloadManager.getInstance().getProgress(pkgName));
                    }
                }
            }
        } else {
            setDownloadProgress(100);
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching undoes the attach-time registration, and onAttachedToWindow registers a fresh
        // listener when the view returns.
        if (loadRequest != null) {
            loadRequest.cancel(CancelCause.ON_DETACHED_FROM_WINDOW);
        }
        if (downloadListener != null) {
            DownloadManager.getInstance().removeListener(downloadListener);
        }
    }

    /**
     * The listener is bound to the current bean's package name, so storeBean must already be set
     * by bindData.
     */
    private DownloadListener createDownloadListener() {
        return new GifProgressListener(storeBean.getPkgName(), this);
    }

    /**
     * Holds the item only through a WeakReference, so a listener left registered does not hold the
     * view strongly. Callbacks for other package names are ignored, and view updates are posted to
     * the UI thread.
     */
    private static class GifProgressListener implements DownloadListener {

        private String                      packageName;
        private WeakReference<MagicGifItem> itemRef;

        public GifProgressListener(String packageName, MagicGifItem item) {
            this.packageName = packageName;
            this.itemRef = new WeakReference<>(item);
        }

        public String getPackageName() {
            return packageName;
        }

        public void onProgress(String packageName, int progress) {
            if (!TextUtils.isEmpty(packageName) && this.packageName.equals(packageName)) {
                if (itemRef != null && itemRef.get() != null) {
                    ThreadPool.runOnUiThread(new Runnable() {
                        public void run() {
                            ((MagicGifItem)GifProgressListener.this.itemRef.get()).setDownloadProgress(progress);
                        }
                    });
                }
            }
        }

        @Override
        public void onFailed(String packageName) {
            // A failure for this package shows the filter_download_failed toast, passes it to
            // VdsAgent and sets progress to -1, so the download icon shows again.
            if (!TextUtils.isEmpty(packageName) && this.packageName.equals(
                    packageName)) {
                if (itemRef != null && itemRef.get() != null) {
                    ThreadPool.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(((MagicGifItem)GifProgressListener.this.itemRef.get()).getContext(),
                                    ((MagicGifItem)GifProgressListener.this.itemRef.get()).getContext().getResources().getString(R.string.filter_download_failed), Toast.LENGTH_SHORT);
                            toast.show();
                            VdsAgent.showToast((Toast) toast);
                            ((MagicGifItem)GifProgressListener.this.itemRef.get()).setDownloadProgress(-1);
                        }
                    });
                }
            }
        }
    }
}
