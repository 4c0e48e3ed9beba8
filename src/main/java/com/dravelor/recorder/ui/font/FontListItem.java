/*
 * Draws a font entry row with an icon, a selection marker and its download state. bind stores the
 * item and sets the icon and the marker. On attach, the row hides the download UI for items of
 * type 1 or installed fonts. Otherwise it registers a DownloadCallback with DownloadManager, shows
 * the current progress, and removes that listener again on detach. DownloadCallback holds the row
 * weakly, ignores other packages and posts progress or failure to the UI thread. There,
 * updateProgress maps the value to the progress ring and the download icon.
 */
package com.dravelor.recorder.ui.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.ox.component.ui.widget.image.RoundImageView;
import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.R;
import com.dravelor.recorder.font.FontHelper;
import com.dravelor.recorder.download.DownloadListener;
import com.dravelor.recorder.download.DownloadManager;
import com.dravelor.recorder.store.module.StoreOnlineBean;
import com.dravelor.recorder.widget.CircleFillProgressView;

import java.lang.ref.WeakReference;

public class FontListItem extends RelativeLayout {
    public ImageView iconView;
    public CircleFillProgressView progressView;
    public View selectEffect; // 是否选中标识
    public StoreOnlineBean bean;
    /**
     * Registered in onAttachedToWindow and removed in onDetachedFromWindow; it is null until the
     * first attach.
     */
    private DownloadListener downloadListener;
    public ImageView downloadIcon;

    public FontListItem(Context context) {
        super(context);
        init();
    }

    private void init() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.fontlist_item, this, true);
        iconView = (RoundImageView) findViewById(R.id.iv_icon);
        progressView = (CircleFillProgressView) findViewById(R.id.progress_view);
        selectEffect = findViewById(R.id.sel_effect);
        downloadIcon = (ImageView) findViewById(R.id.iv_download_icon);

        // A hardware layer caches the row's drawing; it is set only when the view is accelerated.
        if (isHardwareAccelerated()) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
    }

    public void bind(StoreOnlineBean bean, boolean sel) {
        this.bean = bean;
        FontHelper.loadIcon(bean, iconView);

        if (sel) {
            selectEffect.setVisibility(View.VISIBLE);
        } else {
            selectEffect.setVisibility(View.GONE);
        }

        onBind(bean);
    }

    private void onBind(StoreOnlineBean bean) {
    }

    public void setSel(boolean sel) {
        if (sel) {
            selectEffect.setVisibility(View.VISIBLE);
        } else {
            selectEffect.setVisibility(View.GONE);
        }
    }


    public void updateProgress(int progress) {
        // Zero becomes 1, so a download that has just started shows the ring without the download
        // icon rather than looking like a failure.
        if (progress == 0) {
            progress = 1;
        }
        // A negative value shows an empty ring and the download icon. For example, -1 shows the
        // icon, 42 hides the icon and fills 42, and 100 or more hides both. Only
        // onAttachedToWindow makes progressView visible again.
        if (progress < 0) {
            progressView.setProgress(0);
            downloadIcon.setVisibility(View.VISIBLE);
        } else if (progress >= 0 && progress < 100) {
            progressView.setProgress(progress);
            downloadIcon.setVisibility(View.GONE);
        } else if (progress >= 100) {
            progressView.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // bind must run before the row is attached, since bean is read here.
        if(bean.getType() == 1  || FontHelper.isInstalled(bean)) {
            progressView.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
        } else {
            //字体未安装时显示下载icon
            progressView.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.VISIBLE);

            if(bean != null) {
                //判断当前下载状态
                String pkgName = bean.getPkgName();
                // Any earlier listener is unregistered before a new one is made, so a row never
                // has two listeners registered.
                if (downloadListener == null) {
                    downloadListener = createDownloadListener();
                } else {
                    DownloadManager.getInstance().removeListener(downloadListener);
                    downloadListener = createDownloadListener();
                }
                DownloadManager.getInstance().addListener(downloadListener);
                if(FontHelper.isInstalled(bean)) {
                    updateProgress(100);
                } else {
                    // A status of 1 from DownloadManager is shown the way a failure is, with the
                    // download icon; any other status shows the stored progress.
                    if(DownloadManager.getInstance().getStatus(pkgName) == 1) {
                        updateProgress(-1);
                    } else {
                        updateProgress(DownloadManager.getInstance().getProgress(pkgName));
                    }
                }
            }

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering stops callbacks from reaching the row once it leaves the window.
        DownloadManager.getInstance().removeListener(downloadListener);
    }


    private static class DownloadCallback implements DownloadListener {

        /**
         * Weak, so a registered listener does not keep a detached row alive.
         */
        private WeakReference<FontListItem> itemRef;
        private String pkgName;

        public DownloadCallback(String pkgName, FontListItem item) {
            this.pkgName = pkgName;
            this.itemRef = new WeakReference<>(item);
        }

        @Override
        public String getPkgName() {
            return this.pkgName;
        }

        @Override
        public void onProgress(final String pkgName, final int progress) {
            // Events whose package differs from this row's, or that arrive after the row has been
            // collected, are ignored.
            if (TextUtils.isEmpty(pkgName) || !this.pkgName.equals(pkgName) || itemRef == null || itemRef.get() == null) {
                return;
            }
            // View changes must happen on the UI thread, and this callback may arrive on another
            // thread.
            ThreadPool.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    itemRef.get().updateProgress(progress);
                }
            });
        }

        @Override
        public void onFailed(final String pkgName) {
            if (TextUtils.isEmpty(pkgName) || !FontListItem.DownloadCallback.this.pkgName.equals(pkgName) || itemRef == null || itemRef.get() == null) {
                return;
            }
            ThreadPool.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On failure, shows a toast and resets the row to the download icon state.
                    Toast toast = Toast.makeText(itemRef.get().getContext(), itemRef.get().getContext().getResources().getString(R.string.filter_download_failed), Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                    itemRef.get().updateProgress(-1);
                }
            });

        }
    }

    private DownloadListener createDownloadListener() {
        return new DownloadCallback(bean.getPkgName(), this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Applies anti-aliasing and bitmap filtering to the children drawn on this canvas, which
        // smooths the icon when the adapter scales the row.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG));

        super.dispatchDraw(canvas);
    }

}
