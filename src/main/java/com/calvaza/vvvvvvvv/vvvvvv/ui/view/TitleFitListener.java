/*
 * Fits an ad title to its view once, just before the first draw. The listener removes itself. If
 * the title does not fit the view's line limit, it truncates the text and shrinks the font in 2 dp
 * steps. If the size would drop below 10 dp, it instead lets the title wrap over as many lines as
 * its width needs and hides the detail view. Every path returns false, which cancels the current
 * draw pass.
 */
package com.calvaza.vvvvvvvv.vvvvvv.ui.view;

import android.text.TextPaint;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.dravelor.recorder.utils.DensityUtil;

class TitleFitListener implements ViewTreeObserver.OnPreDrawListener {
  final BaseNativeAdView view;
  final ViewTreeObserver observer;

  TitleFitListener(BaseNativeAdView view, ViewTreeObserver observer) {
    this.view = view;
    this.observer = observer;
  }

  public boolean onPreDraw() {
    // Removes itself through the captured observer while that observer is alive, otherwise through
    // the title view's current observer, so the fitting runs only once.
    if (observer != null && observer.isAlive()) {
      observer.removeOnPreDrawListener(this);
    } else if (this.view.titleView != null) {
      this.view.titleView.getViewTreeObserver().removeOnPreDrawListener(this);
    }

    if (this.view.titleView != null) {

      int maxChars = 26;

      if (this.view.adType == 23) {
        maxChars = 36;
      }

      if (!this.view.fitsMaxLines(this.view.titleView, maxChars)) {
        int measuredWidth = this.view.titleView.getMeasuredWidth();
        int singleMaxLines = this.view.titleView.getMaxLines();
        TextPaint paint = this.view.titleView.getPaint();
        String text = this.view.titleView.getText().toString();
        int textWidth = (int) paint.measureText(text);
        // Proceeds only when the width is known and the text needs more lines than allowed. For
        // example, 600 px of text in a 250 px view is 2.4 lines, which is over a limit of 2.
        if (! (measuredWidth != 0 && 1.0D * textWidth / measuredWidth > singleMaxLines)) {
          return false;
        }

        // Keeps maxChars - 3 characters plus an ellipsis, e.g. 23 characters for the default limit
        // of 26.
        if (text.length() > maxChars - 3) {
          text = text.substring(0, maxChars - 3) + "...";
          this.view.titleView.setText(text);
        }

        float fitTextSize = paint.getTextSize();
        float step = DensityUtil.dpToPx(2.0F);
        float minTextSize = DensityUtil.dpToPx(10.0F);

        // Shrink the text until it fits, falling back to multiple lines below the minimum size
        do {
          fitTextSize -= step;
          if (fitTextSize < minTextSize) {
            this.view.titleView.setSingleLine(false);
            // Lines needed at the current width, e.g. 600 / 250 + 1 = 3.
            this.view.titleView.setMaxLines(textWidth / measuredWidth + 1);
            this.view.skipDetailPreDraw = true;
            if (this.view.detailView != null) {
              this.view.detailView.setVisibility(8);
            }
            break;
          }

          // Shrinks the title's own paint, so measureText reflects the new size.
          paint.setTextSize(fitTextSize);
          textWidth = (int) paint.measureText(text);
        } while (1.0D * textWidth / measuredWidth > singleMaxLines);

        // Unit 0 is pixels, matching the pixel value computed from dp.
        this.view.titleView.setTextSize(0, fitTextSize);
        this.view.titleView.setText(text);
        if (this.view.debugEnabled) {
          Toast toast = Toast.makeText(this.view.getContext(),
              "error: 当前广告的Title显示不全" + maxChars + "个字符, " + "自动设置为" + (textWidth / measuredWidth + 1) + "行，或自行设定", 1);
          toast.show();
          VdsAgent.showToast(toast);
        }

        return false;
      }
    }

    return false;
  }
}
