/*
 * Draws an animated progress indicator as this view's background, using a CircularProgressDrawable
 * or a LinearProgressDrawable chosen by the pv_circular attribute. applyAttributes reads the
 * ProgressView attributes. It builds a new drawable when none exists or when the existing
 * drawable's kind no longer matches; otherwise it restyles the current one. It then applies any
 * progress values given. The progress getters and setters forward to the drawable, cast according
 * to the circular flag. When a non-zero progress style id was found, the view registers with
 * ThemeManager while attached and restyles itself on theme changes. With autostart set, the
 * animation follows visibility and attachment.
 */
package com.calvaza.vvvvvvvv.vvvvvv.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.dravelor.recorder.theme.ThemeManager;
import com.dravelor.recorder.theme.ViewUtils;
import com.vvvvvvvvvvv.vvvvvvvv.vvvvvv.R;

public class ProgressView extends View implements ThemeManager.ThemeListener {

  private Drawable drawable;
  protected int progressStyle;
  protected int lastThemeColor;
  private boolean autoStart = false;
  private boolean circular = true;
  private int styleResId;

  public ProgressView(Context context) {
    this(context, null);
  }

  public ProgressView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ProgressView(Context context, AttributeSet attrs, int defStyle) {
    this(context, attrs, defStyle, 0);
  }

