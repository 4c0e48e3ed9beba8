/*
 * A one-shot pre-draw listener that divides the measured width of an ad view's download button
 * between that button and its cancel button by a percentage. On the first pre-draw it unregisters
 * itself and holds back 5dp of the width. The cancel button gets percent of the rest and the
 * download button gets the remainder, clamped so each keeps room for its own text plus 10dp. It
 * then shows the cancel button, routes its clicks to the ad view and cancels the current frame's
 * draw by returning false.
 */
package com.calvaza.vvvvvvvv.vvvvvv.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.display.AppConfig;
import com.dravelor.recorder.utils.DensityUtil;

class PreDrawWidthAdjuster implements ViewTreeObserver.OnPreDrawListener {
    final BaseNativeAdView adView;
    final ViewTreeObserver observer;
    final int percent;

    PreDrawWidthAdjuster(BaseNativeAdView adView, ViewTreeObserver observer, int percent) {
        this.adView = adView;
        this.observer = observer;
        this.percent = percent;
    }

    @Override
    public boolean onPreDraw() {
        // Removal uses the observer the listener was registered on while that observer is alive. A
        // dead observer cannot be used, so the code falls back to the download button's current
        // observer.
        if (observer != null && observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        } else if (adView.downloadButton != null) {
            adView.downloadButton.getViewTreeObserver().removeOnPreDrawListener(this);
        }

        if (adView.downloadButton != null) {
            int totalWidth = adView.downloadButton.getMeasuredWidth();

            // A zero width means the button has not been measured yet. Nothing is resized in that
            // case, and because the listener is already removed, it does not retry.
            if (totalWidth != 0) {
                adView.cancelButton.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams cancelLayoutParams = adView.cancelButton.getLayoutParams();
                ViewGroup.LayoutParams downloadLayoutParams = adView.downloadButton.getLayoutParams();

                float fixedTotalWidth = totalWidth - DensityUtil.dpToPx(5.0F);

                int space = DensityUtil.dpToPx(10.0F);

                // Minimum widths needed to show each button's full text
                int defaultDownloadWidth = adView.downloadButton instanceof TextView ? (int) ((TextView) adView.downloadButton).getPaint().measureText(((TextView) adView.downloadButton).getText().toString()) + space : 0;
                int defaultCancelWidth = adView.cancelButton instanceof TextView ? (int) ((TextView) adView.cancelButton).getPaint().measureText(((TextView) adView.cancelButton).getText().toString()) + space : 0;

                // In debug builds, a toast warns when the two text widths together exceed the
                // available width.
                if (fixedTotalWidth < defaultDownloadWidth + defaultCancelWidth && AppConfig.isDebugEnabled()) {
                    Toast toast = Toast.makeText(adView.getContext(), "无法完全显示返回按钮", Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                }

                // Example: with fixedTotalWidth 300 and percent 30, the download button gets 210
                // and the cancel button gets 90.
                float downloadWidth = fixedTotalWidth * (100 - percent) / 100;
                float cancelWidth = fixedTotalWidth * percent / 100;

                // Each width is clamped between its own text width and the space left by the
                // other's text width. Example: with 300 available and a cancel text width of 120,
                // cancel becomes max(120, 90) = 120 and download becomes min(300 - 120, 210) =
                // 180.
                downloadLayoutParams.width = (int) Math.max(defaultDownloadWidth, Math.min(fixedTotalWidth - defaultCancelWidth, downloadWidth));
                cancelLayoutParams.width = (int) Math.min(fixedTotalWidth - defaultDownloadWidth, Math.max(defaultCancelWidth, cancelWidth));

                adView.cancelButton.setLayoutParams(cancelLayoutParams);
                // The ad view acts as the click listener, so cancel clicks go to its onClick.
                adView.cancelButton.setOnClickListener(adView);
            }
        }
        return false;
    }
}