  @TargetApi(16)
  public ProgressView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    super(context, attrs, defStyle);
    // Starting from MIN_VALUE makes the first onThemeChanged apply the style, unless the theme
    // returns that exact value.
    this.lastThemeColor = Integer.MIN_VALUE;
    this.initAttributes(context, attrs, defStyle, defStyleRes);
  }

  private void initAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    this.applyAttributes(context, attrs, defStyle, defStyleRes);
    // Style id later used to look up the theme's current style; 0 keeps the view out of theme
    // updates.
    this.progressStyle = ThemeManager.getStyleId(context, attrs, defStyle, defStyleRes);
  }

  /**
   * Applies the style's general view attributes, then re-reads the ProgressView attributes from
   * the same style with no XML attribute set.
   */
  public void setStyleRes(int styleRes) {
    ViewUtils.applyStyle(this, styleRes);
    this.applyAttributes(this.getContext(), null, 0, styleRes);
  }

  /**
   * True when there is no drawable yet or its kind differs from the requested one, e.g. a
   * LinearProgressDrawable while circular is true.
   */
  private boolean needsNewDrawable(boolean circular) {
    boolean result = true;
    if (this.drawable != null) {
      if (circular) {
        if (this.drawable instanceof CircularProgressDrawable) {
          result = false;
        }
      } else if (this.drawable instanceof LinearProgressDrawable) {
        result = false;
      }
    }

    return result;
  }

  protected void applyAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    int propCount = 0;
    // Negative values mark progress attributes that were absent, so the checks below apply only
    // values actually given.
    float progress = -1.0F;
    float secondaryProgress = -1.0F;
    int progressMode = -1;
    int styleResId = 0;
    TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ProgressView, defStyle, defStyleRes);
    propCount = arr.getIndexCount();

    int attr;
    // Walks only the attributes that are present, so autoStart and circular keep their previous
    // values when their attribute is missing.
    for(int i = 0; i < propCount; ++i) {
      attr = arr.getIndex(i);
      if (attr == R.styleable.ProgressView_pv_autostart) {
        this.autoStart = arr.getBoolean(attr, false);
      } else if (attr == R.styleable.ProgressView_pv_circular) {
        this.circular = arr.getBoolean(attr, true);
      } else if (attr == R.styleable.ProgressView_pv_progressStyle) {
        styleResId = arr.getResourceId(attr, 0);
      } else if (attr == R.styleable.ProgressView_pv_progressMode) {
        progressMode = arr.getInteger(attr, 0);
      } else if (attr == R.styleable.ProgressView_pv_progress) {
        progress = arr.getFloat(attr, 0.0F);
      } else if (attr == R.styleable.ProgressView_pv_secondaryProgress) {
        secondaryProgress = arr.getFloat(attr, 0.0F);
      }
    }

    arr.recycle();
    boolean wasRunning = false;
    if (this.needsNewDrawable(this.circular)) {
      this.styleResId = styleResId;
      if (this.styleResId == 0) {
        this.styleResId = this.circular ? R.style.Material_Drawable_CircularProgress : R.style.Material_Drawable_LinearProgress;
      }

      // Captured before the drawable is replaced, so a running animation restarts on the new
      // drawable at the end of this method.
      wasRunning = this.drawable != null && ((Animatable)this.drawable).isRunning();
      this.drawable = this.circular ? (new CircularProgressDrawable.Builder(context, this.styleResId)).build() : (new LinearProgressDrawable.Builder(context, this.styleResId)).build();
      ViewUtils.setBackground(this, this.drawable);
    } else if (this.styleResId != styleResId) {
      this.styleResId = styleResId;
      if (this.drawable instanceof CircularProgressDrawable) {
        ((CircularProgressDrawable)this.drawable).applyStyle(context, this.styleResId);
      } else {
        ((LinearProgressDrawable)this.drawable).applyStyle(context, this.styleResId);
      }
    }

    if (progressMode >= 0) {
      if (this.drawable instanceof CircularProgressDrawable) {
        ((CircularProgressDrawable)this.drawable).setProgressMode(progressMode);
      } else {
        ((LinearProgressDrawable)this.drawable).setProgressMode(progressMode);
      }
    }

    if (progress >= 0.0F) {
      this.setProgress(progress);
    }

    if (secondaryProgress >= 0.0F) {
      this.setSecondaryProgress(secondaryProgress);
    }

    if (wasRunning) {
      this.startAnimation();
    }

  }

  @Override
  public void onThemeChanged(ThemeManager.ThemeChangeEvent e) {
    // Uses the theme's current value for progressStyle as a style resource and reapplies it only
    // when it has changed since the last call.
    int themeColor = ThemeManager.getInstance().getCurrentStyle(this.progressStyle);
    if (this.lastThemeColor != themeColor) {
      this.lastThemeColor = themeColor;
      this.setStyleRes(this.lastThemeColor);
    }

  }

  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    if (changedView == this && this.autoStart) {
      // 8 and 4 are View.GONE and View.INVISIBLE; any other visibility starts the animation.
      if (visibility != 8 && visibility != 4) {
        this.startAnimation();
      } else {
        this.stopAnimation();
      }
    }

  }

  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // 0 is View.VISIBLE.
    if (this.getVisibility() == 0 && this.autoStart) {
      this.startAnimation();
    }

    if (this.progressStyle != 0) {
      ThemeManager.getInstance().register(this);
      // Called with null right after registering, so the current theme is applied at once.
      this.onThemeChanged(null);
    }

  }

  protected void onDetachedFromWindow() {
    // The animation is stopped before the base detach handling runs.
    if (this.autoStart) {
      this.stopAnimation();
    }

    super.onDetachedFromWindow();
    if (this.progressStyle != 0) {
      ThemeManager.getInstance().unregister(this);
    }

  }

  public int getProgressMode() {
    // Relies on circular matching the drawable's kind, which applyAttributes keeps true by
    // rebuilding the drawable on a mismatch.
    return this.circular ? ((CircularProgressDrawable)this.drawable).getProgressMode() : ((LinearProgressDrawable)this.drawable).getProgressMode();
  }

  public float getProgress() {
    return this.circular ? ((CircularProgressDrawable)this.drawable).getProgress() : ((LinearProgressDrawable)this.drawable).getProgress();
  }

  public float getSecondaryProgress() {
    return this.circular ? ((CircularProgressDrawable)this.drawable).getSecondaryProgress() : ((LinearProgressDrawable)this.drawable).getSecondaryProgress();
  }

  public void setProgress(float progress) {
    if (this.circular) {
      ((CircularProgressDrawable)this.drawable).setProgress(progress);
    } else {
      ((LinearProgressDrawable)this.drawable).setProgress(progress);
    }

  }

  public void setSecondaryProgress(float secondaryProgress) {
    if (this.circular) {
      ((CircularProgressDrawable)this.drawable).setSecondaryProgress(secondaryProgress);
    } else {
      ((LinearProgressDrawable)this.drawable).setSecondaryProgress(secondaryProgress);
    }

  }

  public void startAnimation() {
    if (this.drawable != null) {
      ((Animatable)this.drawable).start();
    }

  }

  public void stopAnimation() {
    if (this.drawable != null) {
      ((Animatable)this.drawable).stop();
    }

  }
}
